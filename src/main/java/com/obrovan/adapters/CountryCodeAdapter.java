/*
 * Supplies the rows of a country picker dialog and filters them as the user types. The constructor
 * attaches a TextWatcher to the search field, so each edit calls applyFilter, which normalises the
 * query and rebuilds items through filter. items can hold null entries, which the binder draws as
 * a divider between the picker's preferred countries and the full list. Tapping a real country
 * passes it to the CountryCodePicker, hides the keyboard and dismisses the dialog.
 */
package com.obrovan.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.Country;
import com.obrovan.frendySupportMods.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

public final class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {
    private EditText searchInput;
    TextView emptyView;


    Context context;
    private LayoutInflater inflater;
    /**
     * Current rows. A null element stands for the divider, so any code that reads this list must
     * allow nulls.
     */
    List<Country> items = null;
    CountryCodePicker picker;
    Dialog dialog;
    /**
     * Full source list; every query is filtered against it, and nothing here changes it.
     */
    private List<Country> allCountries = null;

    public CountryCodeAdapter(Context context, List<Country> countries, CountryCodePicker picker, EditText searchEditText, TextView emptyView, Dialog dialog) {
        this.context = context;
        this.allCountries = countries;
        this.picker = picker;
        this.dialog = dialog;
        //initialize views
        this.emptyView = emptyView;
        this.searchInput = searchEditText;
        this.inflater = LayoutInflater.from(context);
        // Without a search field there is no live filtering and no keyboard popup; the list is
        // built once from an empty query.
        if (this.searchInput != null) {
            this.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    applyFilter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //bring up the keboard automatically for user to start typing
            if (this.picker.showKeyboard) {
                InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so the keyboard opens only if it was
                // hidden.
                if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        this.items = filter("");
    }

    @Override
    public final CountryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.layout_recycler_country_tile, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(CountryViewHolder viewHolder, final int position) {
        // Reads the holder's current adapter position, while the click listener below uses the
        // position captured at bind time.
        Country country = items.get(viewHolder.getAdapterPosition());
        // A null element is the divider row, so only the divider view is shown for it.
        if (country != null) {
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.codeView.setVisibility(View.VISIBLE);
            // The label is the country name plus the upper-cased ISO code, and the dial code gets
            // a plus sign in front; for example, dial code 44 shows as +44.
            viewHolder.nameView.setText(country.countryName + " (" + country.isoCode.toUpperCase() + ")");
            viewHolder.codeView.setText("+" + country.dialCode);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.GONE);
            viewHolder.codeView.setVisibility(View.GONE);
        }

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.setSelectedCountry(items.get(position));
                // Only a real country closes the dialog; tapping the divider row leaves the dialog
                // open.
                if (v != null) {
                    if (items.get(position) != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                }
            }

        });

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private void applyFilter(String s) {

        // Hidden first so that it reappears only when the new result is empty.
        emptyView.setVisibility(View.GONE);
        String request = s.toLowerCase();
        // One leading plus sign is dropped, so typing +91 searches for 91.
        if (request.length() > 0 && request.charAt(0) == '+') request = request.substring(1);
        items = filter(request);

        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the preferred matches first, then a single null divider if at least one preferred
     * country matched, then every match from the full list. For example, two preferred hits and
     * five overall give 2 + 1 + 5 = 8 rows. A country that is in both lists appears in both
     * sections.
     */
    final List<Country> filter(String query) {
        final List<Country> filteredList = new ArrayList<>();
        //add preferred countries first
        if (picker.preferredCountries != null && picker.preferredCountries.size() > 0) {
            for (Country country : picker.preferredCountries) {
                if (country.matches(query)) filteredList.add(country);
            }
            if (filteredList.size() > 0) filteredList.add(null);
        }
        //add all countries
        for (Country country : allCountries) {
            if (country.matches(query)) filteredList.add(country);

        }
        return filteredList;
    }


    /**
     * Inner holder whose root view is the RelativeLayout that receives the click.
     */
    final class CountryViewHolder extends RecyclerView.ViewHolder {
        View dividerView;

        TextView nameView;
        TextView codeView;
        RelativeLayout itemLayout;

        CountryViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView;
            nameView = (TextView) itemLayout.findViewById(R.id.textView_countryName);
            codeView = (TextView) itemLayout.findViewById(R.id.textView_code);
            dividerView = itemLayout.findViewById(R.id.preferenceDivider);

        }


    }


}
