/*
 * Renders each PackDeal as a row of an ArrayAdapter-backed list and opens the AddPack screen for
 * the tapped pack. getView reuses or inflates pack_deal_cell, stripes rows by position, fills in
 * name, description, credits and type, and picks a status label and colour based on whether the
 * pack is active. The click listener copies the pack's fields into Intent extras one by one, so
 * the pack object itself is not passed to AddPack.
 */
package com.obrovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.AddPack;
import com.obrovan.R;
import com.obrovan.frendySupportMods.RegionIconResolver;
import com.obrovan.model.PackDeal;

import java.util.ArrayList;
import java.util.List;

public final class PackDealAdapter extends ArrayAdapter<PackDeal> {
    /**
     * Always pack_deal_cell, the same layout that is passed to the superclass.
     */
    int layoutResId;
    /**
     * The same list object that is passed to the superclass; getView indexes it directly by
     * position.
     */
    public List<PackDeal> packs;
    Context context;

    public PackDealAdapter(Context context, List<PackDeal> packs) {
        super(context, R.layout.pack_deal_cell, packs);
        this.layoutResId = R.layout.pack_deal_cell;
        this.context = context;
        this.packs = packs;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflated rows are reused, so each branch below sets the label's colour.
        if (view == null) {
            // Needs context to be an Activity to get its inflater; attachToRoot is false because
            // the list attaches the row itself.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, viewGroup, false);
        }
        LinearLayout solution = (LinearLayout) view.findViewById(R.id.layout_list_pack_deal);
        TextView solutionNameView = (TextView) view.findViewById(R.id.txt_pack_deal_name);
        TextView solutionDescriptionView = (TextView) view.findViewById(R.id.txt_pack_deal_description);
        TextView validityView = (TextView) view.findViewById(R.id.txt_pack_deal_info);
        TextView creditsView = (TextView) view.findViewById(R.id.txt_pack_deal_price);
        ImageView regionImageView = (ImageView) view.findViewById(R.id.img_pack_deal_flag);
        TextView solutionTypeView = (TextView) view.findViewById(R.id.txt_pack_deal_type);


        // Even rows get a light grey background and odd rows white; for example, position 3 is
        // white.
        if (position % 2 == 0) {
            solution.setBackgroundColor(Color.parseColor("#fafafa"));

        } else {
            solution.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }
        solutionNameView.setText(packs.get(position).name);
        solutionDescriptionView.setText(packs.get(position).description);
        creditsView.setText(packs.get(position).credits + " credits");
        solutionTypeView.setText(packs.get(position).type);

        // The listener is replaced on every bind, so a reused row always opens the pack at its
        // current position.
        solution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field travels as a separate extra under its own key, and credits is read
                // again here, not taken from the displayed text.
                Intent intent = new Intent(context, AddPack.class);
                intent.putExtra("pack_name", packs.get(position).name);
                intent.putExtra("pack_description", packs.get(position).description);
                intent.putExtra("pack_validity", packs.get(position).validity);
                intent.putExtra("pack_minutes", packs.get(position).minutes);
                intent.putExtra("pack_credits", packs.get(position).credits);
                intent.putExtra("pack_active", packs.get(position).active);
                intent.putExtra("local_currency", packs.get(position).localCurrency);
                // This cast requires callerCountries to actually be an ArrayList. Any other List
                // type throws ClassCastException on click.
                intent.putStringArrayListExtra("country_list", (ArrayList<String>) packs.get(position).callerCountries);
                intent.putExtra("pack_region", packs.get(position).region);
                intent.putExtra("pack_note", packs.get(position).notes);
                intent.putExtra("pack_id", packs.get(position).voucherId);
                intent.putExtra("pack_type", packs.get(position).type);
                intent.putExtra("expiry_date", packs.get(position).expiryDate);
                context.startActivity(intent);
            }
        });

        // Active packs show the added label in dark grey; inactive ones show a plus-prefixed info
        // label in orange.
        if (packs.get(position).active) {
            validityView.setText(context.getString(R.string.added));
            validityView.setTextColor(Color.parseColor("#222222"));
        } else {
            validityView.setText("+ " + context.getString(R.string.info));
            validityView.setTextColor(Color.parseColor("#ff7200"));

        }
        // The flag image is looked up from the pack's region through RegionIconResolver.
        regionImageView.setImageResource(RegionIconResolver.getRegionIcon(packs.get(position).region));


        return view;
    }
}
