/*
 * Shows the contacts held in Home_4.contacts in a RecyclerView through a ContactAdapter, with a
 * search box that narrows the list by name. The search row starts hidden and the search icon shows
 * or hides it. Each change to the search text rebuilds adapter.filteredContacts from
 * adapter.contacts and tells the adapter to redraw. The back arrow closes the screen.
 */
package com.obrovan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrovan.adapters.ContactAdapter;
import com.obrovan.contacts.ContactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TranferCreditsContact extends Activity
{
    RelativeLayout searchLayout;
    LinearLayout backArrow;
    ImageView searchIcon;
    ContactAdapter adapter;
    /**
     * Filled once in onCreate with the entries of Home_4.contacts and given to the adapter; it is
     * a separate list object, so adding to or clearing it does not change Home_4.contacts itself.
     */
    public ArrayList<ContactInfo> contacts = new ArrayList<>();
    private static List<Integer> avatarDrawables = Arrays.asList(R.drawable.round_contact, R.drawable.round_contact_1,
            R.drawable.round_contact_2, R.drawable.round_contact_3, R.drawable.round_contact_4, R.drawable.round_contact_5);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = TranferCreditsContact.this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.transfer_credits_contacts_list);
        // Keeps the keyboard closed when the screen opens, even though the layout has a search
        // EditText.
        TranferCreditsContact.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tcContactListRV);
        EditText search = (EditText) findViewById(R.id.edt_searchContact);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        searchLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutSearch);
        // Takes the entries present at this moment, so contacts added to Home_4.contacts later
        // only show up when this screen is created again.
        contacts.addAll(Home_4.contacts);
        searchIcon = (ImageView) findViewById(R.id.country_search_icon);
        adapter = new ContactAdapter(contacts, TranferCreditsContact.this);
        RecyclerView.LayoutManager commonLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(commonLayoutManager);
        recyclerView.setAdapter(adapter);
        // Hidden at start so only the list shows; the search icon listener below is the only code
        // here that shows it again.
        searchLayout.setVisibility(View.GONE);

        backArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                finish();
            }
        });
        search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // filter the contacts by name, case-insensitively
                String query = String.valueOf(charSequence).toLowerCase(Locale.getDefault());
                // The filtered list is cleared and rebuilt from the full adapter.contacts on every
                // change, so a shorter query widens the results again. For example, going from
                // "ann" back to "an" matches again the names dropped by "ann".
                adapter.filteredContacts.clear();
                // A query that is empty or only spaces brings back every contact. Otherwise the
                // query is not trimmed, so " an" only matches names that contain a space followed
                // by "an".
                if (query.trim().length() <= 0)
                    adapter.filteredContacts.addAll(adapter.contacts);
                else
                {
                    for (ContactInfo contact : adapter.contacts)
                    {
                        if (contact.name.toLowerCase(Locale.getDefault()).contains(query))
                            adapter.filteredContacts.add(contact);
                    }
                }
                // Without this call the RecyclerView keeps drawing the old rows.
                adapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });


        searchIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Hiding the row leaves the typed text as it is, so the list stays filtered by the
                // last query.
                if (searchLayout.getVisibility() == View.GONE)
                    searchLayout.setVisibility(View.VISIBLE);
                else
                    searchLayout.setVisibility(View.GONE);
            }
        });
    }
}
