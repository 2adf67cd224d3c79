/*
 * Lists phone contacts for the dialer, each showing its number, its name and either a photo or a
 * coloured initial. Tapping the row's call area or phone icon starts a call through the Home_4
 * instance. The constructor keeps the given list as the displayed list and copies it into
 * allContacts. filter rebuilds the displayed list from that copy by matching the digits of each
 * number, then rebinds everything. Each bind resets visibility and listeners, so a reused holder
 * keeps no state from an earlier contact.
 */
package com.obrovan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.Home_4;
import com.obrovan.R;
import com.obrovan.contacts.ContactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DialerContactsAdapter extends RecyclerView.Adapter<DialerContactsAdapter.ContactViewHolder> {
    /**
     * Six round backgrounds are chosen by position modulo the list size, so position 7 gets
     * round_contact_1.
     */
    private static List<Integer> contactBackgrounds = Arrays.asList(R.drawable.round_contact, R.drawable.round_contact_1, R.drawable.round_contact_2, R.drawable.round_contact_3, R.drawable.round_contact_4, R.drawable.round_contact_5);
    /**
     * Filled once in the constructor; filter reads it and never changes it.
     */
    public ArrayList<ContactInfo> allContacts;
    /**
     * The same object the constructor received, so filter also clears and refills the caller's
     * list.
     */
    private List<ContactInfo> contacts;
    private Context context;

    final class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView initialText;
        RelativeLayout leftLayout;
        TextView nameText;
        TextView numberText;
        ImageView phoneIcon;
        RelativeLayout callLayout;
        ImageView picImage;

        ContactViewHolder(View v) {
            super(v);
            this.nameText = (TextView) v.findViewById(R.id.name);
            this.numberText = (TextView) v.findViewById(R.id.no);
            this.picImage = (ImageView) v.findViewById(R.id.pic);
            this.phoneIcon = (ImageView) v.findViewById(R.id.phone_img);
            this.leftLayout = (RelativeLayout) v.findViewById(R.id.linear_left);
            this.callLayout = (RelativeLayout) v.findViewById(R.id.layoutCallView);
            this.initialText = (TextView) v.findViewById(R.id.text_conact_first);
        }
    }

    @Override
    public final ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialer_adapetr, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(ContactViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = holder;
        final ContactInfo contact = this.contacts.get(position);
        contactViewHolder.numberText.setText(contact.number);
        // A contact whose name equals its number counts as unnamed and shows a placeholder string
        // instead of the number a second time.
        if (contact.name.equals(contact.number)) {
            contactViewHolder.nameText.setText(R.string.unnamed_contact);
        } else {
            contactViewHolder.nameText.setText(contact.name);
        }
        try {
            if (contact.photoUri != null) {
                Picasso.with(this.context).load(contact.photoUri).into(contactViewHolder.picImage, null);
                // The plain colour replaces any round drawable left on a recycled holder.
                contactViewHolder.leftLayout.setBackgroundColor(Color.parseColor("#fafafa"));
                // Only one of the photo and the initial letter is shown at a time.
                contactViewHolder.initialText.setVisibility(View.GONE);
                contactViewHolder.picImage.setVisibility(View.VISIBLE);
            } else {
                contactViewHolder.picImage.setVisibility(View.GONE);
                contactViewHolder.initialText.setVisibility(View.VISIBLE);
                // Unnamed contacts get U as their initial; all others get the first character of
                // their name in upper case.
                if (contact.name.equals(contact.number)) {
                    contactViewHolder.initialText.setText("U");
                } else {
                    contactViewHolder.initialText.setText((contact.name.charAt(0) + "").toUpperCase());
                }
                contactViewHolder.leftLayout.setBackgroundResource(contactBackgrounds.get(position % contactBackgrounds.size()));
            }
        } catch (OutOfMemoryError e) {
            // If loading the photo runs out of memory, the generic contact image is shown instead.
            contactViewHolder.picImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.contact_img));
            e.printStackTrace();
        }
        // Listeners are set on every bind and capture this bind's contact, so a recycled holder
        // always calls the contact it now shows.
        contactViewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A missing photo is passed as an empty string rather than null.
                String str = "";
                if (contact.photoUri != null) {
                    str = contact.photoUri.toString();
                }
                Home_4.getInstance().startCall(contact.number, contact.name, str);
            }
        });
        // The phone icon starts exactly the same call as the call area.
        contactViewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String str = "";
                if (contact.photoUri != null) {
                    str = contact.photoUri.toString();
                }
                Home_4.getInstance().startCall(contact.number, contact.name, str);
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.contacts.size();
    }

    public DialerContactsAdapter(List<ContactInfo> contacts, Context context) {
        this.contacts = contacts;
        this.allContacts = new ArrayList<>();
        this.allContacts.addAll(contacts);
        this.context = context;
    }

    public final void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // The list is cleared before it is rebuilt, and the views are only told once, at the end.
        this.contacts.clear();
        if (charText.length() == 0) {
            this.contacts.addAll(this.allContacts);
        } else {
            Iterator<ContactInfo> it = this.allContacts.iterator();
            while (it.hasNext()) {
                ContactInfo wp = it.next();
                // Only the digits of the number and of the query are compared.
                if (wp.number.toLowerCase(Locale.getDefault()).replaceAll("[^0-9]", "").contains(charText.replaceAll("[^0-9]", ""))) {
                    this.contacts.add(wp);
                }
            }
        }
        // Positions may all have changed, so every row is rebound.
        notifyDataSetChanged();
    }
}
