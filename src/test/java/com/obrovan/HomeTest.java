package com.obrovan;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.calllog.CallLogDatabase;
import com.obrovan.frendyDID.VirtualNumberActivity;
import com.obrovan.frendyFragments.ContactsFragment;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of Home_4 and its tabs against StubServer; before each test, ME is registered
 * with a balance of 1.00 and a default SIP account.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Country code 44 plus the number registered in start(); server balances, push tokens,
     * requests and proxy usernames are checked against it.
     */
    static final String ME = "447700900123";
    StubServer server;
    PreferenceStore prefs;
    ServiceController<frendyLibService> core;

    /** Stands in for the device's contacts provider: phone rows of contact id, name and number. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {contact id, name, number}; update edits these arrays in place, so tests
         * read a saved edit straight back from here.
         */
        final List<String[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored: every query returns all rows in insertion
         * order, with a null photo.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI});
            for (String[] r : rows) c.addRow(new Object[]{r[0], r[1], r[2], null});
            return c;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Matches args[0] as contact id and, only when three or more args are given, args[2]
            // as the old number, so one of a contact's several numbers can change alone. Returns 1
            // whether or not a row matched.
            for (String[] r : rows) if (r[0].equals(args[0]) && (args.length < 3 || r[2].equals(args[2]))) r[2] = values.getAsString(Phone.NUMBER);
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Before
    public void start() throws Exception {
        server = Host.server();
        // These lists and adapters are static and outlive a test, so counts like contacts.size()
        // == 4 would see earlier tests' rows without this.
        Launcher_1.callLogs.clear();
        Home_4.contacts.clear();
        ContactsFragment.adapter = null;
        Call_History.adapter = null;
        // A settings panel left open by an earlier test would otherwise carry over.
        AppConstants.settingsPanelOpen = false;
        Host.registered("44", "7700900123");
        // The 1.00 that waitBalance(home, "1.00") expects in several tests.
        server.setBalance(ME, "1.00");
        prefs = new PreferenceStore(Host.app());
        // The service is destroyed again in stop().
        core = Robolectric.buildService(frendyLibService.class, new Intent(Intent.ACTION_MAIN)).create().startCommand(0, 1);
        // SIP settings and account as the provisioning at registration leaves them
        prefs.preferences.edit().putString("domain", "old.local").putString("proxy", "old.local:5060").putString("transport", "udp")
                .putString("stunServer", "").putString("tunnelMode", "disable").putString("tunnelDualMode", "false")
                .putString("tunnelhost", "").putString("tunnelSecHost", "").commit();
        // A default account for ME on old.local; the settings sync is expected to move the domain
        // to sip.local, and the config test expects this account to be kept.
        AppHelper2.SipAccountBuilder b = new AppHelper2.SipAccountBuilder(CoreManager.getCore());
        b.username = ME;
        b.password = "secret";
        b.domain = "old.local";
        b.proxy = "old.local:5060";
        // Chained assignment sets both flags.
        b.enabled = b.defaultAccount = true;
        b.build();
    }

    @After
    public void stop() { core.destroy(); }

    /**
     * Home_4.contacts then holds four entries: these three after a first entry with number "111",
     * as the tests assert.
     */
    static Contacts contacts() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Contacts book = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        book.rows.addAll(Arrays.asList(new String[]{"3", "Alice Wong", "+91 98765 43210"},
                new String[]{"7", "Bob Stone", "+33 1 23 45 67 89"}, new String[]{"9", "Carol Diaz", "+44 20 7946 0001"}));
        return book;
    }

    /**
     * RecyclerView only lays out visible rows, so scroll first, then wait until no adapter update
     * is pending so the view shows current data.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.until("row " + position, () -> !list.hasPendingAdapterUpdates() && list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static void tap(RecyclerView list, int position) {
        View v = row(list, position);
        // Down then up on the list itself, 1 px inside the row, so listeners on the RecyclerView
        // see the tap as well as the row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getX() + 1, v.getY() + 1, 0));
        }
    }

    static Dialog dialog(String heading) {
        // Matching the heading keeps an earlier dialog that is still showing from satisfying the
        // wait.
        Host.until(heading, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && heading.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtHeading)));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Null when the view is missing or not a TextView.
     */
    static String text(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    void waitBalance(Home_4 home, String amount) {
        // Both the label and the stored balance must match, since they may update at different
        // times.
        Host.until("balance " + amount, () -> text(home.getWindow().getDecorView(), R.id.txtCreditValue).equals("Credits: " + amount) && amount.equals(prefs.getBalance()));
    }

    static Intent started(Home_4 home, Class<?> type) {
        // Pops one started activity per call, so calls must follow the order in which the app
        // starts activities.
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent callScreen(Home_4 home, String number, String name) {
        // Lets the call screen start before its intent is read.
        Host.pump(60);
        Intent i = started(home, CallingScreen.class);
        assertEquals(number, i.getStringExtra("PhoneNumberofCalling"));
        assertEquals(name, i.getStringExtra("NameofCalling"));
        return i;
    }

    static void dial(Home_4 home, String keys) {
        for (char k : keys.toCharArray()) {
            // '+' is a long press on zero; any character other than a digit, '+', '*' or '#'
            // throws ArrayIndexOutOfBoundsException.
            int id = k == '+' ? R.id.zero : k == '*' ? R.id.star : k == '#' ? R.id.hash
                    : new int[]{R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine}[k - '0'];
            if (k == '+') home.findViewById(id).performLongClick();
            else home.findViewById(id).performClick();
        }
    }

    @Test
    public void homeShowsTabsAndBalanceSyncsSettingsRegistersTokenAndExits() {
        // Keeps the server's port but spells the host differently, so the wait below can tell the
        // synced value from this one.
        prefs.setGae("localhost:" + server.host().split(":")[1]);
        prefs.setLaunchStatus(true);
        // A refresh flag with a token makes home send "tok-1" to the server.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("FCMRefresh", true).putString("FCMToken", "tok-1").apply();
        ActivityController<Home_4> c = Robolectric.buildActivity(Home_4.class).setup();
        Home_4 home = c.get();
        // Home opens on the middle of its three tabs.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
        waitBalance(home, "1.00");
        Host.until("settings", () -> server.host().equals(prefs.getGae()));
        assertEquals("sip.local", prefs.getDomain());
        assertEquals("sip.local", CoreManager.getCore().getDefaultProxyConfig().getDomain());
        Host.until("token", () -> "tok-1".equals(server.pushToken(ME)));
        // back from a call screen that reached the callee
        prefs.setCallingScreen(true);
        prefs.preferences.edit().putString("callednumber", "+3312345").commit();
        server.setBalance(ME, "0.75");
        c.pause().resume();
        waitBalance(home, "0.75");
        // The number goes into the query with its '+' as given.
        assertTrue(server.requests().toString().contains("getCallInfo.json?accountId=" + prefs.getAccountNo() + "&mobile_number=+3312345"));
        home.findViewById(R.id.txtCreditValue).performClick();
        started(home, AddCredits.class);
        home.onBackPressed();
        dialog("Exit").findViewById(R.id.btnOk).performClick();
        assertTrue(home.isFinishing());
        assertTrue(prefs.preferences.getBoolean("exit", false));
        // Exiting stops the core service.
        assertEquals(frendyLibService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void contactsListSearchCallAndEditANumber() {
        Contacts book = contacts();
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        Host.until("contacts", () -> Home_4.contacts.size() == 4);
        assertEquals("111", Home_4.contacts.get(0).number);
        assertEquals("+91 98765 43210", Home_4.contacts.get(1).number);
        // Filtering rebuilds Home_4.contacts itself, so its first entry is now Bob.
        AppConstants.phoneInput.setText("bo");
        assertEquals(1, ContactsFragment.adapter.getItemCount());
        assertEquals("Bob Stone", Home_4.contacts.get(0).name);
        AppConstants.phoneInput.setText("");
        View alice = row(home.findViewById(R.id.recycler_view), 1);
        alice.findViewById(R.id.layoutCallView).performClick();
        // The call screen gets the number with its spaces removed.
        callScreen(home, "+919876543210", "Alice Wong");
        alice.findViewById(R.id.layoutExpandView).performLongClick();
        assertEquals(View.VISIBLE, alice.findViewById(R.id.contact_list).getVisibility());
        ((EditText) alice.findViewById(R.id.edit_number)).setText("91 98765 40000");
        alice.findViewById(R.id.edit_contact_done).performClick();
        // Typed without '+', the number is saved with one; row 0 is Alice.
        assertEquals("+91 98765 40000", book.rows.get(0)[2]);
        Host.until("reload", () -> "+91 98765 40000".equals(Home_4.contacts.get(1).number));
        // Saving an edit reloads the list without adding an entry.
        assertEquals(4, Home_4.contacts.size());
    }

    @Test
    public void contactsWithoutPermissionOfferTheSettingsButton() {
        // contacts() is not called, so READ_CONTACTS is not granted.
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_contact_Not).getVisibility());
        home.findViewById(R.id.btn_goto_settings).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        assertEquals("package:com.obrovan", i.getDataString());
    }

    @Test
    public void editingOneOfAContactsNumbersKeepsTheOthers() {
        Contacts book = contacts();
        // A second number under Bob's id 7 makes five entries, and update must tell the two apart
        // by old number.
        book.rows.add(new String[]{"7", "Bob Stone", "+33 6 12 34 56 78"});
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        Host.until("contacts", () -> Home_4.contacts.size() == 5);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Row 0 is the "111" entry, so row 2 is Bob's first number.
        View bob = row(list, 2);
        bob.findViewById(R.id.layoutExpandView).performLongClick();
        ((EditText) bob.findViewById(R.id.edit_number)).setText("33 1 23 45 67 00");
        bob.findViewById(R.id.edit_contact_done).performClick();
        assertEquals("+33 1 23 45 67 00", book.rows.get(1)[2]);
        assertEquals("+33 6 12 34 56 78", book.rows.get(3)[2]);
        Host.until("reload", () -> "+33 1 23 45 67 00".equals(Home_4.contacts.get(2).number));
        // Row 4 is Bob's second number, the last row added.
        View other = row(list, 4);
        other.findViewById(R.id.layoutExpandView).performLongClick();
        ((EditText) other.findViewById(R.id.edit_number)).setText("+33 6 00 00 00 00");
        // Enter in the number field saves the same way as the done button.
        other.findViewById(R.id.edit_number).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("+33 1 23 45 67 00", book.rows.get(1)[2]);
        assertEquals("+33 6 00 00 00 00", book.rows.get(3)[2]);
    }

    @Test
    public void contactsTabAnswersItsOwnPermissionRequest() {
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        ContactsFragment tab = (ContactsFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContactsFragment).findFirst().get();
        // The provider and permissions come after the tab was created, so only the permission
        // answer can load the contacts.
        contacts();
        tab.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 200);
        Host.grantRequested(home);
        Host.until("contacts", () -> Home_4.contacts.size() == 4);
    }

    @Test
    public void contactsShowAgainOnARecreatedHomeScreen() {
        contacts();
        ActivityController<Home_4> c = Robolectric.buildActivity(Home_4.class).setup();
        Host.until("contacts", () -> Home_4.contacts.size() == 4);
        // The check below reads the list from the new activity; the old view is gone.
        c.recreate();
        RecyclerView list = c.get().findViewById(R.id.recycler_view);
        Host.until("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void dialerKeysFilterCallRedialVoucherAndUpdateCheck() {
        contacts();
        prefs.setDomainVersionCode("1");
        CallLogDatabase log = new CallLogDatabase(Host.app());
        // This logged call is what the call button redials when the field is empty.
        log.logCall("Bob Stone", "+33 1 23 45 67 89", "01:10", "", String.valueOf(System.currentTimeMillis()), 0);
        log.reloadCallLogs();
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        Host.until("contacts", () -> Home_4.contacts.size() == 4);
        AppConstants.fab.performClick();
        // Lets the dialer open before its views are used.
        Host.pump(700);
        RecyclerView list = home.findViewById(R.id.recycler_view_dialer);
        EditText field = home.findViewById(R.id.edt_dailNumber1);
        View backspace = home.findViewById(R.id.img_dailerBackSpace), call = home.findViewById(R.id.imgCallButton);
        dial(home, "4420");
        assertEquals("4420", field.getText().toString());
        // "4420" matches only Carol's +44 20 number.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carol Diaz", text(row(list, 0), R.id.name));
        backspace.performClick();
        assertEquals("442", field.getText().toString());
        // A long press clears the whole field, and the list shows all four entries again.
        backspace.performLongClick();
        assertEquals("", field.getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        dial(home, "+3312345");
        assertEquals("+3312345", field.getText().toString());
        call.performClick();
        // A dialed number that matches no contact gets a null name.
        callScreen(home, "+3312345", null);
        backspace.performLongClick();
        call.performClick();
        // The empty field was filled from the call log, with spaces removed.
        assertEquals("+33123456789", field.getText().toString());
        backspace.performLongClick();
        dial(home, "*777*11112222#");
        call.performClick();
        dialog("Success").findViewById(R.id.btnOk).performClick();
        // The voucher code raises the balance from 1.00 to 6.00.
        waitBalance(home, "6.00");
        backspace.performLongClick();
        dial(home, "*999#");
        call.performClick();
        // The *999# code answers with this dialog while the stored domain version is "1".
        dialog("No Update");
        backspace.performLongClick();
        dial(home, "4420");
        row(list, 0).findViewById(R.id.phone_img).performClick();
        callScreen(home, "+442079460001", "Carol Diaz");
    }

    @Test
    public void recentsShowCallsLocalTimeMinutesCallsAndHistory() {
        // The three recent calls are one second apart; both Alice calls are grouped into one row.
        long now = System.currentTimeMillis();
        CallLogDatabase log = new CallLogDatabase(Host.app());
        log.logCall("Alice Wong", "+91 98765 43210", "00:30", "", String.valueOf(now - 3000), 0);
        log.logCall("Bob Stone", "+33 1 23 45 67 89", "01:10", "", String.valueOf(now - 2000), 0);
        log.logCall("Alice Wong", "+91 98765 43210", "00:45", "", String.valueOf(now - 1000), 0);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        log.logCall("Carol Hill", "+44 20 7946 0000", "02:00", "", String.valueOf(monthAgo.getTimeInMillis()), 0);
        log.reloadCallLogs();
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        waitBalance(home, "1.00");
        RecyclerView list = home.findViewById(R.id.recycler_view_recent_call);
        View alice = row(list, 0), bob = row(list, 1);
        assertEquals("Alice Wong", text(alice, R.id.contact_name));
        // Two calls to Alice give " (2)", and the time shown is that of the newer one.
        assertEquals(" (2)", text(alice, R.id.txt_count));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(now - 1000)), text(alice, R.id.recent_time));
        assertEquals("India", text(alice, R.id.time_place));
        assertEquals("France", text(bob, R.id.time_place));
        // Older calls show whole days, rounded: 30.5 days would show as "31 Days Ago".
        assertEquals(Math.round((now - monthAgo.getTimeInMillis()) / 86400000d) + " Days Ago", text(row(list, 2), R.id.recent_time));
        SimpleDateFormat paris = new SimpleDateFormat("hh:mm a", Locale.US);
        paris.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        String before = paris.format(new Date());
        bob.findViewById(R.id.resent_history_click).performClick();
        String shown = text(bob, R.id.time_txt);
        // Either minute is accepted, since a minute boundary may pass between the two readings.
        assertTrue(shown, shown.equals(before) || shown.equals(paris.format(new Date())));
        // The minutes are loaded from the server after the row is opened.
        Host.until("minutes", () -> text(bob, R.id.balance_duration).equals("40 min."));
        bob.findViewById(R.id.contact_pic_call).performClick();
        callScreen(home, "+33123456789", "Bob Stone");
        alice.findViewById(R.id.recent_call).performClick();
        callScreen(home, "+919876543210", "Alice Wong");
        alice.findViewById(R.id.history).performClick();
        Intent open = started(home, Call_History.class);
        Call_History history = Robolectric.buildActivity(Call_History.class, open).setup().get();
        Host.until("history", () -> Call_History.adapter != null && Call_History.adapter.getItemCount() == 2);
        row(history.findViewById(R.id.recycler_view_recent_history), 0).findViewById(R.id.recent_call).performClick();
        assertEquals(1, Call_History.adapter.getItemCount());
        assertEquals("Bob Stone", Launcher_1.callLogs.get(0).name);
        assertEquals(1, Launcher_1.callLogs.get(1).count);
        history.findViewById(R.id.layoutCallView).performClick();
        assertTrue(history.isFinishing());
        callScreen(home, "+919876543210", "Alice Wong");
        // Cleared so the wait below sees the second history screen's adapter, not the first one's.
        Call_History.adapter = null;
        Call_History again = Robolectric.buildActivity(Call_History.class, open).setup().get();
        Host.until("loaded", () -> Call_History.adapter != null);
        again.findViewById(R.id.txt_clear_history).performClick();
        // Confirming the clear closes the history screen and leaves two call-log entries, as
        // asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(again.isFinishing());
        assertEquals(2, Launcher_1.callLogs.size());
    }

    @Test
    public void settingsRowsOpenWhatTheyName() {
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.recycler_view_setting);
        // Indexed by settings row; null rows start no activity directly. Rows 1, 7 and 8 are
        // tested elsewhere, and log out is row 13.
        Class<?>[] opens = {MessageCenter.class, null, CountryList.class, PacksAndDeals.class, MyPlans.class, TransferCredits.class,
                PaymentOptions.class, null, null, RechargeHistory.class, VirtualNumberActivity.class, MyProfile.class, About.class};
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] == null) continue;
            tap(rows, i);
            started(home, opens[i]);
        }
        tap(rows, 1);
        assertEquals(View.VISIBLE, AppConstants.contentLayout.getVisibility());
        home.findViewById(R.id.btnCreditCard).performClick();
        started(home, AddCredits.class);
        assertEquals(View.GONE, AppConstants.contentLayout.getVisibility());
    }

    @Test
    public void settingsRedeemPromoCodeAndVoucherThenReloadTheBalance() {
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        waitBalance(home, "1.00");
        RecyclerView rows = home.findViewById(R.id.recycler_view_setting);
        // The same code is redeemed twice: the first time succeeds and the repeat fails, so only
        // one counts, taking 1.00 to 3.00.
        for (String outcome : new String[]{"Success", "Failed"}) {
            tap(rows, 8);
            Dialog promo = ShadowDialog.getLatestDialog();
            ((EditText) promo.findViewById(R.id.edtVoucherCode)).setText("WELCOME2");
            promo.findViewById(R.id.btnOk).performClick();
            dialog(outcome).findViewById(R.id.btnOk).performClick();
        }
        waitBalance(home, "3.00");
        // As above, one voucher counts, taking 3.00 to 13.00.
        for (String outcome : new String[]{"Success", "Failed"}) {
            tap(rows, 1);
            home.findViewById(R.id.btnVoucherCode).performClick();
            Dialog voucher = ShadowDialog.getLatestDialog();
            ((EditText) voucher.findViewById(R.id.edtVoucherCode)).setText("33334444");
            voucher.findViewById(R.id.btnOk).performClick();
            dialog(outcome).findViewById(R.id.btnOk).performClick();
        }
        waitBalance(home, "13.00");
    }

    @Test
    public void settingsPortNumberAndLogOut() {
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.recycler_view_setting);
        // With a pack as recharge type, the port dialog shows only a message and hides OK.
        prefs.setRechargeType("pack");
        tap(rows, 7);
        Dialog port = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.change_number_When_pack_or_deal), text(port.getWindow().getDecorView(), R.id.txtMessage));
        assertEquals(View.GONE, port.findViewById(R.id.btnOk).getVisibility());
        port.findViewById(R.id.closeTxt).performClick();
        prefs.preferences.edit().remove("rechargeType").commit();
        tap(rows, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        started(home, PhoneNumber_2.class);
        assertEquals("Porting", AppConstants.portingMode);
        Host.buyNumber("3.00", "302");
        // The bought number adds a second proxy config beside ME's.
        Host.until("the virtual number's account", () -> CoreManager.getCore().getProxyConfigList().length == 2);
        server.setBillingPays(false);
        tap(rows, 13);
        dialog("Log Out").findViewById(R.id.btnOk).performClick();
        started(home, Launcher_1.class);
        // Log out clears the username, the saved card number and every proxy config, and asks the
        // server to delete the card.
        assertEquals(null, prefs.getUsername());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("CardNumber", null));
        assertEquals(0, CoreManager.getCore().getProxyConfigList().length);
        Host.until("card deleted", () -> server.requests().contains("/frendyStripe.php?mobileNumber=" + ME + "&deleteCard=true"));
    }

    @Test
    public void failedBalanceConfigAndTokenRepliesLeaveHomeWorking() {
        // answerNext applies only to the next request of that name; later ones get normal replies.
        server.answerNext("getBalance", 500, "Internal Server Error");
        ActivityController<Home_4> c = Robolectric.buildActivity(Home_4.class).create();
        Host.until("failed balance", () -> Host.app().getString(R.string.credits_failed).equals(text(c.get().getWindow().getDecorView(), R.id.txtCreditValue)));
        prefs.setLaunchStatus(true);
        server.answerNext("serviceCode", 500, "Internal Server Error");
        // Only requests made after this point count for the wait below.
        int asked = server.requests().size();
        c.start();
        Host.until("config asked", () -> server.requests().subList(asked, server.requests().size()).toString().contains("serviceCode"));
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("FCMRefresh", true).putString("FCMToken", "tok-2").apply();
        server.answerNext("subscriberInfo", 500, "Internal Server Error");
        c.resume();
        Host.until("token sent", () -> server.requests().toString().contains("tok-2"));
        waitBalance(c.get(), "1.00");
        Host.pump(200);
        // A failed config reply leaves launchStatus set, unlike the successful sync in the next
        // test, where it is cleared.
        assertTrue(prefs.preferences.getBoolean("launchStatus", false));
    }

    @Test
    public void configWithoutAVirtualNumberDropsItsAccount() throws Exception {
        // Only ME's account from start() and ME's proxy config are expected to remain.
        Host.registered("44", "7700900141"); // an account that holds no virtual number on the server
        AppHelper2.SipAccountBuilder b = new AppHelper2.SipAccountBuilder(CoreManager.getCore());
        b.username = "447700900999";
        b.password = "secret";
        b.domain = "sip.local";
        b.proxy = "sip.local:5060";
        b.enabled = true;
        b.build();
        prefs.setFlag(true);
        prefs.setLaunchStatus(true);
        Robolectric.buildActivity(Home_4.class).setup();
        Host.until("settings", () -> !prefs.preferences.getBoolean("launchStatus", true));
        assertEquals(1, CoreManager.getCore().getProxyConfigList().length);
        assertEquals(ME, CoreManager.getCore().getProxyConfigList()[0].getAddress().getUserName());
        assertFalse(prefs.getFlag());
    }

    @Test
    public void rateCheckFailuresAskToTryAgain() {
        Intent open = new Intent(Host.app(), CountryDetails.class).putExtra("country_name", "India").putExtra("country_phone_code", "91")
                .putExtra("flagId", R.drawable.ic_frendy);
        CountryDetails details = Robolectric.buildActivity(CountryDetails.class, open).setup().get();
        CountryDetails.numberEdit.setText("9876543210");
        // Both an error status and an empty JSON body must give the retry toast and keep the
        // result view hidden.
        String[][] replies = {{"500", "Internal Server Error"}, {"200", "{}"}};
        for (int i = 0; i < replies.length; i++) {
            server.answerNext("getAccountRates", Integer.parseInt(replies[i][0]), replies[i][1]);
            details.findViewById(R.id.checkRateButn).performClick();
            // Copied into a final local for the lambda; each attempt adds exactly one toast.
            int shown = i + 1;
            Host.until("try again", () -> ShadowToast.shownToastCount() == shown);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please try again"));
            assertEquals(View.GONE, details.findViewById(R.id.viewResponceCheckRate).getVisibility());
        }
    }
}
