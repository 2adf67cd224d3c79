/*
 * Lists calling packs, each with its name, description, price in credits, an added or info marker
 * and a region flag, on rows that alternate between two shades. Tapping a row opens AddPack with
 * every field of that PackDeal copied into the intent. The packs list is held by reference and
 * read at bind and click time, so a click always uses the pack at the holder's current position.
 */
package com.obrovan.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.AddPack;
import com.obrovan.R;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.RegionIconResolver;
import com.obrovan.frendySupportMods.TalkPreferenceStore;
import com.obrovan.model.PackDeal;

import java.util.ArrayList;
import java.util.List;

public final class PackListAdapter extends RecyclerView.Adapter<PackListAdapter.PackViewHolder> {
    PreferenceStore preferenceStore;
    TalkPreferenceStore talkPreferenceStore;
    Context context;
    /**
     * Held as given, not copied; changes made by the caller appear once the adapter is notified.
     */
    public List<PackDeal> packs;

    /**
     * Caches the row's views and sets one click listener per holder when it is created, not on
     * every bind.
     */
    public final class PackViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView nameText;
        TextView descriptionText;
        TextView infoText;
        TextView priceText;
        ImageView flagImage;

        public PackViewHolder(View v) {
            super(v);
            this.rootLayout = (RelativeLayout) v.findViewById(R.id.layout_list_pack);
            this.nameText = (TextView) v.findViewById(R.id.txt_pack_name);
            this.descriptionText = (TextView) v.findViewById(R.id.txt_pack_description);
            this.infoText = (TextView) v.findViewById(R.id.txt_pack_info);
            this.priceText = (TextView) v.findViewById(R.id.txt_pack_price);
            this.flagImage = (ImageView) v.findViewById(R.id.img_pack_flag);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Every extra comes from the pack at the current adapter position, so AddPack
                    // gets the id, text, validity, minutes, credits, active flag, currency,
                    // countries, region, notes, type and expiry with no further lookup.
                    Intent intent = new Intent(PackListAdapter.this.context, AddPack.class);
                    intent.putExtra("pack_id", PackListAdapter.this.packs.get(getAdapterPosition()).voucherId);
                    intent.putExtra("pack_name", PackListAdapter.this.packs.get(getAdapterPosition()).name);
                    intent.putExtra("pack_description", PackListAdapter.this.packs.get(getAdapterPosition()).description);
                    intent.putExtra("pack_validity", PackListAdapter.this.packs.get(getAdapterPosition()).validity);
                    intent.putExtra("pack_minutes", PackListAdapter.this.packs.get(getAdapterPosition()).minutes);
                    intent.putExtra("pack_credits", PackListAdapter.this.packs.get(getAdapterPosition()).credits);
                    intent.putExtra("pack_active", PackListAdapter.this.packs.get(getAdapterPosition()).active);
                    intent.putExtra("local_currency", PackListAdapter.this.packs.get(getAdapterPosition()).localCurrency);
                    // The cast requires callerCountries to actually be an ArrayList at runtime;
                    // otherwise this throws ClassCastException.
                    intent.putStringArrayListExtra("country_list", (ArrayList) PackListAdapter.this.packs.get(getAdapterPosition()).callerCountries);
                    intent.putExtra("pack_region", PackListAdapter.this.packs.get(getAdapterPosition()).region);
                    intent.putExtra("pack_note", PackListAdapter.this.packs.get(getAdapterPosition()).notes);
                    intent.putExtra("pack_type", PackListAdapter.this.packs.get(getAdapterPosition()).type);
                    intent.putExtra("expiry_date", PackListAdapter.this.packs.get(getAdapterPosition()).expiryDate);
                    PackListAdapter.this.context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public final PackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both stores are built anew from the context each time a holder is created, replacing the
        // ones kept from the call before.
        this.preferenceStore = new PreferenceStore(this.context);
        this.talkPreferenceStore = new TalkPreferenceStore(this.context);
        return new PackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_pack, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(PackViewHolder viewHolder, int i) {
        // Even positions get the off-white and odd ones white, so the third row, at position 2, is
        // off-white.
        if (i % 2 == 0) {
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        } else {
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        viewHolder.nameText.setText(this.packs.get(i).name);
        viewHolder.descriptionText.setText(this.packs.get(i).description);
        // The price is the credit count followed by a fixed word, so credits of 50 shows as 50
        // credits.
        viewHolder.priceText.setText(this.packs.get(i).credits + " credits");
        boolean isActive = this.packs.get(i).active;
        // An active pack shows ADDED in dark grey; any other pack shows a plus sign and the info
        // string in orange.
        if (isActive) {
            viewHolder.infoText.setText("ADDED");
            viewHolder.infoText.setTextColor(Color.parseColor("#222222"));
        } else {
            viewHolder.infoText.setText("+ " + this.context.getString(R.string.info));
            viewHolder.infoText.setTextColor(Color.parseColor("#ff7200"));
        }
        // The pack's region picks the flag icon through RegionIconResolver.
        viewHolder.flagImage.setImageResource(RegionIconResolver.getRegionIcon(this.packs.get(i).region));
    }

    public PackListAdapter(Context context, List<PackDeal> packs) {
        this.context = context;
        this.packs = packs;
    }

    @Override
    public final int getItemCount() {
        return this.packs.size();
    }
}
