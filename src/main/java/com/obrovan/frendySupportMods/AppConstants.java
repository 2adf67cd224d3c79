/*
 * Global mutable state shared across the app: path fragments for the web services, status flags
 * and counters, and references to live views. Every field is static and non-final, so any class
 * can read or reassign it at any time, and the value stays until the process ends or someone
 * overwrites it.
 */
package com.obrovan.frendySupportMods;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.model.CachedItem;

import java.util.ArrayList;
import java.util.List;

public final class AppConstants {
    /**
     * Each path starts with "/" and ends with "?", so it is joined directly after a host with no
     * separator and followed directly by query parameters.
     */
    public static String countryCodePath = "/getCountryCode.php?";
    public static String sendSmsPath = "/sendSMS.php?";
    public static String serviceCodePath = "/serviceCode_v2.php?";
    public static String stripePath = "/frendyStripe.php?";
    public static String creditValuesPath = "/creditValues.json?";
    public static String promoSignUpPath = "/flexibeta/webServices/promoSignUp.json?";
    public static String rechargeVoucherPath = "/rechargeVoucher.php?";
    public static String rechargeHistoryPath = "/rechargeHistory.php?";
    public static String subscriberInfoPath = "/subscriberInfo.php?";
    public static String transferPath = "/frendyTransfer.php?";

    /**
     * Empty string marks these as unset, except portingMode, which starts as null, so checks on
     * these fields must handle both forms.
     */
    public static String connectionType = "";
    public static String pendingCode = "";
    public static boolean isReady = false;

    public static String pendingValue = "";
    public static String portingMode = null;
    public static String portingFromNumber = "";
    public static List<CachedItem> cachedItems = new ArrayList<>();

    /**
     * Boxed Booleans: using one in a condition unboxes it, so none of them may be set to null.
     */
    public static Boolean isBusy = false;
    public static Boolean isVerified = false;
    public static Boolean settingsPanelOpen = false;
    public static Boolean isEnabled = true;

    public static int retryCount = 0;
    public static int attemptCount = 0;
    public static int defaultSelection = 1;

    /**
     * References to views of one screen, assigned from outside. They are null until set, and while
     * set they keep the views and their context from being released.
     */
    public static ImageView searchIcon;
    public static TextView headerText, creditValueText;
    public static SlidePanelHandler slidePanel;
    public  static View overlayView ;
    public static EditText phoneInput, otpInput, messageInput;
    public static RelativeLayout rootLayout;
    public static LinearLayout contentLayout;
    public static LinearLayout bottomLayout;
    public static FloatingActionButton fab;


    /**
     * Joining the raw-content base with either of the two paths below gives the full address of a
     * remote domain file.
     */
    public static String rawContentBase = "https://raw.githubusercontent.com/";
    public static String domainConfigPath = "sample-vendor/getBaseUrl/master/getDomainBase.json";
    public static String domainRestorePath = "sample-vendor/getBaseUrl/master/getDomainRestore.json";
    /**
     * Prefixes to put in front of a bare host name before the paths above are appended.
     */
    public static String httpPrefix = "http://";
    public static String httpsPrefix = "https://";
    /**
     * Already carries its scheme and port, so it needs neither prefix.
     */
    public static String fallbackServer = "http://203.0.113.18:81";
    /**
     * Spelled "WebServices" with a capital W, unlike packsAndDealsPath below; the two strings
     * differ and a case-sensitive server treats them as different paths.
     */
    public static String legacyPacksAndDealsPath = "/flexibeta/WebServices/fetchPacksAndDeals.json?";

    /**
     * These all sit under the same service directory and end in ".json?".
     */
    public static String fetchMyPlanHistoryPath = "/flexibeta/webServices/fetchMyPlanHistory.json?";
    public static String packsAndDealsPath = "/flexibeta/webServices/fetchPacksAndDeals.json?";
    public static String fetchAllPacksAndDealsPath = "/flexibeta/webServices/fetchAllPacksAndDeals.json?";
    public static String packsByCountryPath = "/flexibeta/webServices/fetchPacksAndDealsByCountry.json?";
    public static String changeAutoDebitPath = "/flexibeta/webServices/changeAutoDebit.json?";
    public static String deactivatePlanPath = "/flexibeta/webServices/deactivatePlan.json?";
    public static String checkPlanActivationPath = "/flexibeta/webServices/checkPlanActivation.json?";
    public static String rechargePackPath = "/flexibeta/webServices/rechargePackAndDeal.json?";
    public static String accountRatesPath = "/flexibeta/webServices/getAccountRates.json?";
    public static String didCountryListPath = "/flexibeta/webServices/getDidCountryList.json?";
    public static String generateNumbersPath = "/flexibeta/webServices/generateNumbers.json?";
    public static String didSubscriptionListPath = "/flexibeta/webServices/didSubscriptionList.json?";
    public static String didUnsubscribePath = "/flexibeta/webServices/didUnSubscribe.json?";
    public static String purchaseDidCheckPath = "/flexibeta/webServices/purchaseDidCheck.json?";
    public static String purchaseDidPath = "/flexibeta/webServices/purchaseDid.json?";
    public static String didRenewalPath = "/flexibeta/webServices/didRenewal.json?";
    public static String callInfoPath = "/flexibeta/webServices/getCallInfo.json?";
}
