package com.obrovan.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.ContactInfo;

import java.util.List;

/**
 * Each item is a phone code. The code is looked up in ContactInfo.getCountryList() and the names of
 * the countries that share it are displayed.
 */
public final class CountryNameAdapter extends RecyclerView.Adapter<CountryNameAdapter.CountryPackViewHolder> {
    public List<String> countryCodes;

    public final class CountryPackViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView nameText;

        public CountryPackViewHolder(View v) {
            super(v);
            this.rootLayout = (LinearLayout) v.findViewById(R.id.layout_list_country_pack);
            this.nameText = (TextView) v.findViewById(R.id.txt_country_pack_name);
        }
    }

    @Override
    public final CountryPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CountryPackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_country_name, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(CountryPackViewHolder holder, int position) {
        String countryCode = this.countryCodes.get(position);
        List<ContactInfo> countries = ContactInfo.getCountryList();
        String countryNameText = "";
        // This is a linear search on every bind; every country sharing the code is named.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).countryCode.equals(countryCode)) {
                countryNameText += (countryNameText.isEmpty() ? "" : ", ") + countries.get(i).countryName;
            }
        }
        countryNameText = countryNameText.trim();
        // When no country matches, the row is left blank rather than keeping a recycled name.
        if (countryNameText.length() > 0) {
            holder.nameText.setText(countryNameText);
        } else {
            holder.nameText.setText("");
        }
    }

    public CountryNameAdapter(List<String> countryCodes) {
        this.countryCodes = countryCodes;
    }

    @Override
    public final int getItemCount() {
        return this.countryCodes.size();
    }
}
