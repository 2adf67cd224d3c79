/*
 * Builds the settings screen: a vertical list of fourteen rows whose tap positions go through one
 * switch to activities, in-place dialogs, or a slide-in add-credits panel. The order of rows in
 * items is what ties the list to the switch, so inserting or moving a row shifts every case after
 * it. The slide panel and its dimmed content layer are stored in static AppConstants fields when
 * the view is created. They are then driven by the row-1 tap, the overlay tap and the two panel
 * buttons, which keep AppConstants.settingsPanelOpen in step. Promo-code and voucher dialogs build
 * request URLs from PreferenceStore and TalkPreferenceStore values and pass them to AuthHandler,
 * while logout clears card data, session and API preferences before opening the launcher.
 */
package com.obrovan.frendyFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.About;
import com.obrovan.AddCredits;
import com.obrovan.CountryList;
import com.obrovan.Home_4;
import com.obrovan.Launcher_1;
import com.obrovan.MessageCenter;
import com.obrovan.MyPlans;
import com.obrovan.MyProfile;
import com.obrovan.PacksAndDeals;
import com.obrovan.PaymentOptions;
import com.obrovan.PhoneNumber_2;
import com.obrovan.R;
import com.obrovan.RechargeHistory;
import com.obrovan.TransferCredits;
import com.obrovan.frendyDID.VirtualNumberActivity;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SlidePanelHandler;
import com.obrovan.frendySupportMods.TalkPreferenceStore;
import com.obrovan.frendyTransfer.RecyclerTouchListener;
import com.obrovan.auth.AuthHandler;
import com.obrovan.payment.SavedCardManager;
import com.obrovan.payment2.CardDetailsStore;
import com.obrovan.settings.SettingItem;
import com.obrovan.settings.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in package-private fields set up in onCreateView; the two lifecycle overrides at
 * the end only call through to the base class.
 */
public final class SettingsFragment extends Fragment {
    /**
     * Set to false at the start of the logout handler and to true once its cleanup has run, just
     * before the logout dialog is dismissed.
     */
    Boolean loggedOut = false;
    /**
     * Wraps items; row 0's subtitle is edited in place and this adapter is notified afterwards.
     */
    SettingsAdapter adapter;
    /**
     * Singleton helper that is only handed to CardDetailsStore during logout.
     */
    AppHelper2 appHelper;
    /**
     * Button inside the slide panel that closes the panel and opens AddCredits.
     */
    Button creditCardButton;
    /**
     * Row order here must match the case numbers in the click switch: index 0 is the activity log,
     * index 13 the logout row.
     */
    List<SettingItem> items = new ArrayList<>();
    /**
     * Supplies the API host for the promo-code request and is cleared by clearPref() on logout.
     */
    TalkPreferenceStore apiPaths;
    /**
     * Supplies gae, api, username, account number and rechargeType for dialogs and URLs, and is
     * wiped by clearAll() on logout.
     */
    PreferenceStore session;
    RecyclerView recyclerView;
    /**
     * Button inside the slide panel that closes the panel and opens the voucher-redeem dialog.
     */
    Button voucherCodeButton;

    /**
     * Inflates the layout, fills the row list, wires the row-tap dispatcher, and stores the slide
     * panel views in AppConstants before returning the root view; the order matters because the
     * row-1 case and the panel buttons read those statics.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.settings_fragment_new, container, false);
        // Stays 0 unless the stored message count is positive, so a missing or negative count both
        // end up as "No New Logs".
        int countLogs = 0;
        // Both stores are rebuilt on every view creation from the host activity, so they need
        // getActivity() to be non-null at this point.
        this.session = new PreferenceStore(getActivity());
        this.apiPaths = new TalkPreferenceStore(getActivity());
        this.appHelper = AppHelper2.getInstance();
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_setting);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize(true) lets the RecyclerView skip re-measuring itself when adapter
        // contents change, such as the row-0 subtitle refresh.
        this.recyclerView.setHasFixedSize(true);
        // The unread count is kept in the default SharedPreferences under "messagecount" and is
        // reset to 0 when row 0 is opened.
        SharedPreferences activityLog = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (activityLog.getInt("messagecount", 0) > 0) {
            countLogs = activityLog.getInt("messagecount", 0);
        }
        String logSubTitle = "No New Logs";
        // Example: a stored count of 3 gives the subtitle "3 message received"; the wording is
        // singular for any count.
        if (countLogs > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(countLogs);
            sb.append(" message received");
            logSubTitle = sb.toString();
        }
        // Hides the soft keyboard left open by a previous screen, but only when some view in the
        // activity has focus, since a focused view supplies the window token.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // items is a field that outlives the view, so without this clear a recreated view would
        // append a second set of fourteen rows.
        this.items.clear();
        // Only this first row gets a computed subtitle; the rest use fixed string resources.
        this.items.add(new SettingItem(R.drawable.activity_log, getString(R.string.activitylog), logSubTitle, false));
        this.items.add(new SettingItem(R.drawable.add_credits, getString(R.string.addcredits), getString(R.string.addcreditsMgs), false));
        this.items.add(new SettingItem(R.drawable.country_list, getString(R.string.countrylist), getString(R.string.countrylistMgs), false));
        this.items.add(new SettingItem(R.drawable.packs_deals, getString(R.string.packsdeals), getString(R.string.packsdealsMgs), false));
        this.items.add(new SettingItem(R.drawable.my_plans, getString(R.string.myplans), getString(R.string.myplansMgs), false));
        this.items.add(new SettingItem(R.drawable.transfer_credits, getString(R.string.transfercredits), getString(R.string.transfercreditsMgs), false));
        this.items.add(new SettingItem(R.drawable.payment_setup, getString(R.string.paymentsetup), getString(R.string.paymentsetupMgs), false));
        this.items.add(new SettingItem(R.drawable.port_number, getString(R.string.portnumber), getString(R.string.portnumberMgs), false));
        this.items.add(new SettingItem(R.drawable.promo_voucher, getString(R.string.redeempromocode), getString(R.string.redeempromocodeMgs), false));
        this.items.add(new SettingItem(R.drawable.credit_history, getString(R.string.credithistory), getString(R.string.credithistoryMgs), false));
        this.items.add(new SettingItem(R.drawable.virtual_numbers_settings, getString(R.string.virtual_number_main), getString(R.string.virtual_number_sub), false));
        this.items.add(new SettingItem(R.drawable.my_profile, getString(R.string.myprofile), getString(R.string.myprofileMgs), false));
        this.items.add(new SettingItem(R.drawable.about_us, getString(R.string.aboutus), getString(R.string.aboutusMgs), false));
        // The last row has empty texts and its fourth argument set to true, unlike all the others;
        // position 13 in the switch opens the logout dialog for it.
        this.items.add(new SettingItem(R.drawable.about_us, "", "", true));
        // The adapter holds the same list object, so later edits to items are seen once
        // notifyDataSetChanged is called.
        this.adapter = new SettingsAdapter(this.items);
        this.recyclerView.setAdapter(this.adapter);
        // RecyclerTouchListener gets the context, the list and a callback; the switch below treats
        // the position it reports as an index into items.
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), this.recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Every case returns right away; default ignores any position above 13.
                switch (position) {
                    // Opens the message center, then resets the stored unread count and updates
                    // row 0 in memory, so the list reads "No New Logs" when the user returns
                    // without the view being rebuilt.
                    case 0:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), MessageCenter.class));
                        SharedPreferences activityLog = PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity());
                        SharedPreferences.Editor editor = activityLog.edit();
                        editor.putInt("messagecount", 0);
                        editor.apply();
                        SettingsFragment.this.items.get(0).subtitle = "No New Logs";
                        // A full data-set refresh is used even though only row 0 changed.
                        SettingsFragment.this.adapter.notifyDataSetChanged();
                        return;
                    // The add-credits row opens the slide-in panel instead of starting an
                    // activity; settingsPanelOpen marks it as open until the overlay or one of its
                    // buttons closes it.
                    case 1:
                        AppConstants.contentLayout.setVisibility(View.VISIBLE);
                        AppConstants.slidePanel.slideIn();
                        AppConstants.settingsPanelOpen = true;
                        return;
                    case 2:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), CountryList.class));
                        return;
                    case 3:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), PacksAndDeals.class));
                        return;
                    case 4:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), MyPlans.class));
                        return;
                    case 5:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), TransferCredits.class));
                        return;
                    // Payment setup reuses the PaymentOptions screen and is the only row that
                    // passes an extra, PageName set to PaymentSetUp.
                    case 6:
                        Intent intent = new Intent(SettingsFragment.this.getActivity(), PaymentOptions.class);
                        intent.putExtra("PageName", "PaymentSetUp");
                        SettingsFragment.this.startActivity(intent);
                        return;
                    // Port-number row: shows a confirmation dialog instead of opening a screen,
                    // and the dialog can end the current session screens.
                    case 7:
                        final Dialog dialog = new Dialog(SettingsFragment.this.getActivity());
                        // Window.FEATURE_NO_TITLE must be requested before
                        // setContentView; the transparent background lets the custom layout draw
                        // its own frame.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                        // Not cancelable, so the back key does not close it; the close icon, or
                        // the port button when shown, is the only way out.
                        dialog.setCancelable(false);
                        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                        TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                        Button button = (Button) dialog.findViewById(R.id.btnOk);
                        ImageView closedailog = (ImageView) dialog.findViewById(R.id.closeTxt);
                        heading.setText(SettingsFragment.this.getResources().getString(R.string.are_you_sure));
                        // A non-null rechargeType in the session switches to the pack-or-deal
                        // message and hides the port button, leaving only the close icon.
                        if (SettingsFragment.this.session.preferences.getString("rechargeType", null) != null) {
                            message.setText(SettingsFragment.this.getResources().getString(R.string.change_number_When_pack_or_deal));
                            button.setVisibility(View.GONE);
                        } else {
                            message.setText(SettingsFragment.this.getResources().getString(R.string.change_number_body));
                        }
                        // The button text is set even when the button was hidden just above.
                        button.setText(SettingsFragment.this.getResources().getString(R.string.portnumber));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Porting state is passed to PhoneNumber_2 through static
                                // AppConstants fields rather than intent extras, so these two
                                // values must be set before the activity starts.
                                AppConstants.portingFromNumber = SettingsFragment.this.session.getUsername();
                                AppConstants.portingMode = "Porting";
                                Intent intent = new Intent(SettingsFragment.this.getActivity(), PhoneNumber_2.class);
                                SettingsFragment.this.startActivity(intent);
                                dialog.dismiss();
                                // The host activity is finished after the new screen is started,
                                // so the number screen is what remains.
                                SettingsFragment.this.getActivity().finish();
                                // Home_4 is finished through its static instance so that no
                                // home screen remains in the back stack after the number screen
                                // opens.
                                Home_4.getInstance().finish();
                            }
                        });
                        // Closing only dismisses the dialog; the porting fields above are left
                        // untouched.
                        closedailog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    // Promo-code row: reuses the common dialog layout, hiding the message text and
                    // showing the code field instead.
                    case 8:
                        final Dialog voucherdilog = new Dialog(SettingsFragment.this.getActivity());
                        voucherdilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        voucherdilog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        voucherdilog.setContentView(R.layout.frendy_common_dialog_with_close);
                        // Like the port dialog, the back key does not close it; it closes through
                        // the close icon or after a non-empty submission.
                        voucherdilog.setCancelable(false);
                        TextView heading2 = (TextView) voucherdilog.findViewById(R.id.txtHeading);
                        TextView txtMessage = (TextView) voucherdilog.findViewById(R.id.txtMessage);
                        final EditText editText = (EditText) voucherdilog.findViewById(R.id.edtVoucherCode);
                        txtMessage.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        // Plain text input, so the code is typed on a normal keyboard rather than
                        // a number pad.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        Button button2 = (Button) voucherdilog.findViewById(R.id.btnOk);
                        ImageView closedailog2 = (ImageView) voucherdilog.findViewById(R.id.closeTxt);
                        heading2.setText(SettingsFragment.this.getResources().getString(R.string.redeempromocode));
                        button2.setText(SettingsFragment.this.getResources().getString(R.string.redeem));
                        editText.setHint(SettingsFragment.this.getResources().getString(R.string.hint_promo_code));
                        // The key listener and the button below run the same submission, letting
                        // the hardware Enter key redeem without tapping the button.
                        editText.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Only key-down events are handled; key-up returns false so the
                                // matching release passes to the default handling.
                                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                    return false;
                                }
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                    // A hardware center press submits the code the same way the
                                    // Enter key does.
                                    case KeyEvent.KEYCODE_DPAD_CENTER:
                                        // The trim is only for the emptiness check; the untrimmed
                                        // text is what goes into the URL, so " AB1 " is sent with
                                        // its spaces.
                                        if (editText.getText().toString().trim().length() > 0) {
                                            // The request is only sent when connected; otherwise a
                                            // network error dialog is shown, and in both cases the
                                            // dialog is then dismissed.
                                            if (new NetworkChecker(SettingsFragment.this.getActivity()).isConnected()) {
                                                // baseURL is the https prefix plus the session's gae
                                                // host; the request URL is the prefix plus the
                                                // TalkPreferenceStore API host, the promo sign-up
                                                // path, then account_id and promo_code parameters.
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(AppConstants.httpsPrefix);
                                                sb.append(SettingsFragment.this.session.getGae());
                                                String baseURL = sb.toString();
                                                StringBuilder sb2 = new StringBuilder();
                                                sb2.append(AppConstants.httpsPrefix);
                                                sb2.append(SettingsFragment.this.apiPaths.getApi());
                                                sb2.append(AppConstants.promoSignUpPath);
                                                sb2.append("account_id=");
                                                sb2.append(SettingsFragment.this.session.getAccountNo());
                                                sb2.append("&promo_code=");
                                                sb2.append(editText.getText().toString());
                                                // requestInit is used for promo codes; the voucher
                                                // flow below calls requestVerify on the same handler
                                                // type.
                                                new AuthHandler(SettingsFragment.this.getActivity(), baseURL, sb2.toString(), SettingsFragment.this.session).requestInit();
                                            } else {
                                                new MessageDisplayer(SettingsFragment.this.getActivity(), SettingsFragment.this.getActivity().getResources().getString(R.string.network_connection_error), SettingsFragment.this.getActivity().getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                                            }
                                            // Dismissed only after a non-empty submission, so
                                            // pressing Enter with an empty field keeps the dialog
                                            // open.
                                            voucherdilog.dismiss();
                                        }
                                        // Enter and center are consumed even when the field is
                                        // empty, so they never fall through to other key handling.
                                        return true;
                                    // Any other key returns false so normal typing reaches the
                                    // EditText.
                                    default:
                                        return false;
                                }
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Same checks and URL as the Enter-key path above, kept in step by
                                // hand.
                                if (editText.getText().toString().trim().length() > 0) {
                                    if (new NetworkChecker(SettingsFragment.this.getActivity()).isConnected()) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(AppConstants.httpsPrefix);
                                        sb.append(SettingsFragment.this.session.getGae());
                                        String baseURL = sb.toString();
                                        StringBuilder sb2 = new StringBuilder();
                                        sb2.append(AppConstants.httpsPrefix);
                                        sb2.append(SettingsFragment.this.apiPaths.getApi());
                                        sb2.append(AppConstants.promoSignUpPath);
                                        sb2.append("account_id=");
                                        sb2.append(SettingsFragment.this.session.getAccountNo());
                                        sb2.append("&promo_code=");
                                        sb2.append(editText.getText().toString());
                                        String URL = sb2.toString();
                                        new AuthHandler(SettingsFragment.this.getActivity(), baseURL, URL, SettingsFragment.this.session).requestInit();
                                    } else {
                                        new MessageDisplayer(SettingsFragment.this.getActivity(), SettingsFragment.this.getActivity().getResources().getString(R.string.network_connection_error), SettingsFragment.this.getActivity().getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                                    }
                                    voucherdilog.dismiss();
                                }
                            }
                        });
                        closedailog2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                voucherdilog.dismiss();
                            }
                        });
                        voucherdilog.show();
                        return;
                    // Credit-history row opens RechargeHistory without any connectivity check.
                    case 9:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), RechargeHistory.class));
                        return;
                    // Virtual numbers is the only navigation row that checks connectivity before
                    // opening its screen.
                    case 10:
                        if (new NetworkChecker(SettingsFragment.this.getActivity()).isConnected()) {
                            SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), VirtualNumberActivity.class));
                            return;
                        } else {
                            new MessageDisplayer(SettingsFragment.this.getActivity(), SettingsFragment.this.getActivity().getResources().getString(R.string.network_connection_error), SettingsFragment.this.getActivity().getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                            return;
                        }
                    case 11:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), MyProfile.class));
                        return;
                    case 12:
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), About.class));
                        return;
                    // Logout row: the same common dialog is shown with a shaking heading and a yes
                    // button.
                    case 13:
                        // Built from getContext() rather than getActivity(); while the fragment is
                        // attached both give the host activity.
                        final Dialog dialog2 = new Dialog(SettingsFragment.this.getContext());
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog2.setContentView(R.layout.frendy_common_dialog_with_close);
                        // Unlike the port and promo dialogs this one stays cancelable, and a tap
                        // outside also dismisses it.
                        dialog2.setCanceledOnTouchOutside(true);
                        // Shown before its views are looked up and filled in; the dialog's content
                        // is already set, so findViewById still finds them.
                        dialog2.show();
                        // The shake animation starts on the heading right after it is found, while
                        // the text is set just after.
                        Animation shakeAnimation = AnimationUtils.loadAnimation(SettingsFragment.this.getActivity(), R.anim.delete_shake_view);
                        TextView heading3 = (TextView) dialog2.findViewById(R.id.txtHeading);
                        TextView message2 = (TextView) dialog2.findViewById(R.id.txtMessage);
                        ImageView cancelIcon = (ImageView) dialog2.findViewById(R.id.closeTxt);
                        heading3.startAnimation(shakeAnimation);
                        Button button3 = (Button) dialog2.findViewById(R.id.btnOk);
                        heading3.setText(SettingsFragment.this.getResources().getString(R.string.log_out));
                        message2.setText(SettingsFragment.this.getResources().getString(R.string.log_out_message));
                        button3.setText(SettingsFragment.this.getResources().getString(R.string.yes));
                        button3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Logout clears the stored card entries and tables, sends a card
                                // deletion request for the username, then clears the session and
                                // API preferences before launching the launcher screen.
                                SettingsFragment.this.loggedOut = false;
                                // Clears the exit flag in the session before the session itself is
                                // wiped below.
                                SettingsFragment.this.session.setExit(false);
                                // Card data is cleared in two steps: a static clear of all
                                // entries, then a clear on this instance built with the shared
                                // helper.
                                CardDetailsStore cardDetailsStore = new CardDetailsStore(SettingsFragment.this.getActivity(), SettingsFragment.this.appHelper);
                                CardDetailsStore.clearAllEntries();
                                cardDetailsStore.clearCardDetails();
                                // Both URLs are built before session.clearAll() runs, so gae, api
                                // and username are read while the session still holds them.
                                StringBuilder sb = new StringBuilder();
                                sb.append(AppConstants.httpsPrefix);
                                sb.append(SettingsFragment.this.session.getGae());
                                String baseURL = sb.toString();
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(AppConstants.httpsPrefix);
                                sb2.append(SettingsFragment.this.session.getApi());
                                sb2.append(AppConstants.stripePath);
                                sb2.append("mobileNumber=");
                                sb2.append(SettingsFragment.this.session.getUsername());
                                // The boolean is appended as text, giving a query ending in
                                // "&deleteCard=true".
                                sb2.append("&deleteCard=");
                                sb2.append(true);
                                // The delete request is started and not awaited; the code goes on
                                // to clear preferences right away.
                                new SavedCardManager(SettingsFragment.this.getActivity(), baseURL, sb2.toString()).deleteCard();
                                // Clears the session store and then the API path store, so both
                                // stores are emptied before the launcher opens.
                                SettingsFragment.this.session.clearAll();
                                SettingsFragment.this.apiPaths.clearPref();
                                // Launcher_1 is started first, then the host activity and the home
                                // screen are finished, leaving the launcher as the visible screen.
                                SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), Launcher_1.class));
                                SettingsFragment.this.getActivity().finish();
                                Home_4.getInstance().finish();
                                // finish() only schedules teardown, so the fragment is still
                                // attached and getContext() is usable for this write.
                                SharedPreferences activityLog = PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getContext());
                                SharedPreferences.Editor editor = activityLog.edit();
                                // FCMRefresh is left true in the default preferences, which logout
                                // does not clear.
                                editor.putBoolean("FCMRefresh", true);
                                editor.apply();
                                // The flag is set to true just before the check below, so the
                                // dialog is dismissed every time this handler runs to this point.
                                SettingsFragment.this.loggedOut = true;
                                if (SettingsFragment.this.loggedOut) {
                                    dialog2.dismiss();
                                }
                            }
                        });
                        // The close icon only dismisses; nothing from the logout path runs.
                        cancelIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                dialog2.dismiss();
                            }
                        });
                        // The dialog was already shown above, so this case only returns after
                        // wiring its buttons.
                        return;
                    default:
                        return;
                }
            }
        }));
        // These statics are reassigned on every view creation, so the row-1 case and the listeners
        // below always act on this view's panel.
        AppConstants.overlayView = rootView.findViewById(R.id.slideView);
        this.creditCardButton = (Button) rootView.findViewById(R.id.btnCreditCard);
        this.voucherCodeButton = (Button) rootView.findViewById(R.id.btnVoucherCode);
        // contentLayout is the dimmed layer behind the panel; its visibility is the signal the two
        // panel buttons check.
        AppConstants.contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_popup);
        // The SlidePanelHandler wraps the overlay view and is created only after overlayView has
        // been assigned.
        AppConstants.slidePanel = new SlidePanelHandler(AppConstants.overlayView);
        // Puts the panel in its hidden starting state so the screen opens without the panel
        // showing.
        AppConstants.slidePanel.hideIfCollapsed();
        // Replacing the listener on each creation leaves only this view's handler attached to the
        // panel.
        AppConstants.slidePanel.listener = new SlidePanelHandler.SlideListener() {
            @Override
            public final void onVisibilityChanged(int visibility) {
                // When the panel finishes hiding, the dimmed content
                // layer is hidden with it so it no longer catches touches.
                if (visibility == View.GONE) {
                    AppConstants.contentLayout.setVisibility(View.GONE);
                }
            }

            // Progress updates during the slide need no handling here; only the final visibility
            // matters.
            @Override
            public final void onProgress(float progress) {
            }
        };
        // A tap on the content layer outside the panel closes the panel and clears
        // settingsPanelOpen.
        AppConstants.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppConstants.contentLayout.setVisibility(View.GONE);
                AppConstants.slidePanel.slideOut();
                AppConstants.settingsPanelOpen = false;
            }
        });
        // Closes the panel first when its layer is showing, then opens AddCredits whether or not
        // the panel was open.
        this.creditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (AppConstants.contentLayout.getVisibility() == View.VISIBLE) {
                    AppConstants.contentLayout.setVisibility(View.GONE);
                    // Uses hideIfCollapsed instead of the slideOut call used by the overlay tap,
                    // and clears settingsPanelOpen the same way.
                    AppConstants.slidePanel.hideIfCollapsed();
                    AppConstants.settingsPanelOpen = false;
                }
                SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), AddCredits.class));
            }
        });
        // Closes the panel the same way as the credit-card button, then opens a voucher dialog
        // built on the same common layout as the promo one.
        this.voucherCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (AppConstants.contentLayout.getVisibility() == View.VISIBLE) {
                    AppConstants.contentLayout.setVisibility(View.GONE);
                    AppConstants.slidePanel.hideIfCollapsed();
                    AppConstants.settingsPanelOpen = false;
                }
                // Built from getContext(), like the logout dialog.
                final Dialog voucherdilog = new Dialog(SettingsFragment.this.getContext());
                voucherdilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                voucherdilog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                voucherdilog.setContentView(R.layout.frendy_common_dialog_with_close);
                // Only outside taps are blocked; setCancelable is not called, so the back key can
                // still close this dialog.
                voucherdilog.setCanceledOnTouchOutside(false);
                TextView heading = (TextView) voucherdilog.findViewById(R.id.txtHeading);
                TextView txtMessage = (TextView) voucherdilog.findViewById(R.id.txtMessage);
                // No input type is set here, unlike the promo field, so the layout's own input
                // type applies.
                final EditText editText = (EditText) voucherdilog.findViewById(R.id.edtVoucherCode);
                txtMessage.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                Button button = (Button) voucherdilog.findViewById(R.id.btnOk);
                ImageView closedailog = (ImageView) voucherdilog.findViewById(R.id.closeTxt);
                heading.setText(SettingsFragment.this.getResources().getString(R.string.redeem_voucher));
                button.setText(SettingsFragment.this.getResources().getString(R.string.redeem));
                editText.setHint(SettingsFragment.this.getResources().getString(R.string.hint_voucher_code));
                // Like the promo dialog, the Enter key and the button share the same submission,
                // which also hides the keyboard first.
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public final boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return false;
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                // Hides the soft keyboard using whatever view has focus, and skips
                                // this when nothing does.
                                View view = SettingsFragment.this.getActivity().getCurrentFocus();
                                if (view != null) {
                                    ((InputMethodManager) SettingsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                // As with promo codes, the text is trimmed only for the empty
                                // check and sent as typed.
                                if (editText.getText().toString().trim().length() > 0) {
                                    if (new NetworkChecker(SettingsFragment.this.getActivity()).isConnected()) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(AppConstants.httpsPrefix);
                                        sb.append(SettingsFragment.this.session.getGae());
                                        String baseURL = sb.toString();
                                        StringBuilder sb2 = new StringBuilder();
                                        sb2.append(AppConstants.httpsPrefix);
                                        sb2.append(SettingsFragment.this.session.getApi());
                                        // Voucher requests use the session's API host and
                                        // rechargeVoucherPath with mobileNumber and voucher
                                        // parameters, unlike promo codes, which use
                                        // TalkPreferenceStore and account_id.
                                        sb2.append(AppConstants.rechargeVoucherPath);
                                        sb2.append("mobileNumber=");
                                        sb2.append(SettingsFragment.this.session.getUsername());
                                        sb2.append("&voucher=");
                                        sb2.append(editText.getText().toString());
                                        // Voucher redemption calls requestVerify, while promo
                                        // codes call requestInit.
                                        new AuthHandler(SettingsFragment.this.getActivity(), baseURL, sb2.toString(), SettingsFragment.this.session).requestVerify();
                                    } else {
                                        new MessageDisplayer(SettingsFragment.this.getActivity(), SettingsFragment.this.getResources().getString(R.string.network_connection_error), SettingsFragment.this.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                                    }
                                    // Dismissed after any non-empty submission, online or offline,
                                    // the same as the promo dialog.
                                    voucherdilog.dismiss();
                                }
                                // Consumed even when empty, so an empty Enter leaves the dialog
                                // open.
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                // Button path mirroring the Enter-key path above, including the keyboard hide and
                // the same URL.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        View view = SettingsFragment.this.getActivity().getCurrentFocus();
                        if (view != null) {
                            ((InputMethodManager) SettingsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        if (editText.getText().toString().trim().length() > 0) {
                            if (new NetworkChecker(SettingsFragment.this.getActivity()).isConnected()) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(AppConstants.httpsPrefix);
                                sb.append(SettingsFragment.this.session.getGae());
                                String baseURL = sb.toString();
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(AppConstants.httpsPrefix);
                                sb2.append(SettingsFragment.this.session.getApi());
                                sb2.append(AppConstants.rechargeVoucherPath);
                                sb2.append("mobileNumber=");
                                sb2.append(SettingsFragment.this.session.getUsername());
                                sb2.append("&voucher=");
                                sb2.append(editText.getText().toString());
                                String URL = sb2.toString();
                                new AuthHandler(SettingsFragment.this.getActivity(), baseURL, URL, SettingsFragment.this.session).requestVerify();
                            } else {
                                new MessageDisplayer(SettingsFragment.this.getActivity(), SettingsFragment.this.getResources().getString(R.string.network_connection_error), SettingsFragment.this.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
                            }
                            voucherdilog.dismiss();
                        }
                    }
                });
                // The close icon only dismisses; the panel was already closed before this dialog
                // opened.
                closedailog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        voucherdilog.dismiss();
                    }
                });
                // Shown last, after all listeners are attached.
                voucherdilog.show();
            }
        });
        // The root view is returned after all static panel references and listeners are set up.
        return rootView;
    }

    /**
     * Only calls the base class; none of the static AppConstants panel references set in
     * onCreateView are reset here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only calls the base class, so the row-0 subtitle is refreshed only by the row tap itself or
     * when the view is rebuilt.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }
}
