/*
 * Shows a scrollable list of countries, each row with a flag, a name, a striped background and a
 * badge for special packs or deals, and opens CountryDetails for the tapped row. The constructor
 * keeps the caller's list as the displayed list and copies it into a second list. filter rebuilds
 * the displayed list from that copy and tells the RecyclerView to rebind. Binding gives each row
 * transition names based on its position, and the click handler pairs the same views with those
 * names, so on API 21 and later the flag and name animate into the details screen.
 */
package com.obrovan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.CountryDetails;
import com.obrovan.R;
import com.obrovan.frendySupportMods.ContactInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryViewHolder> {
    /**
     * Full set copied once in the constructor and never changed afterwards; filter always rebuilds
     * the displayed list from it.
     */
    private ArrayList<ContactInfo> allCountries;
    /**
     * The very list object passed to the constructor, not a copy, so the clear and add calls in
     * filter change the caller's list as well.
     */
    List<ContactInfo> countries;
    Activity activity;

    /**
     * Caches a row's views and owns its click handler; the handler reads the row's adapter
     * position at click time, so it follows the row after filtering or recycling.
     */
    final class CountryViewHolder extends RecyclerView.ViewHolder {
        ImageView flagImage;
        TextView countryName;
        LinearLayout mainLayout;
        ImageView packIcon;
        TextView packLabel;

        CountryViewHolder(View v) {
            super(v);
            this.flagImage = (ImageView) v.findViewById(R.id.flagpic);
            this.countryName = (TextView) v.findViewById(R.id.country_name);
            this.mainLayout = (LinearLayout) v.findViewById(R.id.countryListMainView);
            this.packIcon = (ImageView) v.findViewById(R.id.img_pack_available);
            this.packLabel = (TextView) v.findViewById(R.id.txt_pack_available);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Passes the name, the phone code and the flag resource id looked up from that
                    // code, so the details screen needs nothing from this list.
                    Intent intent = new Intent(CountryListAdapter.this.activity, CountryDetails.class);
                    intent.putExtra("country_name", CountryListAdapter.this.countries.get(getAdapterPosition()).countryName);
                    intent.putExtra("country_phone_code", CountryListAdapter.this.countries.get(getAdapterPosition()).countryCode);
                    intent.putExtra("flagId", ContactInfo.getFlagId(CountryListAdapter.this.countries.get(getAdapterPosition()).countryCode));
                    // On API 21 and later the flag and name become shared elements; older versions
                    // get empty strings under the same two keys, so the details screen always
                    // finds both extras.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // The 2000 ms ChangeBounds is set on this list activity's window, not on
                        // the activity being started.
                        CountryListAdapter.this.activity.getWindow().setSharedElementEnterTransition(new ChangeBounds().setDuration(2000));
                        intent.putExtra("img_transtion", CountryViewHolder.this.flagImage.getTransitionName() + "");
                        intent.putExtra("txt_transtion", CountryViewHolder.this.countryName.getTransitionName() + "");
                        // Each pair couples a view with the name set in onBindViewHolder, so for
                        // the row at position 4 the flag is paired with trans_image4.
                        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(CountryListAdapter.this.activity, new Pair<View, String>(CountryViewHolder.this.flagImage, CountryViewHolder.this.flagImage.getTransitionName()), new Pair<View, String>(CountryViewHolder.this.countryName, CountryViewHolder.this.countryName.getTransitionName()));
                        CountryListAdapter.this.activity.startActivity(intent, options.toBundle());
                        // Returning here keeps the fallback start below from launching a second
                        // activity.
                        return;
                    }
                    intent.putExtra("txt_transtion", "");
                    intent.putExtra("img_transtion", "");
                    CountryListAdapter.this.activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public final CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CountryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.country_list_adapter, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(CountryViewHolder viewHolder, int i) {
        // Stripes by position: even rows get the off-white and odd rows white; after filter shifts
        // rows, the rebind works the colours out again.
        if (i % 2 == 0) {
            viewHolder.mainLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        } else {
            viewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        viewHolder.countryName.setText(this.countries.get(i).countryName);
        // A count above 0 shows its badge; both counts at 0 hide the label and the icon.
        if (this.countries.get(i).specialPackCount > 0 && this.countries.get(i).dealCount == 0) {
            viewHolder.packLabel.setVisibility(View.VISIBLE);
            viewHolder.packIcon.setVisibility(View.VISIBLE);
            viewHolder.packLabel.setTextColor(Color.parseColor("#ff7200"));
            viewHolder.packLabel.setText(this.activity.getString(R.string.pack));
        } else if (this.countries.get(i).dealCount > 0 && this.countries.get(i).specialPackCount == 0) {
            viewHolder.packLabel.setVisibility(View.VISIBLE);
            viewHolder.packIcon.setVisibility(View.VISIBLE);
            viewHolder.packLabel.setTextColor(Color.parseColor("#ff7200"));
            viewHolder.packLabel.setText(this.activity.getString(R.string.deal));
        } else if (this.countries.get(i).dealCount > 0 && this.countries.get(i).specialPackCount > 0) {
            viewHolder.packLabel.setVisibility(View.VISIBLE);
            viewHolder.packIcon.setVisibility(View.VISIBLE);
            viewHolder.packLabel.setTextColor(Color.parseColor("#ff7200"));
            // With both counts positive, for example 3 packs and 1 deal, the label joins the two
            // resource strings with an ampersand.
            viewHolder.packLabel.setText(this.activity.getString(R.string.pack) + " & " + this.activity.getString(R.string.deal));
        } else {
            // INVISIBLE keeps the space the row reserves, whereas GONE would collapse it.
            viewHolder.packLabel.setVisibility(View.INVISIBLE);
            viewHolder.packIcon.setVisibility(View.INVISIBLE);
        }
        // The phone code is resolved to a flag drawable id, which Picasso loads into the row with
        // no callback.
        Picasso.with(this.activity).load(ContactInfo.getFlagId(this.countries.get(i).countryCode)).into(viewHolder.flagImage, null);
        if (Build.VERSION.SDK_INT >= 21) {
            // The names include the position, so each bound row carries distinct names for the
            // shared-element pairing on click.
            viewHolder.countryName.setTransitionName(("trans_text" + i));
            viewHolder.flagImage.setTransitionName(("trans_image" + i));
        }
    }

    public CountryListAdapter(Activity activity, List<ContactInfo> countries) {
        this.countries = countries;
        this.activity = activity;
        // The copy keeps the filter source apart from the displayed list, which filter clears.
        this.allCountries = new ArrayList();
        this.allCountries.addAll(countries);
    }

    @Override
    public final int getItemCount() {
        return this.countries.size();
    }

    public final void filter(String charText) {
        // Query and names are both lowercased with the default locale, so matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        this.countries.clear();
        // An empty query restores every country in its original order.
        if (charText.length() == 0) {
            this.countries.addAll(this.allCountries);
        } else {
            Iterator it = this.allCountries.iterator();
            while (it.hasNext()) {
                ContactInfo country = (ContactInfo) it.next();
                // A match anywhere in the name counts, so a query of an keeps every name that
                // contains those two letters.
                if (country.countryName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    this.countries.add(country);
                }
            }
        }
        // Any number of positions may have shifted, so the whole list is rebound at once.
        notifyDataSetChanged();
    }
}
