package com.obrovan;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;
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

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String NUMBER = "7700900123", MOBILE = "44" + NUMBER;
    private StubServer server;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        server = Host.server();
        Host.noContacts();
        Robolectric.buildService(frendyLibService.class).create().destroy();
        AppConstants.lastError = null;
        PhoneVerifier.apiKey = "";
        prefs = new PreferenceStore(Host.app());
    }

    @Test
    public void newUserLaunchReadsTheConfigAsksPermissionsAndOpensTheNumberScreenWithTheSimNumber() {
        PhoneNumber_2 screen = launchNewUser("gb", "+" + MOBILE);
        assertEquals(server.host(), prefs.getGae());
        assertTrue(frendyLibService.isRunning());
        assertEquals("+44", text(screen, R.id.countryCode));
        assertEquals("770 090 0123", text(screen, R.id.enter_phone_number_et));
    }

    @Test
    public void simOfACountryMissingFromTheTableOpensAnEmptyNumberScreen() {
        assertEquals("", text(launchNewUser("xk", "+38344123456"), R.id.enter_phone_number_et));
    }

    @Test
    public void pastedNationalNumberLosesOnlyItsLeadingZero() {
        PhoneNumber_2 screen = launchNewUser("de", "");
        assertEquals("+49", text(screen, R.id.countryCode));
        codeScreen(screen, "030 12345078");
        assertEquals("3012345078", text(screen, R.id.enter_phone_number_et).replace(" ", ""));
        assertTrue(server.requests().toString().contains("mobileNumber=493012345078&"));
    }

    @Test
    public void simNumberNeedsTheTermsBoxAndRegistersWithoutACode() {
        PhoneNumber_2 screen = numberScreen(NUMBER);
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        assertEquals("Please accept the terms and condition",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
        screen.findViewById(R.id.txt_term_condition).performClick();
        assertEquals(TermsService.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(true);
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        Host.open(Home_4.class);
        assertTrue(server.requests().contains("/sendSMS.php?mobileNumber=" + MOBILE + "&requestType=verify&smsOTP=AutoMobile"));
        assertEquals(server.accountIdOf(MOBILE), prefs.getAccountNo());
    }

    @Test
    public void rightSmsCodeStoresTheAccountMakesTheSipAccountAndOpensHome() {
        codeScreen(NUMBER);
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
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_resendotp).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_misscall).performClick();
        Host.until("the missed-call request", () -> !PhoneVerifier.apiKey.isEmpty());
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
        AppConstants.lastError = "Porting";
        codeScreen("7700900456");
        String code = server.lastCode("447700900456");
        Host.sms("447700900999", "Your code is " + code);
        Host.open(Home_4.class);
        assertTrue(server.requests().contains("/sendSMS.php?fromMobileNumber=" + MOBILE
                + "&mobileNumber=447700900456&requestType=portingVerify&smsOTP=" + code));
        assertEquals(account, server.accountIdOf("447700900456"));
        assertEquals(account, prefs.getAccountNo());
        assertSipAccount("447700900456");
    }

    @Test
    public void sipAccountMadeAtRegistrationCallsOutAfterExitAndANewLaunch() {
        codeScreen(launchNewUser("gb", ""), NUMBER);
        Host.sms("447700900999", "Your code is " + server.lastCode(MOBILE));
        Home_4 home = Host.open(Home_4.class);
        home.onBackPressed();
        HomeTest.dialog("Exit").findViewById(R.id.btnOk).performClick();
        Host.stopServices();
        assertFalse(CoreManager.isRunning());
        Robolectric.buildActivity(Launcher_1.class).setup();
        home = Host.open(Home_4.class);
        HomeTest.dial(home, "+4930123456");
        home.findViewById(R.id.imgCallButton).performClick();
        Host.until("the call", () -> CoreManager.getCore().getCurrentCall() != null);
        assertEquals("sip:+4930123456@sip.local", CoreManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
        HomeTest.callScreen(home, "+4930123456", null);
    }

    private PhoneNumber_2 launchNewUser(String simCountry, String simNumber) {
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setLine1Number(simNumber);
        Launcher_1 launcher = Robolectric.buildActivity(Launcher_1.class).setup().get();
        Host.until("the remote config", () -> prefs.getGae() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butn).performClick();
        Host.grantRequested(launcher);
        return Host.open(PhoneNumber_2.class);
    }

    /** The number screen as the launcher leaves it for a UK SIM: config read, SIP service up. */
    private PhoneNumber_2 numberScreen(String simNumber) {
        prefs.setGae(server.host());
        if (!frendyLibService.isRunning()) {
            Robolectric.buildService(frendyLibService.class).create();
        }
        AppConstants.defaultSelection = 44;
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
