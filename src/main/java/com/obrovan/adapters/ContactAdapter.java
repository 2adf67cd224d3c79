/*
 * Binds a list of ContactInfo entries into contact rows for a RecyclerView and turns a tap on a
 * row into a contact selection. The constructor copies the given contacts into filteredContacts
 * without their first entry, and both binding and the item count read that copy. Each row shows
 * the name, or an unnamed label when the name equals the number, plus the number and either a
 * Picasso-loaded photo or a capital initial on a round background. Tapping a row stores the
 * contact through PreferenceStore, writes it into static views on TransferCredits and finishes the
 * hosting activity, so context must be an Activity.
 */
package com.obrovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.R;
import com.obrovan.TransferCredits;
import com.obrovan.contacts.ContactInfo;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * Backs every row, and positions index into it, so it is one entry shorter than contacts
     * whenever contacts is not empty.
     */
    public ArrayList<ContactInfo> filteredContacts;
    /**
     * Reference to the caller's list; here it is only read by the constructor.
     */
    public List<ContactInfo> contacts;
    /**
     * Used for Picasso, PreferenceStore and drawable lookups, and cast to Activity on tap, so it
     * must be an Activity.
     */
    Context context;

    @Override
    public final ContactViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_tc, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(v);
        return viewHolder;
    }


    @Override
    public final void onBindViewHolder(ContactViewHolder v, final int position) {
        final ContactInfo contact = filteredContacts.get(position);


        // A name equal to the number marks a contact with no stored name; the tap handler and the
        // initial logic apply the same test.
        if (contact.name.equals(contact.number)) {
            v.nameView.setText(R.string.unnamed_contact);
        } else {
            v.nameView.setText(contact.name);
        }

        v.numberView.setText(contact.number);
        v.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the support entry does nothing; it is compared case-insensitively.
                if (!contact.name.equalsIgnoreCase("Example Helpdesk")) {
                    // A new store is made per tap, and the name, number and image are written
                    // through it before TransferCredits is updated.
                    PreferenceStore store = new PreferenceStore(context);

                    if (contact.name.equals(contact.number)) {
                        store.setTcName("Unnamed");
                    } else {
                        store.setTcName(contact.name);
                    }
                    // Writes the number under key tcNumber with a fresh editor from the store's
                    // preferences and commits it before the screen below changes.
                    store.editor = store.preferences.edit();
                    store.editor.putString("tcNumber", contact.number);
                    store.editor.commit();


                    if (contact.photoUri != null) {

                        try {
                            String photoUri = contact.photoUri.toString();
                            store.setTcImage(photoUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty string is stored when there is no photo, so the image saved for
                        // a previously picked contact is overwritten.
                        store.setTcImage("");

                    }

                    // Writes directly into TransferCredits' static views, which must be non-null
                    // when a row is tapped.
                    if (contact.name.equals(contact.number)) {
                        TransferCredits.nameText.setText(R.string.unnamed_contact);

                    } else {
                        TransferCredits.nameText.setText(contact.name);
                    }
                    TransferCredits.phoneText.setText(contact.number);


                    if (contact.photoUri != null) {

                        Picasso.with(context)
                                .load(contact.photoUri)
                                .into(TransferCredits.contactImage, null);
                        TransferCredits.contactImage.setVisibility(View.VISIBLE);
                        TransferCredits.initialText.setVisibility(View.GONE);
                        // With a photo the initial is hidden and the selected-contact area gets a
                        // flat grey background.
                        TransferCredits.contactLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));

                    } else {
                        TransferCredits.contactImage.setVisibility(View.GONE);
                        TransferCredits.initialText.setVisibility(View.VISIBLE);
                        String firstLetter;
                        if (contact.name.equals(contact.number)) {
                            firstLetter = "U";
                            TransferCredits.initialText.setText(firstLetter);
                        } else {

                            // An empty real name leaves initialText showing whatever text it had
                            // before.
                            if (contact.name.length() > 0) {
                                firstLetter = contact.name.charAt(0) + "";
                                firstLetter = firstLetter.toUpperCase();
                                TransferCredits.initialText.setText(firstLetter);
                            }

                        }


                        final Random rand = new Random();
                        // nextInt(4) gives 0 to 3, and taking that modulo the six ids leaves it
                        // unchanged, so only the first four backgrounds can be picked here; for
                        // example, 3 gives round_contact_3. The row itself uses its position, so
                        // the two backgrounds can differ.
                        int value = rand.nextInt(4);
                        int id = drawableIds.get(value % drawableIds.size());
                        TransferCredits.contactLayout.setBackgroundResource(id);
                    }
                    // Closes the picker screen; the cast throws ClassCastException if context is
                    // not an Activity.
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }

        });

        // Photo loading is wrapped so that an OutOfMemoryError while binding falls back to the
        // default contact image.
        try {
            if (contact.photoUri != null) {


                Picasso.with(context)

                        .load(contact.photoUri)
                        .into(v.avatarView, null);
                v.backgroundLayout.setBackgroundColor(Color.parseColor("#fafafa"));
                v.initialView.setVisibility(View.GONE);
                v.avatarView.setVisibility(View.VISIBLE);

            } else {
                v.avatarView.setVisibility(View.GONE);
                v.initialView.setVisibility(View.VISIBLE);
                String firstLetter;
                if (contact.name.equals(contact.number)) {
                    firstLetter = "U";
                    v.initialView.setText(firstLetter);
                } else {

                    // An empty name that is not equal to the number shows no initial.
                    firstLetter = contact.name.length() > 0 ? contact.name.charAt(0) + "" : "";
                    firstLetter = firstLetter.toUpperCase();
                    v.initialView.setText(firstLetter);
                }


                // The background cycles by row position over the six ids: position 7 gives 7 % 6 =
                // 1, which is round_contact_1, so a given position always gets the same colour.
                int id = drawableIds.get(position % drawableIds.size());
                v.backgroundLayout.setBackgroundResource(id);
            }

        } catch (OutOfMemoryError outOfMemoryError) {

            v.avatarView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.contact_img));
            outOfMemoryError.printStackTrace();
        }

    }

    /**
     * Six round backgrounds shared by every ContactAdapter instance; every index into it is taken
     * modulo its size.
     */
    static List<Integer> drawableIds = Arrays.asList(
            R.drawable.round_contact,
            R.drawable.round_contact_1,
            R.drawable.round_contact_2,
            R.drawable.round_contact_3,
            R.drawable.round_contact_4,
            R.drawable.round_contact_5);

    public ContactAdapter(List<ContactInfo> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
        // filteredContacts is a new list, so removing its first entry leaves the caller's contacts
        // intact; when contacts is empty nothing is removed and no rows show.
        filteredContacts = new ArrayList<>();
        filteredContacts.addAll(this.contacts);
        // the first entry is not shown in the list
        if (filteredContacts.size() > 0) {
            filteredContacts.remove(0);
        }


    }

    @Override
    public final int getItemCount() {
        return filteredContacts.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding reuses the references instead of
     * searching again.
     */
    final static class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView initialView;
        private TextView nameView;
        private TextView numberView;
        private LinearLayout mainLayout;
        private ImageView avatarView;
        public RelativeLayout backgroundLayout;

        private ContactViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.number);
            avatarView = (ImageView) itemView.findViewById(R.id.item_icon);
            initialView = (TextView) itemView.findViewById(R.id.text_conact_first);
            // backgroundLayout sits behind the avatar and the initial and receives either the grey
            // or the coloured round background.
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.linear_left);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);

        }


    }


}
