package com.obrovan.frendySupportMods;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.adapters.CountryCodeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows "+<dial code>" of the selected country; a tap opens a searchable dialog of all countries.
 * The first selection is the country of AppConstants.defaultSelection.
 */
public class CountryCodePicker extends AppCompatTextView {
    public List<Country> preferredCountries;
    public boolean showKeyboard;
    List<Country> countries = new ArrayList<>();
    Country selected;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default is compared as text against each bare dial code.
        String code = String.valueOf(AppConstants.defaultSelection);
        for (ContactInfo info : ContactInfo.getCountryList()) {
            Country country = new Country(info.countryName, info.countryNameCode, info.countryCode);
            countries.add(country);
            // Countries sharing a dial code: the device's own country wins.
            if (country.dialCode.equals(code) && (selected == null || country.isoCode.equals(Locale.getDefault().getCountry()))) {
                selected = country;
            }
        }
        // Stays null when no country has the default code. The text is then left empty.
        setSelectedCountry(selected);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    void showDialog() {
        Context context = getContext();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(context);
        search.setHint("Search");
        TextView empty = new TextView(context);
        empty.setText("No country found");
        empty.setVisibility(View.GONE);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Each tap builds a new dialog and adapter over the full list, with an empty search field.
        list.setAdapter(new CountryCodeAdapter(context, countries, this, search, empty, dialog));
        root.addView(search);
        root.addView(empty);
        root.addView(list);
        dialog.setContentView(root);
        dialog.show();
    }

    public void setSelectedCountry(Country country) {
        // A null country keeps the previous selection and text.
        if (country == null) return;
        selected = country;
        setText("+" + country.dialCode);
    }

    public String getSelectedCountryCode() {
        // With nothing selected, the default code is still returned, even though the view shows no
        // code.
        return selected == null ? String.valueOf(AppConstants.defaultSelection) : selected.dialCode;
    }

    public String getSelectedCountryName() {
        // Empty when nothing is selected.
        return selected == null ? "" : selected.countryName;
    }
}
