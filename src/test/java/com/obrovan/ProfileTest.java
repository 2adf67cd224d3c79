package com.obrovan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovan.frendyDID.VirtualNumberActivity;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShowsNumberBalanceAndPlansAndItsRowsOpenTheirScreens() throws Exception {
        StubServer server = Host.server();
        Host.registered("44", "7700900123");
        PreferenceStore prefs = new PreferenceStore(Host.app());
        server.setBillingPays(true);
        // Buys pack 102 through the API while billing pays, so the profile has one plan to count.
        try {
            new Retrofit.Builder().baseUrl(server.baseUrl()).build().create(APIService.class)
                    .rechargePackAndDeal(prefs.getAccountNo(), "102", "447700900123", "tok", "0", "44", "1", "", "8.00").execute().body().close();
        } finally {
            // Billing is turned off again even if the purchase throws.
            server.setBillingPays(false);
        }
        // The profile reads its balance from preferences, not from the server.
        prefs.setBalance("12.50");
        final MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("+447700900123", text(profile, R.id.txt_NameTop));
        assertEquals("+447700900123", text(profile, R.id.txt_contact));
        assertEquals("12.50", text(profile, R.id.AmountVal));
        Host.until("plan count", () -> text(profile, R.id.txt_plan).equals("1"));

        assertEquals(AddCredits.class.getName(), started(profile, R.id.linear_goto).getComponent().getClassName());
        // Once plans are known, the same row opens MyPlans instead of AddCredits.
        profile.findViewById(R.id.linear_ActivePlan).performClick();
        assertEquals(MyPlans.class.getName(), started(profile, R.id.linear_goto).getComponent().getClassName());
        assertEquals(VirtualNumberActivity.class.getName(), started(profile, R.id.linear_DOB).getComponent().getClassName());
        // Each of these rows only shows a "not available" dialog that OK closes.
        for (int row : new int[]{R.id.linear_Name, R.id.linear_Email, R.id.linear_Location}) {
            profile.findViewById(row).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("This is not available yet.", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
            dialog.findViewById(R.id.btnOk).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void withNoStoredBalanceAndNoPlansTheProfileShowsZeroAndMyPlansStaysShut() {
        StubServer server = Host.server();
        Host.registered("44", "7700900131");
        final String account = new PreferenceStore(Host.app()).getAccountNo();
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("0", text(profile, R.id.AmountVal));
        // The trailing "&" keeps a longer account number with the same prefix from matching.
        Host.until("plan history", () -> server.requests().stream().anyMatch(r -> r.contains("fetchMyPlanHistory.json?iaccount=" + account + "&")));
        // Lets the plan history answer be applied before the count is read.
        Host.pump(300);
        assertEquals("0", text(profile, R.id.txt_plan));
        profile.findViewById(R.id.linear_ActivePlan).performClick();
        // With no plans, the row opens nothing.
        assertNull(started(profile, R.id.linear_goto));
    }

    @Test
    public void aboutShowsVersionAndItsIconsAndRowsFireTheirIntents() {
        Host.server();
        Host.registered("44", "7700900123");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.INTERNET);
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("1.0 (Build - 1)", text(about, R.id.txtversion));

        // The share text after "text=" varies, so only its first 38 characters are compared.
        assertEquals("https://twitter.com/intent/tweet?text=", popupChoice(about, R.id.img_tw, 0).getData().toString().substring(0, 38));
        assertEquals("https://twitter.com/palvoxapp", popupChoice(about, R.id.img_tw, 1).getData().toString());
        assertEquals("com.facebook.FacebookActivity", popupChoice(about, R.id.img_fb, 0).getComponent().getClassName());
        assertEquals("https://www.facebook.com/palvoxapp", popupChoice(about, R.id.img_fb, 1).getData().toString());

        Intent ig = started(about, R.id.img_ig);
        assertEquals("http://instagram.com/_u/palvoxapp", ig.getData().toString());
        assertEquals("com.instagram.android", ig.getPackage());
        assertEquals("http://palvox.example/", started(about, R.id.img_web).getData().toString());

        // The row starts a chooser, and the mail intent sits in its EXTRA_INTENT.
        Intent mail = started(about, R.id.layout_frendy).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("sales@palvox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("447700900123"));

        Intent terms = started(about, R.id.linear_Serviceid);
        assertEquals(TermsService.class.getName(), terms.getComponent().getClassName());
        // Terms open with id 0 and privacy with id 1.
        assertEquals(0, terms.getIntExtra("id", -1));
        assertEquals(1, started(about, R.id.linear_Privacyid).getIntExtra("id", -1));
    }

    @Test
    public void withoutNetworkEachAboutIconShowsTheNetworkError() {
        Host.server();
        About about = Robolectric.buildActivity(About.class).setup().get();
        // Removing the network after setup makes every icon show the error dialog instead of
        // starting anything.
        shadowOf(about.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int icon : new int[]{R.id.img_tw, R.id.img_fb, R.id.img_ig, R.id.img_web}) {
            assertNull(started(about, icon));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("No connection", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            dialog.findViewById(R.id.ok_butn).performClick();
        }
        // The popup overlay must stay hidden when no popup opened.
        assertEquals(View.GONE, about.findViewById(R.id.layout_popup).getVisibility());
    }

    /** Opens the icon's popup, checks its two choices, picks one and returns the intent it fired. */
    private static Intent popupChoice(About about, int icon, int choice) {
        about.findViewById(icon).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_popup).getVisibility());
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        assertEquals("Share", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Go to...", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(choice).performClick();
        // Choosing an item closes both the popup and its overlay.
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, about.findViewById(R.id.layout_popup).getVisibility());
        return shadowOf(about).getNextStartedActivity();
    }

    private static Intent started(Activity activity, int view) {
        activity.findViewById(view).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
