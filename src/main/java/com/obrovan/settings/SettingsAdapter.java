/*
 * Binds a list of SettingItem rows to RecyclerView rows inflated from item_setting. Each row shows
 * the item's icon, title and subtitle. The subtitle at position 0 is red and every other subtitle
 * is grey, while showLogout picks whether the logout layout or the add-credits layout is visible.
 * The public items list is read directly on each bind and count, so a caller that changes it must
 * notify the adapter.
 */
package com.obrovan.settings;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.R;

import java.util.List;

public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {

    public List<SettingItem> items;

    public SettingsAdapter(List<SettingItem> items) {
        this.items = items;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false);
        return new SettingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.iconView.setImageResource(item.iconRes);
        holder.titleView.setText(item.title);
        // Both branches set a colour because holders are reused. Without the grey branch, a holder
        // first bound at position 0 would keep red text at other positions.
        if(position==0){
            holder.subtitleView.setTextColor(Color.parseColor("#FF2F2F"));
        }else{
            holder.subtitleView.setTextColor(Color.parseColor("#787878"));
        }
        // Both layouts get an explicit visibility on every bind for the same reuse reason, so
        // exactly one of them shows.
        if(item.showLogout){
            holder.logoutLayout.setVisibility(View.VISIBLE);
            holder.addCreditsLayout.setVisibility(View.GONE);
        }else {
            holder.logoutLayout.setVisibility(View.GONE);
            holder.addCreditsLayout.setVisibility(View.VISIBLE);
        }
        holder.subtitleView.setText(item.subtitle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class SettingViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView, subtitleView;
        LinearLayout logoutLayout;
        RelativeLayout addCreditsLayout;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public SettingViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imgAC);
            titleView = (TextView) itemView.findViewById(R.id.txtAC);
            subtitleView = (TextView) itemView.findViewById(R.id.txtACMgs);
            logoutLayout = (LinearLayout) itemView.findViewById(R.id.linear_logout);
            addCreditsLayout = (RelativeLayout) itemView.findViewById(R.id.cvAddCredits);

        }
    }
}
