package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.obrovan.frendyDID.AddVirtualNumber;
import com.obrovan.frendyDID.DidActivator;
import com.obrovan.frendyDID.DidSessionHolder;
import com.obrovan.frendyDID.SubscriptionNumberLoader;
import com.obrovan.frendyDID.VirtualNumberActivity;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SwitchButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Virtual number tests: listing, buying, renewing, default choice, unsubscribing and failure
 * paths.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualNumberTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // Billing refuses by default. Tests turn it on after checking the refusal.
        server.setBillingPays(false);
        Robolectric.buildService(frendyLibService.class).create().destroy();
        Robolectric.buildService(frendyLibService.class, new Intent(Intent.ACTION_MAIN)).create().startCommand(0, 1);
        // These static instances survive between tests, so they are cleared before each one.
        VirtualNumberActivity.instance = null;
        AddVirtualNumber.instance = null;
    }

    @Test
    public void withoutANumberTheScreenOffersTheCountries() {
        Host.registered("1", "5555550201");
        VirtualNumberActivity screen = Robolectric.buildActivity(VirtualNumberActivity.class).setup().get();
        Host.until("the starting rate", () -> screen.findViewById(R.id.txt_rate) != null && text(screen, R.id.txt_rate).equals("starting from 3.00$ /month"));
        screen.findViewById(R.id.image_add_number).performClick();
        RecyclerView countries = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        Host.pump(100);
        // Two countries are listed. The second row carries id "2" and rate "4.00" into the next
        // screen.
        assertEquals(2, countries.getChildCount());
        tap(countries.getChildAt(1));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AddVirtualNumber.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("country_id"));
        assertEquals("4.00", next.getStringExtra("rate"));
    }

    @Test
    public void buyingANumberMakesItsSipAccount() {
        Host.registered("1", "5555550202");
        Intent start = new Intent(Host.app(), AddVirtualNumber.class).putExtra("rate", "3.00").putExtra("country_name", "United States").putExtra("country_id", "1");
        AddVirtualNumber add = Robolectric.buildActivity(AddVirtualNumber.class, start).setup().get();
        WheelPicker wheel = (WheelPicker) add.findViewById(R.id.wheelid);
        Host.until("the free numbers", () -> wheel.getData().size() > 1);
        assertEquals("+ 12025550101", wheel.getData().get(0));
        // Stored card details let the card option pay without card entry.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("CardDetailsSaveInApp", "true")
                .putString("CardDetailsSaveInStripe", "true").putString("CardNumber", "4242424242424242").apply();
        add.findViewById(R.id.btnAdd).performClick();
        PaymentOptions pay = Host.open(PaymentOptions.class);
        assertEquals("301", pay.getIntent().getStringExtra("DIDNumberID"));

        pay.findViewById(R.id.layout_cards).performClick();
        ok();
        // A refused payment must not create the number's SIP account.
        Host.until("the refusal", () -> "Failed".equals(heading()));
        assertNull(account("12025550101"));

        server.setBillingPays(true);
        pay.findViewById(R.id.layout_cards).performClick();
        ok();
        Host.until("the number's SIP account", () -> account("12025550101") != null);
        assertEquals("Success", heading());
        ok();
        // OK on the success dialog closes both the payment and the number screens.
        assertTrue(pay.isFinishing() && add.isFinishing());
    }

    @Test
    public void aNumberIsRenewedMadeDefaultAndUnsubscribed() throws Exception {
        Host.registered("1", "5555550100");
        PreferenceStore prefs = new PreferenceStore(Host.app());
        prefs.setDisplayNumber("15555550100");
        // The user's own account exists first, so after unsubscribing exactly one account must
        // remain.
        AppHelper2.SipAccountBuilder own = new AppHelper2.SipAccountBuilder(CoreManager.getCore());
        own.username = "15555550100";
        own.domain = "sip.local";
        own.proxy = "sip.local:5060";
        own.build();

        VirtualNumberActivity screen = numberScreen();
        assertEquals("+12125550199", text(screen, R.id.phone_number));
        assertEquals("United States", text(screen, R.id.countryName));
        assertEquals("2018-01-05", text(screen, R.id.expiry_date));
        screen.findViewById(R.id.linear_renew).performClick();
        ok();
        Host.until("the refusal", () -> "Failed".equals(heading()));
        server.setBillingPays(true);
        screen.findViewById(R.id.linear_renew).performClick();
        ok();
        Host.until("the number registered", () -> account("12125550199") != null);
        assertTrue(account("12125550199").registerEnabled());
        assertEquals("Success", heading());

        // Two screens on the same number: a does the changes, and b keeps the switch state it
        // loaded.
        VirtualNumberActivity a = numberScreen(), b = numberScreen();
        assertEquals(View.GONE, a.findViewById(R.id.linear_renew).getVisibility());
        SwitchButton shown = (SwitchButton) a.findViewById(R.id.switchBtnDefault);
        shown.performClick();
        ok();
        assertTrue(shown.isChecked());
        assertEquals("12125550199", prefs.getDisplayNumber());
        // The default number becomes both the display number and the core's default account.
        assertEquals("12125550199", CoreManager.getCore().getDefaultProxyConfig().getAddress().getUserName());

        SwitchButton subscribed = (SwitchButton) a.findViewById(R.id.switchBtnSubscribe);
        subscribed.performClick();
        ok();
        Host.until("the unsubscription", () -> !subscribed.isChecked());
        assertNull(account("12125550199"));
        assertEquals(1, CoreManager.getCore().getProxyConfigList().length);

        SwitchButton other = (SwitchButton) b.findViewById(R.id.switchBtnSubscribe);
        // Closing the delete dialog changes nothing. Unsubscribing again from b after a already
        // did closes the dialog but leaves b's switch on.
        b.findViewById(R.id.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTxt).performClick();
        assertTrue(other.isChecked());
        other.performClick();
        ok();
        Host.until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(other.isChecked());
    }

    @Test
    public void offlineTheActivationSpinnerCloses() {
        Host.registered("1", "5555550203");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Offline, the activation spinner must close instead of waiting for an answer.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new DidActivator().registerDid(activity, "", true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aServerErrorTakesEachRequestsFailurePath() {
        Host.registered("1", "5555550204");
        server.answerNext("didSubscriptionList", 500, "Internal Server Error");
        VirtualNumberActivity screen = Robolectric.buildActivity(VirtualNumberActivity.class).setup().get();
        Host.until("the screen without a number", () -> screen.findViewById(R.id.image_add_number) != null);
        server.answerNext("generateNumbers", 500, "Internal Server Error");
        Intent start = new Intent(Host.app(), AddVirtualNumber.class).putExtra("rate", "3.00").putExtra("country_name", "United States").putExtra("country_id", "1");
        WheelPicker wheel = (WheelPicker) Robolectric.buildActivity(AddVirtualNumber.class, start).setup().get().findViewById(R.id.wheelid);
        // A failed fetch leaves the picker with one empty entry.
        Host.until("the empty picker", () -> wheel.getData().equals(Collections.singletonList("")));
        server.answerNext("didRenewal", 500, "Internal Server Error");
        new DidSessionHolder(screen).renewDidNumber("399");
        spinnerCloses();
        server.answerNext("didUnSubscribe", 500, "Internal Server Error");
        new SubscriptionNumberLoader(screen).loadSubscription("399", "12125550199");
        spinnerCloses();
        server.answerNext("serviceCode", 500, "Internal Server Error");
        new DidActivator().registerDid(screen, "", true);
        spinnerCloses();
    }

    @Test
    public void aNumberWhoseSipAccountCannotBeMadeIsNoSuccess() throws Exception {
        Host.registered("1", "5555550205");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a proxy of "@" the SIP account cannot be built. So neither a success dialog nor the
        // flag may follow.
        String info = new JSONObject().put("did_number", "13125550102").put("did_domain", "sip.local").put("did_proxy", "@").put("did_transport", "udp").toString();
        server.answerNext("serviceCode", 200, new JSONObject().put("status", "true").put("didStatus", "true").put("didInfo", info).toString());
        new DidActivator().registerDid(activity, "", true);
        spinnerCloses();
        assertNull(heading());
        assertFalse(new PreferenceStore(Host.app()).getFlag());
    }

    @Test
    public void anotherNumberStoredAsDefaultLeavesThisNumbersSwitchOff() {
        Host.registered("1", "5555550206");
        Host.buyNumber("4.00", "312");
        Host.until("the number's SIP account", () -> account("441615550112") != null);
        PreferenceStore prefs = new PreferenceStore(Host.app());
        prefs.setDisplayNumber("12025550101");

        SwitchButton shown = (SwitchButton) numberScreen().findViewById(R.id.switchBtnDefault);
        assertFalse(shown.isChecked());
        shown.performClick();
        ok();
        assertTrue(shown.isChecked());
        assertEquals("441615550112", prefs.getDisplayNumber());
    }

    @Test
    public void theListArrivingAfterTheScreenIsLeftShowsOnReturn() {
        Host.registered("1", "5555550207");
        ActivityController<VirtualNumberActivity> screen;
        synchronized (server) { // the stand-in answers once the screen is left
            screen = Robolectric.buildActivity(VirtualNumberActivity.class).setup();
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        // The list thus arrives while the screen is stopped, and the restarted screen must still
        // show it.
        spinnerCloses();
        screen.restart().resume();
        assertNotNull(screen.get().findViewById(R.id.image_add_number));
    }

    /**
     * Takes the latest dialog when called, so it must run after the request has opened its
     * spinner.
     */
    private static void spinnerCloses() {
        Dialog spinner = ShadowDialog.getLatestDialog();
        Host.until("the spinner closed", () -> !spinner.isShowing());
    }

    private static VirtualNumberActivity numberScreen() {
        VirtualNumberActivity screen = Robolectric.buildActivity(VirtualNumberActivity.class).setup().get();
        Host.until("the number", () -> screen.findViewById(R.id.phone_number) != null);
        return screen;
    }

    /**
     * Finds the account by user name. Returns null if none has it.
     */
    private static LinphoneProxyConfig account(String number) {
        for (LinphoneProxyConfig c : CoreManager.getCore().getProxyConfigList())
            if (number.equals(c.getAddress().getUserName())) return c;
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null when there is no dialog or it has no heading.
     */
    private static String heading() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.txtHeading);
        return t == null ? null : t.getText().toString();
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /**
     * A down and an up 50 ms apart at the row's centre, sent to the list so its touch handling
     * sees a tap. A row at y=100 of height 60 is tapped at y=130.
     */
    private static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
