package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovan.frendySupportMods.ContactInfo;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    /**
     * Every test starts with billing declining payments; a test that needs a paid purchase turns
     * it on itself.
     */
    @Before
    public void unpaid() {
        Host.server().setBillingPays(false);
    }

    @Test
    public void countryListShowsBadgesFiltersAndOpensDetails() {
        Host.registered("44", "7700900123");
        CountryList list = Robolectric.buildActivity(CountryList.class).setup().get();
        // The adapter is set only after the country list arrives, so poll for it rather than
        // asserting right after setup.
        Host.until("countries", () -> list.countryRecycler.getAdapter() != null);
        assertEquals(ContactInfo.getCountryList().size(), list.countryRecycler.getAdapter().getItemCount());
        list.findViewById(R.id.country_search_icon).performClick();
        // searchEdit is static and is set only after the search icon is clicked.
        CountryList.searchEdit.setText("united");
        View uk = row(list.countryRecycler, R.id.country_name, "United Kingdom");
        // Flags load after the row is bound, so wait for the drawable.
        Host.until("flag", () -> ((ImageView) uk.findViewById(R.id.flagpic)).getDrawable() != null);
        assertEquals("Pack", text(uk, R.id.txt_pack_available));
        assertEquals("Deal", text(row(list.countryRecycler, R.id.country_name, "United States"), R.id.txt_pack_available));
        // A country with neither packs nor deals hides the badge as INVISIBLE, which keeps its
        // space in the row.
        assertEquals(View.INVISIBLE, row(list.countryRecycler, R.id.country_name, "United Arab Emirates").findViewById(R.id.txt_pack_available).getVisibility());
        CountryList.searchEdit.setText("india");
        View india = row(list.countryRecycler, R.id.country_name, "India");
        assertEquals("Pack & Deal", text(india, R.id.txt_pack_available));
        india.performClick();
        CountryDetails details = Host.open(CountryDetails.class);
        assertEquals("India", text(details, R.id.country_name_single));
        assertEquals("+91", text(details, R.id.countryCodeTxt));
    }

    @Test
    public void aCountryListLeftWhileLoadingLeavesTheNextOneItsList() {
        Host.registered("44", "7700900123");
        ActivityController<CountryList> left;
        synchronized (Host.server) { // the stand-in answers only once the screen is gone
            left = Robolectric.buildActivity(CountryList.class).setup();
            left.pause().stop().destroy();
        }
        CountryList list = Robolectric.buildActivity(CountryList.class).setup().get();
        Host.until("countries", () -> list.countryRecycler.getAdapter() != null);
        // Gives the left screen's late answer time to arrive, so the asserts below can see whether
        // it was dropped.
        Host.pump(500);
        assertNull(left.get().countryRecycler.getAdapter());
        // CountryList.adapter is static, so a late answer for the destroyed screen must not
        // replace the live screen's adapter.
        assertSame(list.countryRecycler.getAdapter(), CountryList.adapter);
    }

    @Test
    public void countryDetailsListsPacksChecksRatesAndAddsCredits() {
        Host.registered("44", "7700900123");
        // Seeds the stored balance from the server's balance for this account, so the minutes line
        // below matches it.
        new PreferenceStore(Host.app()).setBalance(Host.server.balance("447700900123"));
        CountryDetails details = details("india", "India");
        ListView packs = details.findViewById(R.id.recycler_pack_deal);
        Host.until("packs", () -> packs.getAdapter() != null);
        assertEquals(2, packs.getAdapter().getCount());
        // The ListView is never laid out, so the row is built straight from the adapter.
        View deal = packs.getAdapter().getView(1, null, packs);
        assertEquals("India Night", text(deal, R.id.txt_pack_deal_name));
        deal.findViewById(R.id.layout_list_pack_deal).performClick();
        Intent addPack = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AddPack.class.getName(), addPack.getComponent().getClassName());
        assertEquals("202", addPack.getStringExtra("pack_id"));

        CountryDetails.numberEdit.setText("9876543210");
        details.findViewById(R.id.checkRateButn).performClick();
        Host.until("rate", () -> details.findViewById(R.id.viewResponceCheckRate).getVisibility() == View.VISIBLE);
        assertTrue(text(details, R.id.balanceMints_txt).contains(": 66 "));
        // Minutes for ten credits follow from the rate below: 10 / 0.0150 = 666.67.
        assertTrue(text(details, R.id.mintsInTenCreditsTxt).startsWith("666.67 "));
        assertTrue(text(details, R.id.ratePerMintsTxt).startsWith("0.0150 "));
        // The searched number carries the country code: "91" + "9876543210".
        assertTrue(text(details, R.id.numberSerchTxt).endsWith("919876543210"));
        details.findViewById(R.id.addcredits_butn).performClick();
        assertEquals(AddCredits.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        CountryDetails russia = details("russia", "Russia");
        // A country with no packs shows the coming-soon card and hides the pack list.
        Host.until("coming soon", () -> russia.findViewById(R.id.card_view_coming_soon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, russia.findViewById(R.id.recycler_pack_deal).getVisibility());
    }

    @Test
    public void packsAndDealsShowsBothTabsAndOpensAddPack() {
        Host.registered("44", "7700900123");
        PacksAndDeals screen = packsAndDeals();
        assertEquals("India Talk 300", text(row(screen.recyclerView, 0), R.id.txt_pack_name));
        assertEquals("Europe Saver", text(row(screen.recyclerView, 1), R.id.txt_pack_name));
        assertEquals(R.drawable.europe, shadowOf(((ImageView) row(screen.recyclerView, 1).findViewById(R.id.img_pack_flag)).getDrawable()).getCreatedFromResId());
        // The deals tab reuses the same RecyclerView with a new list.
        screen.findViewById(R.id.linear_deals).performClick();
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        row(screen.recyclerView, 0).performClick();
        AddPack add = Host.open(AddPack.class);
        assertEquals("USA Weekend", text(add, R.id.txt_add_pack_name));
        // Opened from the deals tab, the submit button reads as adding a deal.
        assertEquals(add.getString(R.string.add_deal), text(add, R.id.btn_add_pack_sumbit));
    }

    @Test
    public void payingForAPackMakesItActive() {
        Host.registered("44", "7700900125");
        Host.server.setBillingPays(true);
        savedCard();
        PacksAndDeals screen = packsAndDeals();
        row(screen.recyclerView, 1).performClick();
        AddPack add = Host.open(AddPack.class);
        // Kept so the same plan can be opened again after it is bought.
        Intent opened = add.getIntent();
        assertEquals("Europe Saver", text(add, R.id.txt_add_pack_name));
        RecyclerView countries = add.findViewById(R.id.recycler_pack_country_list);
        assertTrue(text(row(countries, 0), R.id.txt_country_pack_name).contains("United Kingdom"));
        assertEquals("Germany", text(row(countries, 2), R.id.txt_country_pack_name));
        add.findViewById(R.id.btn_add_pack_sumbit).performClick();
        PaymentOptions pay = Host.open(PaymentOptions.class);
        assertEquals("AddPack", pay.getIntent().getStringExtra("PageName"));
        Dialog result = payWithSavedCard(pay);
        assertEquals(pay.getString(R.string.success), text(result, R.id.txtHeading));
        assertEquals("PackOrDealRecharge", new PreferenceStore(Host.app()).preferences.getString("rechargeType", null));
        result.findViewById(R.id.btnOk).performClick();
        // OK on the success dialog closes the payment screen and both screens under it.
        assertTrue(pay.isFinishing() && add.isFinishing() && screen.isFinishing());
        assertEquals("ADDED", text(row(packsAndDeals().recyclerView, 1), R.id.txt_pack_info));

        // Buying an active plan again is refused with a toast, and nothing new is started.
        AddPack again = Robolectric.buildActivity(AddPack.class, opened).setup().get();
        again.findViewById(R.id.btn_add_pack_sumbit).performClick();
        Host.until("refusal", () -> "This plan is already active on your account".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void addPackShowsTheServersInfoAndAnUnpaidCardBuysNothing() {
        Host.registered("44", "7700900126");
        savedCard();
        PacksAndDeals screen = packsAndDeals();
        screen.findViewById(R.id.linear_deals).performClick();
        assertEquals("ADDED", text(row(screen.recyclerView, 0), R.id.txt_pack_info));
        screen.findViewById(R.id.linear_packs).performClick();
        row(screen.recyclerView, 0).performClick();
        AddPack add = Host.open(AddPack.class);
        add.findViewById(R.id.btn_add_pack_sumbit).performClick();
        // The info dialog is told apart from others by its closeTxt view.
        Host.until("info", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.closeTxt) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(text(info, R.id.txtMessage).startsWith("You have another active plan"));
        info.findViewById(R.id.btnOk).performClick();
        // Billing still declines here, so the saved card's payment fails and no recharge type is
        // stored.
        Dialog result = payWithSavedCard(Host.open(PaymentOptions.class));
        assertEquals(add.getString(R.string.failed), text(result, R.id.txtHeading));
        assertTrue(text(result, R.id.txtMessage).startsWith("Payment declined"));
        assertNull(new PreferenceStore(Host.app()).preferences.getString("rechargeType", null));
    }

    @Test
    public void myPlansListsPlansTogglesAutoRenewAndUnsubscribesOne() {
        Host.registered("44", "7700900124");
        RecyclerView plans = myPlans();
        assertEquals(3, plans.getAdapter().getItemCount());
        // Row 1 is an active pack and row 2 an expired plan.
        View pack = row(plans, 1), expired = row(plans, 2);
        assertEquals("India Talk 300", text(pack, R.id.txtName));
        assertEquals("Package", text(pack, R.id.txtType));
        assertEquals("5.00 " + Host.app().getString(R.string.credits_min), text(pack, R.id.txtAmount));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The expiry date is written in GMT, 20 days ahead; 86400000 ms is one day.
        assertTrue(text(pack, R.id.txtExpiry).endsWith(": " + day.format(new Date(System.currentTimeMillis() + 20 * 86400000L))));
        assertEquals(Host.app().getString(R.string.expired), text(expired, R.id.txtExpiry));
        assertEquals(R.drawable.europe, shadowOf(((ImageView) expired.findViewById(R.id.imgflag)).getDrawable()).getCreatedFromResId());

        confirm(plans, 1, R.id.switchBtnRenew);
        assertFalse(((SwitchButton) row(plans, 1).findViewById(R.id.switchBtnRenew)).isChecked());
        // A freshly opened list shows auto-renew still off, so the change was saved and not only
        // drawn.
        assertFalse(((SwitchButton) row(myPlans(), 1).findViewById(R.id.switchBtnRenew)).isChecked());

        RecyclerView again = myPlans();
        confirm(again, 1, R.id.switchBtnSubscribe);
        // Unsubscribing keeps the plan in the list and shows it as expired, while row 0 stays
        // active.
        assertEquals(3, again.getAdapter().getItemCount());
        assertEquals(Host.app().getString(R.string.expired), text(row(again, 1), R.id.txtExpiry));
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.layForActive).getVisibility());
        assertEquals(Host.app().getString(R.string.expired), text(row(myPlans(), 1), R.id.txtExpiry));
    }

    @Test
    public void aFailedPlanListOrPlanChangeClosesTheSpinnerAndShowsTheNetworkError() {
        Host.registered("44", "7700900124");
        // Only the next call to this endpoint fails; later calls are answered normally.
        Host.server.answerNext("fetchMyPlanHistory", 500, "Internal Server Error");
        Robolectric.buildActivity(MyPlans.class, new Intent(Host.app(), MyPlans.class)).setup();
        networkError();
        RecyclerView plans = myPlans();
        Host.server.answerNext("changeAutoDebit", 500, "Internal Server Error");
        row(plans, 0).findViewById(R.id.switchBtnRenew).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        networkError();
        // An HTTP 200 whose status is "failed" must show the same network error.
        Host.server.answerNext("deactivatePlan", 200, "{\"status\":\"failed\"}");
        row(plans, 0).findViewById(R.id.switchBtnSubscribe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        networkError();
    }

    /** Waits for the network error dialog, checks that no spinner is left showing and closes it. */
    private static void networkError() {
        // The network error dialog is recognised by its ok_butn, and a load_image view marks the
        // spinner.
        Host.until("network error", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok_butn) != null);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.load_image) != null);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_butn).performClick();
    }

    private static CountryDetails details(String search, String name) {
        CountryList list = Robolectric.buildActivity(CountryList.class).setup().get();
        Host.until("countries", () -> list.countryRecycler.getAdapter() != null);
        CountryList.searchEdit.setText(search);
        row(list.countryRecycler, R.id.country_name, name).performClick();
        return Host.open(CountryDetails.class);
    }

    private static PacksAndDeals packsAndDeals() {
        PacksAndDeals screen = Robolectric.buildActivity(PacksAndDeals.class, new Intent(Host.app(), PacksAndDeals.class)).setup().get();
        Host.until("packs", () -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    private static RecyclerView myPlans() {
        MyPlans screen = Robolectric.buildActivity(MyPlans.class, new Intent(Host.app(), MyPlans.class)).setup().get();
        Host.until("plans", () -> screen.plansRecyclerView.getAdapter() != null);
        return screen.plansRecyclerView;
    }

    private static void savedCard() {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("CardDetailsSaveInApp", "true")
                .putString("CardDetailsSaveInStripe", "true").putString("CardNumber", "4242424242424242").putString("CardEmail", "a@example.com").commit();
    }

    private static Dialog payWithSavedCard(PaymentOptions pay) {
        pay.findViewById(R.id.layout_cards).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();
        // The result is the first dialog after the confirmation that is not the spinner.
        Host.until("payment", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.load_image) == null);
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(RecyclerView plans, int position, int toggle) {
        RecyclerView.Adapter shown = plans.getAdapter();
        row(plans, position).findViewById(toggle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // A saved change replaces the adapter, so a new adapter instance marks completion.
        Host.until("plan change", () -> plans.getAdapter() != shown);
    }

    private static View row(RecyclerView rv, int position) {
        // Nothing lays out views in these tests, so measure and lay out by hand; 4000 px of height
        // binds every row, and an unbound position would give a null holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text.equals(text(row, id))) {
                return row;
            }
        }
        // Fails the test with the missing row's text.
        throw new AssertionError("no row " + text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
