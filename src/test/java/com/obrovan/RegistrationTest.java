package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.Country;
import com.obrovan.frendySupportMods.CountryCodePicker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.sipsetup.SipProvisioner;
import com.obrovan.verification2.PhoneVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration tests run under Robolectric against the server from Host.server(). Each test starts
 * from the state setUp leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * MOBILE is NUMBER behind country code 44 ("447700900123"). This is the form the server keys
     * codes and account ids by.
     */
    private static final String NUMBER = "7700900123", MOBILE = "44" + NUMBER;
    private StubServer server;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        server = Host.server();
        Host.noContacts();
        Robolectric.buildService(frendyLibService.class).create().destroy();
        // Static fields outlive a test, so they are reset here. Porting mode set by one test would
        // change the request of the next. The missed-call test waits for apiKey to turn non-empty,
        // which needs it empty at the start.
        AppConstants.portingMode = null;
        PhoneVerifier.apiKey = "";
        prefs = new PreferenceStore(Host.app());
    }

    @Test
    public void newUserLaunchReadsTheConfigAsksPermissionsAndOpensTheNumberScreenWithTheSimNumber() {
        // A UK SIM reporting "+447700900123" should give "+44" in the picker and the national part
        // grouped as "770 090 0123".
        PhoneNumber_2 screen = launchNewUser("gb", "+" + MOBILE);
        assertEquals(server.host(), prefs.getGae());
        assertTrue(frendyLibService.isRunning());
        assertEquals("+44", text(screen, R.id.countryCode));
        assertEquals("770 090 0123", text(screen, R.id.enter_phone_number_et));
    }

    @Test
    public void simOfACountryMissingFromTheTableOpensAnEmptyNumberScreen() {
        // With a SIM country the table lacks, the number field stays empty even though the SIM
        // reports a number.
        assertEquals("", text(launchNewUser("xk", "+38344123456"), R.id.enter_phone_number_et));
    }

    @Test
    public void pastedNationalNumberLosesOnlyItsLeadingZero() {
        PhoneNumber_2 screen = launchNewUser("de", "");
        assertEquals("+49", text(screen, R.id.countryCode));
        // A German number typed as "030 12345078" drops only its leading zero, and the inner 0
        // stays. That gives 3012345078 on screen and 49 + 3012345078 in the request.
        codeScreen(screen, "030 12345078");
        assertEquals("3012345078", text(screen, R.id.enter_phone_number_et).replace(" ", ""));
        assertTrue(server.requests().toString().contains("mobileNumber=493012345078&"));
    }

    @Test
    public void simNumberUnderAnotherCountryCodeIsSentACode() {
        // Both ways of submitting, Enter on the field and the submit icon, must reach the code
        // screen. Each runs on a fresh screen.
        for (boolean enterKey : new boolean[]{true, false}) {
            PhoneNumber_2 screen = numberScreen(NUMBER);
            ((CountryCodePicker) screen.findViewById(R.id.countryCode)).setSelectedCountry(new Country("France", "FR", "33"));
            ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(true);
            if (enterKey) {
                screen.findViewById(R.id.enter_phone_number_et).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            } else {
                screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
            }
            Host.open(VerifyPhoneNumber_3.class);
        }
        // The SIM number under France is sent with 33, not 44, and asks for a code (generate)
        // instead of the no-code verify path.
        assertTrue(server.requests().toString().contains("mobileNumber=33" + NUMBER + "&requestType=generate&"));
        assertNull(prefs.getAccountNo());
    }

    @Test
    public void serverErrorsWhileRegisteringShowTheNetworkError() {
        PhoneNumber_2 screen = numberScreen(NUMBER);
        ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(true);
        // Each row holds the number to type and the request answered with 500. Only the matching
        // request fails, so the SIM number passes verify before serviceCode_v2 fails.
        String[][] steps = {{"7700900456", "requestType=generate"}, {NUMBER, "smsOTP=AutoMobile"}, {NUMBER, "serviceCode_v2"}};
        for (String[] step : steps) {
            ((EditText) screen.findViewById(R.id.enter_phone_number_et)).setText(step[0]);
            server.answerNext(step[1], 500, "Internal Server Error");
            screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
            // The wait also requires the OK button, because a progress dialog without one may be
            // the latest dialog first.
            Host.until("the network error after " + step[1], () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok_butn) != null);
            assertEquals("No connection", text(ShadowDialog.getLatestDialog(), R.id.title));
            // Closing the error dialog lets the next row start from the plain number screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_butn).performClick();
        }
        // None of the three failures may start another screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void codeTypedWithoutANetworkCanBeTypedAgain() {
        codeScreen(NUMBER);
        String code = server.lastCode(MOBILE);
        ConnectivityManager network = Host.app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device offline. The old info is kept so the same network
        // can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        VerifyPhoneNumber_3.otpEditText.setText(code);
        assertEquals("No connection", text(ShadowDialog.getLatestDialog(), R.id.title));
        assertTrue(VerifyPhoneNumber_3.otpEditText.isEnabled());
        shadowOf(network).setActiveNetworkInfo(online);
        // The same code is typed again and must still be accepted after the offline attempt.
        VerifyPhoneNumber_3.otpEditText.setText(code);
        Host.open(Home_4.class);
        assertEquals(server.accountIdOf(MOBILE), prefs.getAccountNo());
    }

    @Test
    public void sipSetUpStartedFromAnotherScreenOpensHomeAndClosesThatScreen() {
        Host.registered("44", NUMBER);
        prefs.setMobileVerifyType("otp");
        Robolectric.buildService(frendyLibService.class).create();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from an unrelated screen, provisioning must finish that screen and start Home
        // from it.
        new SipProvisioner(other).fetchSettings();
        Host.until("the screen to close", other::isFinishing);
        assertEquals(Home_4.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertSipAccount(MOBILE);
    }

    @Test
    public void serverErrorsOnHomeCodesShowTryAgain() {
        Host.registered("44", NUMBER);
        Robolectric.buildActivity(Launcher_1.class).setup();
        Host.open(Home_4.class);
        // Each row holds the input and the request answered with 500. Inputs starting with "*" are
        // dialled; the rest go through the voucher dialog of settings row 8.
        String[][] steps = {{"*999#", "getDomainBase"}, {"*777*11112222#", "rechargeVoucher"}, {"WELCOME2", "promoSignUp"}};
        for (String[] step : steps) {
            Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
            // The count is taken first so the wait needs a new toast, not one left from an earlier
            // row.
            int toasts = ShadowToast.shownToastCount();
            server.answerNext(step[1], 500, "Internal Server Error");
            if (step[0].startsWith("*")) {
                HomeTest.dial(home, step[0]);
                home.findViewById(R.id.imgCallButton).performClick();
            } else {
                HomeTest.tap(home.findViewById(R.id.recycler_view_setting), 8);
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtVoucherCode)).setText(step[0]);
                ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            }
            Host.until("the toast after " + step[1], () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Please try again", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
            // After the error, neither the spinner nor the voucher dialog may stay open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void simNumberNeedsTheTermsBoxAndRegistersWithoutACode() {
        PhoneNumber_2 screen = numberScreen(NUMBER);
        // Without the terms box ticked, submitting only shows the toast.
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        assertEquals("Please accept the terms and condition",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
        screen.findViewById(R.id.txt_term_condition).performClick();
        assertEquals(TermsService.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(true);
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        Host.open(Home_4.class);
        // The typed number equals the SIM number, so it is verified without a code
        // (smsOTP=AutoMobile).
        assertTrue(server.requests().contains("/sendSMS.php?mobileNumber=" + MOBILE + "&requestType=verify&smsOTP=AutoMobile"));
        assertEquals(server.accountIdOf(MOBILE), prefs.getAccountNo());
    }

    @Test
    public void rightSmsCodeStoresTheAccountMakesTheSipAccountAndOpensHome() {
        codeScreen(NUMBER);
        // The SMS comes from another number, and the code sits inside the text with a trailing
        // period.
        Host.sms("447700900999", "Your code is " + server.lastCode(MOBILE) + ".");
        assertFalse(Host.open(Home_4.class).isFinishing());
        assertEquals(server.accountIdOf(MOBILE), prefs.getAccountNo());
        assertEquals(MOBILE, prefs.getUsername());
        assertEquals("44", prefs.getCountryCode());
        assertSipAccount(MOBILE);
    }

    @Test
    public void wrongCodeIsRefusedAndTheFieldCleared() {
        codeScreen(NUMBER);
        String code = server.lastCode(MOBILE);
        // Keeps the first five characters and replaces the sixth with the next digit mod 10, so
        // 123459 becomes 123450.
        VerifyPhoneNumber_3.otpEditText.setText(code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        Host.until("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Verification Failed", text(ShadowDialog.getLatestDialog(), R.id.txtHeading));
        assertEquals("", VerifyPhoneNumber_3.otpEditText.getText().toString());
        assertTrue(VerifyPhoneNumber_3.otpEditText.isEnabled());
        assertNull(prefs.getAccountNo());
    }

    @Test
    public void missedCallAfterAnAnsweredCallRegisters() {
        VerifyPhoneNumber_3 screen = codeScreen(NUMBER);
        // Each 61-second idle lets the screen's timers run out before the next button is pressed.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_resendotp).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_misscall).performClick();
        // apiKey is filled once the missed-call request is answered. setUp empties it.
        Host.until("the missed-call request", () -> !PhoneVerifier.apiKey.isEmpty());
        // An answered call from another number comes first and must not count. Only the unanswered
        // ring from the number the server gave registers.
        Host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "441632960000");
        Host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, server.lastMissedCallFrom(MOBILE));
        Host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Host.open(Home_4.class);
        assertTrue(server.requests().contains("/sendSMS.php?mobileNumber=" + MOBILE + "&requestType=resend"));
        assertEquals(server.accountIdOf(MOBILE), prefs.getAccountNo());
    }

    @Test
    public void registeredUserLaunchesToHomeOnceTheSipServiceIsUp() {
        Host.registered("44", NUMBER);
        Robolectric.buildActivity(Launcher_1.class).setup();
        // Within these pumps no screen is started yet. Home has to follow once the SIP service is
        // up.
        Host.pump(200);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(Host.open(Home_4.class).isFinishing());
    }

    @Test
    public void portingMovesTheAccountAndTheSipAccountToTheNewNumber() {
        codeScreen(NUMBER);
        Host.sms("447700900999", "Your code is " + server.lastCode(MOBILE));
        Host.open(Home_4.class);
        String account = prefs.getAccountNo();
        // In porting mode the second number is verified with fromMobileNumber set to the first.
        AppConstants.portingMode = "Porting";
        codeScreen("7700900456");
        String code = server.lastCode("447700900456");
        Host.sms("447700900999", "Your code is " + code);
        Host.open(Home_4.class);
        assertTrue(server.requests().contains("/sendSMS.php?fromMobileNumber=" + MOBILE
                + "&mobileNumber=447700900456&requestType=portingVerify&smsOTP=" + code));
        // The existing account id moves to the new number instead of a new one being made.
        assertEquals(account, server.accountIdOf("447700900456"));
        assertEquals(account, prefs.getAccountNo());
        assertSipAccount("447700900456");
    }

    @Test
    public void sipAccountMadeAtRegistrationCallsOutAfterExitAndANewLaunch() {
        // The full launch path is used so the account comes from registration itself. After exit
        // it must be rebuilt from what was stored.
        codeScreen(launchNewUser("gb", ""), NUMBER);
        Host.sms("447700900999", "Your code is " + server.lastCode(MOBILE));
        Home_4 home = Host.open(Home_4.class);
        home.onBackPressed();
        HomeTest.dialog("Exit").findViewById(R.id.btnOk).performClick();
        // The core has to be down, so the new launch cannot reuse the old one.
        Host.stopServices();
        assertFalse(CoreManager.isRunning());
        Robolectric.buildActivity(Launcher_1.class).setup();
        home = Host.open(Home_4.class);
        HomeTest.dial(home, "+4930123456");
        home.findViewById(R.id.imgCallButton).performClick();
        Host.until("the call", () -> CoreManager.getCore().getCurrentCall() != null);
        // The dialled number goes out as is to the SIP domain sip.local.
        assertEquals("sip:+4930123456@sip.local", CoreManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
        HomeTest.callScreen(home, "+4930123456", null);
    }

    private PhoneNumber_2 launchNewUser(String simCountry, String simNumber) {
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setLine1Number(simNumber);
        Launcher_1 launcher = Robolectric.buildActivity(Launcher_1.class).setup().get();
        // The permission dialog is only used after the remote config is stored.
        Host.until("the remote config", () -> prefs.getGae() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butn).performClick();
        Host.grantRequested(launcher);
        return Host.open(PhoneNumber_2.class);
    }

    /** The number screen as the launcher leaves it for a UK SIM: config read, SIP service up. */
    private PhoneNumber_2 numberScreen(String simNumber) {
        // Sets what the launcher would have set before opening this screen.
        prefs.setGae(server.host());
        if (!frendyLibService.isRunning()) {
            Robolectric.buildService(frendyLibService.class).create();
        }
        AppConstants.defaultSelection = 44;
        // The SIM number travels as the "PhoneNumber" extra. "" means the SIM gave none.
        return Robolectric.buildActivity(PhoneNumber_2.class, new Intent().putExtra("PhoneNumber", simNumber)).setup().get();
    }

    private VerifyPhoneNumber_3 codeScreen(String number) {
        return codeScreen(numberScreen(""), number);
    }

    private VerifyPhoneNumber_3 codeScreen(PhoneNumber_2 screen, String number) {
        ((EditText) screen.findViewById(R.id.enter_phone_number_et)).setText(number);
        ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(true);
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        return Host.open(VerifyPhoneNumber_3.class);
    }

    private static void assertSipAccount(String user) {
        LinphoneProxyConfig[] accounts = CoreManager.getCore().getProxyConfigList();
        // Exactly one account is expected, so a second registration or port must replace, not add.
        assertEquals(1, accounts.length);
        assertEquals(user, accounts[0].getAddress().getUserName());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
