/*
 * RecyclerView adapter that shows a list of CountryRate items, one row per item inflated from
 * virtual_country_item, with the country name in txt_type and the price in txt_rate. The list is
 * kept by reference, so changes to it show on the next bind, but RecyclerView still needs a notify
 * call to redraw.
 */
package com.obrovan.frendyDID;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.R;

import java.util.List;

public final class CountryRateAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;

    private List<CountryRate> items;
    private Context context;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params can be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_country_item, parent, false);
        return new CountryViewHolder(view);

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CountryViewHolder instances.
        CountryViewHolder countryHolder = (CountryViewHolder) holder;
        // Concatenating with "" turns any field type into text; a null field shows as "null".
        countryHolder.typeText.setText("" + items.get(position).countryName);
        countryHolder.rateText.setText("" + items.get(position).price);
    }

    public CountryRateAdapter(Context context, List<CountryRate> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class CountryViewHolder extends RecyclerView.ViewHolder {


        TextView typeText;
        TextView rateText;
        LinearLayout historyLayout;

        public CountryViewHolder(View itemView) {
            super(itemView);
            this.typeText = (TextView) itemView.findViewById(R.id.txt_type);
            this.rateText = (TextView) itemView.findViewById(R.id.txt_rate);
            this.historyLayout = (LinearLayout) itemView.findViewById(R.id.layout_historyclick);

        }

    }


}
