package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.contacts.ContactInfo;
import com.obrovan.frendyFragments.PaymentFormFragment;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendyTransfer.WheelView;
import com.obrovan.payment.SavedCardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    /**
     * ME is the account start registers from "44" and "7700900123"; DEMO is a second account that
     * receives transfers.
     */
    static final String ME = "447700900123", DEMO = "15555550100";
    StubServer server;

    @Before
    public void start() {
        server = Host.server();
        AppConstants.cachedItems.clear();
        Home_4.contacts.clear();
        Host.registered("44", "7700900123");
    }

    @After
    public void stop() {
        // Billing declines unless a test turns it on; this restores that for the next test.
        server.setBillingPays(false);
    }

    @Test
    public void addCreditsShowsTheChoicesAndOpensPaymentOptions() {
        AddCredits screen = Robolectric.buildActivity(AddCredits.class).setup().get();
        // The credit choices load in the background; three are expected, the third being 20.
        Host.until("credit choices", () -> AppConstants.cachedItems.size() == 3);
        assertEquals("20", text(screen, R.id.creditAmount3));
        screen.findViewById(R.id.creditAmount2).performClick();
        assertEquals("$10.00", text(screen, R.id.creditpriceMain));
        screen.findViewById(R.id.btnAddCredits).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentOptions.class.getName(), next.getComponent().getClassName());
        assertEquals("10", next.getStringExtra("Credits"));
        assertEquals("$10.00", next.getStringExtra("LocalPrice"));
        assertEquals("Add Credits", next.getStringExtra("PageName"));
    }

    @Test
    public void savedCardBuysCreditsOnlyWhenPaidAndCanBeDeleted() {
        pref("CardDetailsSaveInApp", "true");
        pref("CardDetailsSaveInStripe", "true");
        pref("CardNumber", "4242424242424242");
        PaymentOptions screen = paymentOptions("Add Credits");
        assertEquals("x-4242", text(screen, R.id.txt_visanumber));
        String before = server.balance(ME);
        // With billing not paying, the saved card gives "Failed" and the balance is unchanged.
        confirmSavedCard(screen, "Failed");
        assertEquals(before, server.balance(ME));
        server.setBillingPays(true);
        confirmSavedCard(screen, "Success");
        // money adds whole credits, e.g. "5.00" plus 10 gives "15.00".
        assertEquals(money(before, 10), server.balance(ME));

        screen.findViewById(R.id.layout_addcredit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Host.until("card deleted", () -> heading().equals("Deleted"));
        assertEquals("false", pref("CardDetailsSaveInApp"));
        assertEquals("", pref("CardNumber"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_cards).getVisibility());
    }

    @Test
    public void aCardDeleteTheServerFailsKeepsTheCard() {
        pref("CardDetailsSaveInApp", "true");
        pref("CardDetailsSaveInStripe", "true");
        pref("CardNumber", "4242424242424242");
        PaymentOptions screen = paymentOptions("Add Credits");
        // Counts earlier deleteCard requests so the wait below can expect exactly two more: one
        // from the screen and one from SavedCardManager.
        long asked = server.requests().stream().filter(r -> r.contains("deleteCard")).count();
        // Each failing reply is queued just before the request it is meant for.
        server.answerNext("deleteCard", 500, "Internal Server Error");
        screen.findViewById(R.id.layout_addcredit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        Host.until("delete refused", () -> !spinner.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_cards).getVisibility());

        // Log Out asks for the same delete through SavedCardManager.
        PreferenceStore prefs = new PreferenceStore(Host.app());
        server.answerNext("deleteCard", 500, "Internal Server Error");
        new SavedCardManager(screen, AppConstants.httpsPrefix + prefs.getGae(),
                AppConstants.httpsPrefix + prefs.getApi() + AppConstants.stripePath + "mobileNumber=" + ME + "&deleteCard=true").deleteCard();
        Host.until("second delete", () -> server.requests().stream().filter(r -> r.contains("deleteCard")).count() == asked + 2);
        // Gives the error reply time to be handled before checking that the card number is still
        // stored.
        Host.pump(300);
        assertEquals("4242424242424242", pref("CardNumber"));
    }

    @Test
    public void newCardFormBuysTheCreditsAndSavesTheCard() {
        server.setBillingPays(true);
        String before = server.balance(ME);
        submitCardForm(paymentOptions("Add Credits"), "Success");
        assertEquals(money(before, 10), server.balance(ME));
        assertEquals("true", pref("CardDetailsSaveInStripe"));
        assertEquals("4242424242424242", pref("CardNumber"));
    }

    @Test
    public void paymentSetUpOnlySavesTheCard() {
        String before = server.balance(ME);
        submitCardForm(paymentOptions("PaymentSetUp"), "Success");
        assertEquals(before, server.balance(ME));
        assertEquals("true", pref("CardDetailsSaveInApp"));
    }

    @Test
    public void transferToASearchedUnnamedContactMovesCreditsAndAFailureShowsItsDialog() {
        server.setBalance(ME, "5.00");
        String demo = server.balance(DEMO);
        Home_4.contacts.add(contact("Example Helpdesk", "111"));
        Home_4.contacts.add(contact("Ann", "+44 7700 900001"));
        // A contact whose name is its own number is shown as "Unnamed" once picked.
        Home_4.contacts.add(contact("+1 555 555 0100", "+1 555 555 0100"));
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        // Ann is shown at start, not the first contact in the list.
        assertEquals("Ann", text(screen, R.id.txtTCName));
        screen.findViewById(R.id.LinLayforContactsSelection).performClick();
        TranferCreditsContact picker = (TranferCreditsContact) Host.next();
        picker.findViewById(R.id.country_search_icon).performClick();
        EditText search = picker.findViewById(R.id.edt_searchContact);
        RecyclerView list = picker.findViewById(R.id.tcContactListRV);
        // Typing and clearing the search restores the full list; picking its first row must leave
        // the picker open.
        search.setText("x");
        search.setText("");
        layout(list);
        list.getChildAt(0).findViewById(R.id.main_layout).performClick();
        assertEquals(false, picker.isFinishing());
        search.setText("555");
        layout(list);
        // Only one contact contains "555".
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.main_layout).performClick();
        assertEquals("+1 555 555 0100", new PreferenceStore(picker).getTcNumber());
        assertEquals("Unnamed", text(screen, R.id.txtTCName));

        ((WheelView) screen.findViewById(R.id.wheel_id)).selectIndex(2);
        transfer(screen, "Success");
        assertEquals("2.00", server.balance(ME));
        assertEquals(money(demo, 3), server.balance(DEMO));
        // A failed transfer leaves ME's balance at 2.00.
        transfer(screen, "Failed");
        assertEquals("2.00", server.balance(ME));
    }

    @Test
    public void typedNumberKeepsItsZeroAfterAOneDigitCountryCode() {
        Host.registered("1", "2025550123");
        server.createAccount("12025550100");
        String before = server.balance("12025550100");
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        screen.findViewById(R.id.LinLayForArrow).performClick();
        EditText input = screen.findViewById(R.id.enter_credit);
        input.getText().append("2025550100");
        // The stored country code 1 and a dash precede the typed digits.
        assertEquals("+1-2025550100", input.getText().toString());
        transfer(screen, "Success");
        // With the wheel left alone, one credit is moved.
        assertEquals(money(before, 1), server.balance("12025550100"));
    }

    @Test
    public void rechargeHistoryListsPurchasesAndTransfersOrShowsNoData() throws Exception {
        // A fresh number with no purchases or transfers, so the history starts empty.
        Host.registered("44", "7700900124");
        Activity empty = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        Host.until("no data", () -> empty.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);

        String id = server.accountIdOf("447700900124");
        server.setBillingPays(true);
        // These go straight to the stub server, not through the app: a purchase of 5, then a
        // transfer of 2.
        gateway("/frendyStripe.php?accountId=" + id + "&credits=5&stripeToken=tok_1");
        gateway("/frendyTransfer.php?fromAccount=" + id + "&toNumber=" + DEMO + "&amount=2");
        Activity screen = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_recharge_history);
        Host.until("history", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layout(list);
        TextView spent = list.getChildAt(0).findViewById(R.id.txt_amount), bought = list.getChildAt(1).findViewById(R.id.txt_amount);
        // Newest first: the transfer shows as -2.00 in orange, the purchase as +5.00 in green.
        assertEquals("-2.00", spent.getText().toString());
        assertEquals(Color.parseColor("#ff8200"), spent.getCurrentTextColor());
        assertEquals("+5.00", bought.getText().toString());
        assertEquals(Color.parseColor("#00c93d"), bought.getCurrentTextColor());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_data).getVisibility());
        String time = ((TextView) list.getChildAt(0).findViewById(R.id.txt_time)).getText().toString();
        // Times show as HH:mm:ss followed by GMT, dates as yyyy-MM-dd.
        assertEquals(true, time.matches("\\d\\d:\\d\\d:\\d\\d GMT"));
        assertEquals(true, ((TextView) list.getChildAt(0).findViewById(R.id.txt_date)).getText().toString().trim().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void packCheckAnsweredWithAnErrorStatusOrNoJsonClosesItsLoader() {
        Intent intent = new Intent(Host.app(), AddPack.class).putExtra("pack_name", "Europe Saver").putExtra("local_currency", "$5.00")
                .putExtra("pack_credits", "5").putExtra("pack_region", "Europe").putExtra("pack_note", "").putExtra("pack_id", "2")
                .putExtra("pack_type", "package").putStringArrayListExtra("country_list", new ArrayList<>());
        AddPack add = Robolectric.buildActivity(AddPack.class, intent).setup().get();
        // A 500 status and a 200 whose body is not JSON must each close the loader and open no
        // screen.
        for (String[] reply : new String[][]{{"500", "Internal Server Error"}, {"200", "oops"}}) {
            server.answerNext("checkPlanActivation", Integer.parseInt(reply[0]), reply[1]);
            add.findViewById(R.id.btn_add_pack_sumbit).performClick();
            loaderCloses();
        }
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void transferAnsweredWithAnErrorStatusClosesItsLoaderAndMovesNothing() {
        String before = server.balance(ME);
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        screen.findViewById(R.id.LinLayForArrow).performClick();
        ((EditText) screen.findViewById(R.id.enter_credit)).getText().append("7700900001");
        screen.findViewById(R.id.btnTransferCredits).performClick();
        // The failure is queued while the confirm dialog is up, ahead of the request that OK
        // sends.
        server.answerNext("frendyTransfer", 500, "Internal Server Error");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        loaderCloses();
        assertEquals(before, server.balance(ME));
    }

    @Test
    public void rechargeHistoryAnsweredWithAnErrorStatusClosesTheScreen() {
        server.answerNext("rechargeHistory", 500, "Internal Server Error");
        Activity screen = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        loaderCloses();
        // A failed history load closes the screen and shows a retry toast.
        assertTrue(screen.isFinishing());
        assertEquals("Please try again", toast());
    }

    @Test
    public void balanceAnsweredWithAnErrorStatusShowsUnknownCreditsOrTheNetworkError() {
        ServiceController<frendyLibService> core = Robolectric.buildService(frendyLibService.class, new Intent(Intent.ACTION_MAIN)).create().startCommand(0, 1);
        ActivityController<Home_4> home = Robolectric.buildActivity(Home_4.class).setup();
        // The stored balance must match the server before the next getBalance is made to fail.
        Host.until("balance", () -> server.balance(ME).equals(new PreferenceStore(Host.app()).getBalance()));
        server.answerNext("getBalance", 500, "Internal Server Error");
        home.pause().resume();
        // A failed balance fetch shows "???" instead of a number.
        Host.until("unknown balance", () -> text(home.get(), R.id.txtCreditValue).equals("Credits: ???"));
        // With the calling-screen flag set, the next resume is expected to ask for call info; its
        // failure shows the "No connection" dialog.
        new PreferenceStore(Host.app()).setCallingScreen(true);
        server.answerNext("getCallInfo", 500, "Internal Server Error");
        home.pause().resume();
        Host.until("network error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals("No connection", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // This test started the service itself, so it destroys it too.
        core.destroy();
    }

    @Test
    public void creditPackTappedAfterAFailedLoadChangesNothing() {
        server.answerNext("creditValues", 500, "Internal Server Error");
        AddCredits screen = Robolectric.buildActivity(AddCredits.class).setup().get();
        loaderCloses();
        String price = text(screen, R.id.creditpriceMain);
        screen.findViewById(R.id.creditAmount2).performClick();
        assertEquals(price, text(screen, R.id.creditpriceMain));
    }

    @Test
    public void storedRecipientWithOnlyANumberIsPaidAndOneWithOnlyANameIsRefused() {
        server.setBalance(ME, "5.00");
        // A stored number with no stored name is enough to pay; one credit goes to DEMO.
        new PreferenceStore(Host.app()).preferences.edit().putString("tcNumber", "+" + DEMO).commit();
        String demo = server.balance(DEMO);
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        assertEquals("+" + DEMO, text(screen, R.id.txtTCPhone));
        transfer(screen, "Success");
        assertEquals(money(demo, 1), server.balance(DEMO));

        // A name without a number is refused with the select-contact toast.
        new PreferenceStore(Host.app()).preferences.edit().remove("tcNumber").putString("tcName", "Ann").commit();
        screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        screen.findViewById(R.id.btnTransferCredits).performClick();
        assertEquals("Please select the contact to transfer.", toast());
    }

    @Test
    public void typingOnAfterADroppedZeroKeepsTheNumber() {
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        EditText input = screen.findViewById(R.id.enter_credit);
        // Each digit is inserted at the cursor; the leading 0 is dropped after "+44-" and the rest
        // kept.
        for (char c : "07700".toCharArray()) {
            input.getText().insert(input.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("+44-7700", input.getText().toString());
    }

    @Test
    public void numberWithoutDigitsIsRefusedWhenNoCountryCodeIsStored() {
        // With no stored country code, a lone "+" counts as no number.
        new PreferenceStore(Host.app()).setCountryCode(null);
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        screen.findViewById(R.id.LinLayForArrow).performClick();
        ((EditText) screen.findViewById(R.id.enter_credit)).setText("+");
        screen.findViewById(R.id.btnTransferCredits).performClick();
        assertEquals("Please enter the contact to transfer.", toast());
    }

    @Test
    public void contactWithAnEmptyNameIsListedAndPicked() {
        Home_4.contacts.add(contact("Example Helpdesk", "111"));
        Home_4.contacts.add(contact("Ann", "+44 7700 900001"));
        Home_4.contacts.add(contact("", "+44 7700 900002"));
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        screen.findViewById(R.id.LinLayforContactsSelection).performClick();
        RecyclerView list = Host.next().findViewById(R.id.tcContactListRV);
        layout(list);
        // Row 1 is the contact with an empty name; it is listed with an empty label and can still
        // be picked.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.text_conact_first)).getText().toString());
        list.getChildAt(1).findViewById(R.id.main_layout).performClick();
        assertEquals("+44 7700 900002", text(screen, R.id.txtTCPhone));
    }

    /**
     * The latest dialog must be the loader, known by its load_image view, and it must then close.
     */
    static void loaderCloses() {
        Dialog loader = ShadowDialog.getLatestDialog();
        assertNotNull(loader.findViewById(R.id.load_image));
        Host.until("loader closed", () -> !loader.isShowing());
    }

    static String toast() {
        // Toasts use a custom view, so the text is read from its toastMessage view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    PaymentOptions paymentOptions(String page) {
        Intent intent = new Intent(Host.app(), PaymentOptions.class).putExtra("PageName", page);
        // PaymentSetUp only saves a card, so it gets no Credits or LocalPrice extras.
        if (!page.equals("PaymentSetUp")) {
            intent.putExtra("Credits", "10").putExtra("LocalPrice", "$10.00");
        }
        return Robolectric.buildActivity(PaymentOptions.class, intent).setup().get();
    }

    void confirmSavedCard(PaymentOptions screen, String result) {
        screen.findViewById(R.id.layout_cards).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Host.until(result + " dialog", () -> heading().equals(result));
    }

    void submitCardForm(PaymentOptions screen, String result) {
        screen.findViewById(R.id.layout_addcredit).performClick();
        Activity form = Host.next();
        assertEquals(PaymentActivity.class, form.getClass());
        PaymentFormFragment.cardNumber.setText("4242424242424242");
        PaymentFormFragment.cardEmail.setText("me@example.com");
        // Checking card_save is what makes the card stored after payment.
        form.<android.widget.CheckBox>findViewById(R.id.card_save).setChecked(true);
        form.findViewById(R.id.btn_card_submit).performClick();
        Host.until(result + " dialog", () -> heading().equals(result));
    }

    void transfer(Activity screen, String result) {
        screen.findViewById(R.id.btnTransferCredits).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();
        // Waits for a dialog other than the confirm, so the confirm's own heading cannot match.
        Host.until(result + " dialog", () -> ShadowDialog.getLatestDialog() != confirm && heading().equals(result));
    }

    void gateway(String path) throws Exception {
        String inner = Base64.getEncoder().encodeToString(("https://api" + path).getBytes("UTF-8"));
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/?fdyurl=" + URLEncoder.encode(inner, "UTF-8")).build()).execute().close();
    }

    static void layout(View view) {
        // measure(0, 0) passes an unspecified spec; the fixed 480 by 1600 layout then makes the
        // RecyclerView create its visible rows so getChildAt works.
        view.measure(0, 0);
        view.layout(0, 0, 480, 1600);
    }

    static String heading() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.txtHeading);
        // Empty when there is no dialog, no heading view, or the dialog is hidden, so waits keep
        // polling.
        return t == null || !d.isShowing() ? "" : t.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String money(String amount, int add) {
        // setScale(2) without rounding throws ArithmeticException when rounding would be needed,
        // e.g. for "5.001"; "5.00" plus 3 gives "8.00".
        return new java.math.BigDecimal(amount).add(java.math.BigDecimal.valueOf(add)).setScale(2).toString();
    }

    static String pref(String key) {
        // A missing key reads as an empty string.
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).getString(key, "");
    }

    static void pref(String key, String value) {
        // apply() writes to disk later, but the in-memory value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(key, value).apply();
    }

    static ContactInfo contact(String name, String phone) {
        ContactInfo c = new ContactInfo();
        c.name = name;
        c.number = phone;
        return c;
    }
}
