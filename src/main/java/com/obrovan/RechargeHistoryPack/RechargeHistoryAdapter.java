/*
 * Binds a list of recharge records to the rows of a RecyclerView. Each row is inflated from
 * recharge_history_item, and its views are looked up once in the view holder. Binding splits the
 * record's date string into a date part and a time part, stripes the row backgrounds and colours
 * the amount by its sign. The constructor keeps the list reference it is given, so the adapter
 * shows whatever that list holds when the RecyclerView asks for rows.
 */
package com.obrovan.RechargeHistoryPack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.R;

import java.util.List;

public final class RechargeHistoryAdapter extends RecyclerView.Adapter {

    private List<RechargeHistoryItem> items;
    private Context context;
    LayoutInflater inflater;


    public RechargeHistoryAdapter(Context context, List<RechargeHistoryItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recharge_history_item, viewGroup, false);
        return new RechargeHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RechargeHistoryViewHolder holder = (RechargeHistoryViewHolder) viewHolder;

        holder.typeView.setText(items.get(i).type + "");

        // the date field holds the time before "GMT" and the date after it
        String dateString = items.get(i).date;
        // The date must contain "GMT" with text after it, or index 1 is out of bounds. The part
        // before the first "GMT" is the time and the part after it is the date.
        String[] splitString = dateString.split("GMT");
        String datepart = splitString[1];
        String timepart = splitString[0];

        holder.dateView.setText(datepart + "");
        // Only the first eight characters of the time part are kept, for example "10:15:30" from
        // "10:15:30 ". The time part must therefore have at least eight characters.
        holder.timeView.setText(timepart.substring(0, 8) + " GMT");

        // The font is loaded from assets again on every bind, and the amount text is set to size
        // 25.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-regular.ttf");
        holder.amountView.setTypeface(font);
        holder.amountView.setTextSize(25);



        // Even positions get a light grey background and odd positions get white, so rows
        // alternate.
        if (i % 2 == 0) {
            holder.layout.setBackgroundColor(Color.parseColor("#fafafa"));
        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }


        // A "-" anywhere in the amount marks it as negative, shown in orange exactly as given. Any
        // other amount is shown in green with a "+" added, so "5.00" becomes "+5.00".
        boolean contains = items.get(i).amount.contains("-");
        if (contains == true) {
            holder.amountView.setTextColor(Color.parseColor("#ff8200"));
            holder.amountView.setText(items.get(i).amount + "");
        } else {
            holder.amountView.setTextColor(Color.parseColor("#00c93d"));
            holder.amountView.setText("+" + items.get(i).amount);
        }

        holder.idView.setText("ID: " + items.get(i).transactionId);
        holder.notesView.setText(items.get(i).notes + "");

    }

    public final class RechargeHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView dateView;
        /**
         * This is cast to TextviewFit, so txt_amount in the row layout must be that view type.
         */
        TextviewFit amountView;
        TextView notesView;
        TextView timeView, idView;
        RelativeLayout layout;

        public RechargeHistoryViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.txt_type);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            amountView = (TextviewFit) itemView.findViewById(R.id.txt_amount);
            notesView = (TextView) itemView.findViewById(R.id.txt_Note);

            timeView = (TextView) itemView.findViewById(R.id.txt_time);
            idView = (TextView) itemView.findViewById(R.id.txt_Id);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout_historyclick);

        }
    }
}
