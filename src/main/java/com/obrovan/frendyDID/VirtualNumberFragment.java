/*
 * Shows the starting rate and an add button, and routes the user to AddVirtualNumber for a chosen
 * country. onCreateView asks RateLoader for the country list and keeps the returned reference in
 * numbers, which fills in once the reply arrives. On a tap, nothing happens while numbers is
 * empty, one country opens AddVirtualNumber directly, and two or more open a dialog listing them.
 * Both paths pass the country's price, name and id as the rate, country_name and country_id extras
 * that AddVirtualNumber reads.
 */
package com.obrovan.frendyDID;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendyTransfer.RecyclerTouchListener;

import java.util.ArrayList;

public final class VirtualNumberFragment extends Fragment {
    ImageView addImage;
    /**
     * Holds the same list object that RateLoader fills, so its size at tap time reflects whatever
     * the server has returned so far.
     */
    ArrayList<CountryRate> numbers = new ArrayList<>();
    TextView rateText;

    public VirtualNumberFragment() {
        // Required empty public constructor
    }

    // Lets the user pick one of several countries, then opens AddVirtualNumber for it
    private void showCountryDialog(Context context, final ArrayList<CountryRate> countries) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.virtual_number_country);
        // Not cancelable, so back presses and outside taps do not close it; only the close icon or
        // picking a row does.
        dialog.setCancelable(false);
        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
        ImageView close = (ImageView) dialog.findViewById(R.id.closeTxt);
        heading.setText(getResources().getString(R.string.country));
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new CountryRateAdapter(context, countries));
        // The clicked position indexes countries directly, so the adapter's rows must follow the
        // list's order.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), AddVirtualNumber.class);
                intent.putExtra("rate", countries.get(position).price);
                intent.putExtra("country_name", countries.get(position).countryName);
                intent.putExtra("country_id", countries.get(position).countryId);
                startActivity(intent);
                // The dialog closes once the activity is started, so returning to this screen
                // shows no dialog.
                dialog.dismiss();
            }
        }));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.virtual_number_fragment, container, false);
        addImage = (ImageView)view.findViewById(R.id.image_add_number);
        rateText = (TextView)view.findViewById(R.id.txt_rate);
        RateLoader rateLoader = new RateLoader(getActivity());
        // The request runs asynchronously, so numbers is empty here and gains entries when the
        // reply arrives. The same reply sets rateText if it carries a base rate.
        numbers = rateLoader.loadCountries(rateText);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker net = new NetworkChecker(getActivity());
                if (net.isConnected()) {
                    // Online with an empty list, for example before the reply arrives or after an
                    // error status, the tap does nothing.
                    if (numbers.size() > 0) {
                        if (numbers.size() > 1) {
                            showCountryDialog(getActivity(), numbers);
                        }
                        else {
                            // A single country skips the picker dialog and opens AddVirtualNumber
                            // with entry 0.
                            Intent intent = new Intent(getActivity(), AddVirtualNumber.class);
                            intent.putExtra("rate", numbers.get(0).price);
                            intent.putExtra("country_name", numbers.get(0).countryName);
                            intent.putExtra("country_id", numbers.get(0).countryId);
                            startActivity(intent);
                        }
                    }
                } else {
                    MessageDisplayer msg = new MessageDisplayer(getActivity(), getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    msg.showNetworkErrorDialog();
                }
            }
        });
        return view;
    }
}
