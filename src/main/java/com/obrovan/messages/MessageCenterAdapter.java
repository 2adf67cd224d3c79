/*
 * Lists messages in a RecyclerView, one card per MessageItem. Binding fills the title, body and
 * date text and alternates the card background between white and light grey by row parity. It also
 * picks a colour band and an icon from the message's type number.
 */
package com.obrovan.messages;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.R;

import java.util.List;

public final class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MessageViewHolder>{

    /**
     * Read on every bind and count; it is public so the owner can change it, after which the
     * adapter has to be notified.
     */
    public List<MessageItem> items;
    Context context;

    public MessageCenterAdapter(Context context, List<MessageItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_center_items, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    @Override
    public final void onBindViewHolder(MessageViewHolder holder, int position) {

        MessageItem item = items.get(position);

        holder.topText.setText(item.title);
        holder.bottomText.setText(item.body);
        holder.dateText.setText((item.date));
        // Even positions are white and odd positions light grey; e.g. rows 0 and 2 are white and
        // row 1 is grey.
        if(position%2==0) {
            holder.card.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            holder.card.setBackgroundColor(Color.parseColor("#fafafa"));
        }
        // Types 0 to 6 each have their own band colour and icon; any other value, such as -1 or 7,
        // falls to the default, which looks the same as type 0.
        switch (item.type)
        {

            case 0:holder.colorBand.setBackgroundColor(Color.parseColor("#ff8200"));
                holder.messageIcon.setImageResource(R.drawable.message_others);
                break;
            case 1:holder.colorBand.setBackgroundColor(Color.parseColor("#ffc84d"));
                holder.messageIcon.setImageResource(R.drawable.recharge);
                break;
            case 2:holder.colorBand.setBackgroundColor(Color.parseColor("#c14c55"));
                holder.messageIcon.setImageResource(R.drawable.friends);
                break;
            case 3:holder.colorBand.setBackgroundColor(Color.parseColor("#4faf58"));
                holder.messageIcon.setImageResource(R.drawable.achievements);
                break;
            case 4:holder.colorBand.setBackgroundColor(Color.parseColor("#25b7d3"));
                holder.messageIcon.setImageResource(R.drawable.tickets);
                break;
            case 5:holder.colorBand.setBackgroundColor(Color.parseColor("#dd76b6"));
                holder.messageIcon.setImageResource(R.drawable.gifts);
                break;
            case 6:holder.colorBand.setBackgroundColor(Color.parseColor("#7452a0"));
                holder.messageIcon.setImageResource(R.drawable.transfer);
                break;
            default:holder.colorBand.setBackgroundColor(Color.parseColor("#ff8200"));
                holder.messageIcon.setImageResource(R.drawable.message_others);
                break;

        }


    }
    /**
     * Caches the views of one message row, found once when the holder is created.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView messageIcon;
        ImageView arrowIcon;
        RelativeLayout colorBand;

        TextView topText;
        TextView bottomText;
        TextView dateText;
        CardView card;


        public MessageViewHolder(View view) {
            super(view);
            messageIcon = (ImageView) view.findViewById(R.id.imgForMessage);
            arrowIcon = (ImageView) view.findViewById(R.id.go_to_arrow);
            colorBand = (RelativeLayout) view.findViewById(R.id.RelLayColorForMessage);
            topText = (TextView) view.findViewById(R.id.txtMessageTop);
            bottomText = (TextView) view.findViewById(R.id.txtMessageBottom);
            dateText = (TextView) view.findViewById(R.id.txtMessageDate);
            // The card is the view that takes the alternating background colour.
            card = (CardView)view.findViewById(R.id.card_view);
        }
    }
}
