/*
 * Runs the app's main screen: a tabbed pager for contacts, home and settings, plus a dial overlay.
 * In the overlay, keypad input filters a contacts list, and the call button dials, answers,
 * recalls the last number or runs special codes. onCreate wires the views and keypad, adds a
 * LinphoneCore listener that opens the call or incoming screen on call-state changes, and requests
 * the balance. While the launchStatus preference is set, onStart fetches SIP, tunnel and DID
 * settings into fields that applyServerConfig compares with userPrefs and pushes to the SIP layer.
 * The touch listener, backspace and appendDigit share caret state through AppConstants.retryCount
 * and the "pos" preference.
 */
package com.obrovan;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.obrovan.adapters.DialerContactsAdapter;
import com.obrovan.adapters.TabsPagerAdapter;
import com.obrovan.auth.AuthHandler;
import com.obrovan.balance.BalanceLoader;
import com.obrovan.contacts.ContactInfo;
import com.obrovan.frendyFragments.ContactsFragment;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AccountManager;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;
import com.obrovan.frendyLibs.frendyLibService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.CallLogEntry;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.TalkPreferenceStore;
import com.obrovan.payment2.CardDetailsStore;
import com.obrovan.popup.ActionItem;
import com.obrovan.popup.ActionPopup;
import com.obrovan.sipsetup.UpdateChecker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Home_4 extends FragmentActivity {
    /**
     * The live activity, stored once onCreate has finished its setup and set back to null in
     * onDestroy; getInstance hands it to callers.
     */
    private static Home_4 instance;
    public static boolean callStarted;
    /**
     * True after the keypad's call button is pressed and false after startCall. launchCallScreen
     * uses it to choose between the keypad extras (dialedNumber) and the contact extras (name,
     * number, image). Being static, it is decided by whichever path placed the last call.
     */
    public static boolean outgoingDialed = false;
    /**
     * Keypad text as typed, formatting characters included, saved just before placeCall and sent
     * to the call screen. The number actually dialled has everything but digits and "+" stripped.
     */
    public static String dialedNumber = "";
    /**
     * Cleared 550 ms after the overlay opens; the first scroll toward the top of the list after
     * that only sets it, and later ones hide the number pane.
     */
    public static boolean listScrolled = false;
    public static ArrayList<ContactInfo> contacts = new ArrayList<>();
    private DialerContactsAdapter contactsAdapter;
    Context context;
    LinearLayout dialerNumberLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Fifty density-independent pixels converted to pixels in onCreate; page scrolling subtracts
     * it from the pager width when sliding AppConstants.fab sideways.
     */
    public float fabOffsetPx;
    /**
     * Replaced by a new Handler each time a delayed show or hide is posted; earlier Handlers still
     * run the tasks already posted to them.
     */
    Handler handler;
    private Animation showAnimation, hideAnimation, showSlowAnimation;

    RecyclerView recyclerView;
    ViewPager viewPager;
    FloatingActionButton fab;
    TabLayout tabLayout;
    ImageView backspaceButton, callButton;
    LinearLayout keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyZero, keyStar, keyHash;

    public String searchText = "";

    AppHelper2 sipManager;
    TalkPreferenceStore apiHelper;

    private boolean exitDialogShown = false;

    Dialog dialog;
    PreferenceStore userPrefs;


    String phoneNumber;
    String displayName;
    String imageUrl;

    String didNumber, didDomain, didProxy, didTransport;

    /**
     * Server settings filled from the onStart config reply when its status is "true".
     * applyServerConfig compares each with the stored preference. They stay null until such a
     * reply arrives.
     */
    String domain=null, proxy = null, transport = null,
            mediaEncryption = null, apiDomain = null, tunnelPort =null,
            tunnelHost = null, tunnelMode = null, tunnelDualMode = null,
            tunnelSecHost = null, stunServer = null;
    /**
     * The server's onlineStatus from the config reply, compared with the stored value to choose
     * which push topics to join or leave.
     */
    private String onlineStatus = null;
    /**
     * Starts as "false" and changes only when the config reply carries didStatus.
     * applyServerConfig registers the DID account when it is "true" and clears the DID flag when
     * it is "false".
     */
    String didStatus = "false";

    /**
     * Checked by onResume. When false, the refresh work runs (balance, service start, FCM
     * registration, register refresh); when true, that one resume is skipped and the flag set back
     * to false.
     */
    Boolean resumed = false;
    /**
     * When exactly 1, a back press that reaches the last branch of onBackPressed does nothing:
     * neither the exit dialog nor the default back action.
     */
    public int fragmentCount = 0;

    /**
     * Created in onCreate and added to the core if one exists; onDestroy removes this same object,
     * so it must not be replaced in between.
     */
    private LinphoneCoreListenerBase mListener;


    /**
     * Returns the activity stored at the end of onCreate.
     */
    public static Home_4 getInstance() {
        if (instance == null)
            instance = new Home_4();
        return instance;
    }

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);

        if (!CoreManager.isInitialized()) {
            // Core not ready: go back to the launcher
            finish();
            // getIntent().setClass keeps this activity's action and extras and only changes the
            // target, so whatever started this screen is passed on to Launcher_1. The early return
            // skips all view setup.
            startActivity(getIntent().setClass(this, Launcher_1.class));
            return;
        }

        if (!AccountManager.getInstance().isInitialized()) {
            AccountManager.getInstance().initBluetooth();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }

        setContentView(R.layout.activity_home_new);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.view_hide);
        showSlowAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show_slow);

        // Kept as a field because the listeners below and FcmRegisterCallback, through its home
        // field, need a Context after onCreate returns.
        context = Home_4.this;

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.dialer_relativeCoor);
        dialerNumberLayout = (LinearLayout) findViewById(R.id.dialerNumberfullView);
        fab = (FloatingActionButton) findViewById(R.id.fabDialerPage);
        // Two floating buttons are used. fab, a field here, reopens the number pane inside the
        // dial overlay. AppConstants.fab opens the overlay and is the one slid around during page
        // scrolls; AppConstants makes it reachable from other classes.
        AppConstants.fab = (FloatingActionButton) findViewById(R.id.dialer_fab);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_dialer);

        // The number field is held in AppConstants so that the static appendDigit and the handlers
        // below can all reach it.
        AppConstants.messageInput = (EditText) findViewById(R.id.edt_dailNumber1);//keyboard

        backspaceButton = (ImageView) findViewById(R.id.img_dailerBackSpace);//keyboard
        keyOne = (LinearLayout) findViewById(R.id.one);//keyboard
        keyTwo = (LinearLayout) findViewById(R.id.two);//keyboard
        keyThree = (LinearLayout) findViewById(R.id.three);//keyboard
        keyFour = (LinearLayout) findViewById(R.id.four);//keyboard
        keyFive = (LinearLayout) findViewById(R.id.five);//keyboard
        keySix = (LinearLayout) findViewById(R.id.six);//keyboard
        keySeven = (LinearLayout) findViewById(R.id.seven);//keyboard
        keyEight = (LinearLayout) findViewById(R.id.eight);//keyboard
        keyNine = (LinearLayout) findViewById(R.id.nine);//keyboard
        keyZero = (LinearLayout) findViewById(R.id.zero);//keyboard
        keyStar = (LinearLayout) findViewById(R.id.star);//keyboard
        keyHash = (LinearLayout) findViewById(R.id.hash);//keyboard
        callButton = (ImageView) findViewById(R.id.imgCallButton);//keyboard
        AppConstants.searchIcon = (ImageView) findViewById(R.id.search_icon);


        Resources resources = getApplicationContext()
                .getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DisplayMetrics.DENSITY_DEFAULT is 160, so at 480 dpi the result is 50 × 3 = 150 px, and
        // at 160 dpi it is 50 px.
        fabOffsetPx = 50 * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        ActionItem pasteAction = new ActionItem("PASTE");

        final ActionPopup actionPopup = new ActionPopup(this);
        actionPopup.addAction(pasteAction);


        actionPopup.selectListener = new ActionPopup.ActionSelectListener() {
            @Override
            public void onActionSelected(int pos) {

                // Only position 1 pastes; any other position reported by the popup does nothing.
                if (pos == 1) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    try {
                        // getPrimaryClip returns null when the clipboard holds nothing. The
                        // resulting NullPointerException from getItemAt is caught by the outer
                        // handler, so an empty clipboard pastes nothing.
                        ClipData clip = clipboard.getPrimaryClip();
                        ClipData.Item item = clip.getItemAt(0);
                        if (!(item.getText() == null)) {


                            try {

                                // Inserts at the selection start and leaves retryCount and the
                                // "pos" preference as they were, so the next appendDigit call can
                                // see a text length that differs from "pos".
                                AppConstants.messageInput.getText().insert(AppConstants.messageInput.getSelectionStart(), item.getText());
                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();


                    }

                }

            }
        };

        // The caret stays hidden until the first touch on the field turns it on; keypad presses
        // place it through setSelection.
        AppConstants.messageInput.setCursorVisible(false);
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                AppConstants.messageInput.setCursorVisible(true);
                switch (event.getAction() )
                {
                    case MotionEvent.ACTION_DOWN:
                        EditText edit = (EditText) v;
                        Layout layout = edit.getLayout();
                        float x = event.getX() + AppConstants.messageInput.getScrollX();
                        // retryCount doubles as the caret offset. It gets the character index
                        // under the touch on the first text line, with horizontal scroll added,
                        // and appendDigit later splits the text there.
                        AppConstants.retryCount = layout.getOffsetForHorizontal(0, x);
                        // Focus is requested only for an offset past the first character; a touch
                        // at offset 0 leaves focus as it was.
                        if (AppConstants.retryCount > 0)
                        {
                            AppConstants.messageInput.requestFocus();
                        }


                        // Past the end of the laid-out text, the caret goes to the end. Inside the
                        // text, it goes one character before the hit offset (at offset 0, to the
                        // start). This matches the "retryCount - 1" split in appendDigit.
                        if (x > layout.getLineMax(0))
                            AppConstants.messageInput.setSelection(AppConstants.retryCount);     // touch was at end of text
                        else
                        {
                            AppConstants.messageInput.setSelection(Math.max(AppConstants.retryCount - 1, 0));
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the field's own touch handling
                // also runs.
                return false;
            }

        };
        AppConstants.messageInput.setOnTouchListener(touchListener);


        //---------------//---------------//-------- menu ---------//---------------//---------------//---------------
        AppConstants.messageInput.setLongClickable(true);
        AppConstants.messageInput.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press opens the paste popup; returning true consumes it.
                actionPopup.show(v);
                return true;
            }
        });

        //---------------//---------------//-------- end menu ---------//---------------//---------------//---------------

        // long press clears the whole number
        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Filter, "pos" and retryCount are reset together, so the next digit starts a new
                // number at offset 0 through appendDigit's caret-at-0 branch.
                contactsAdapter.filter("");
                putPref("pos", "0", context);
                AppConstants.retryCount = 0;
                AppConstants.messageInput.setText("");
                backspaceButton.setVisibility(View.GONE);
                return false;
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.messageInput.getText().length() > 0) {
                    // retryCount is lowered whenever the field has text, even when the deletion
                    // below is skipped because cursorPosition ends up 0.
                    AppConstants.retryCount--;

                    int cursorPosition;

                    // A caret at 0 or -1 falls back to the stored "pos". Every write to "pos"
                    // stores a decimal string and onCreate seeds it with "0", so parseInt receives
                    // a number.
                    if (AppConstants.messageInput.getSelectionStart() > 0) {
                        cursorPosition = AppConstants.messageInput.getSelectionStart();
                    } else {
                        String p = getPref("pos");
                        cursorPosition = Integer.parseInt(p);

                    }


                    // "pos" can hold -1 because appendDigit stores getSelectionStart, which is -1
                    // when the field has no selection; that value is mapped to the last character.
                    if (cursorPosition == -1) {
                        cursorPosition = AppConstants.messageInput.getEditableText().length() - 1;
                    }
                    if (cursorPosition > 0) {
                        // Deletes the character before the caret. Example: "1234" with caret 2
                        // removes "2", leaving "134", and "pos" becomes "3", the new length.
                        AppConstants.messageInput.getEditableText().delete(cursorPosition - 1, cursorPosition);
                        putPref("pos", "" + (AppConstants.messageInput.getText() + "").toString().length(), context);
                    }
                }

                // Once the field is empty, "pos" and retryCount return to 0, so the next digit
                // takes appendDigit's fresh-start branch.
                if (AppConstants.messageInput.getText().length() <= 0) {
                    putPref("pos", "0", context);
                    AppConstants.messageInput.setText("");
                    AppConstants.retryCount = 0;
                }
            }
        });

        // Every keypad key inserts its character through appendDigit, which works out the
        // insertion point from retryCount and "pos".
        keyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "1");
            }
        });
        keyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "2");
            }
        });
        keyThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "3");
            }
        });
        keyFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "4");
            }
        });
        keyFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "5");
            }
        });
        keySix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "6");
            }
        });
        keySeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "7");
            }
        });
        keyEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "8");
            }
        });
        keyNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "9");
            }
        });
        keyZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "0");
            }
        });
        // A long press on 0 inserts "+"; returning true consumes the press, so the click that
        // would insert "0" is not performed.
        keyZero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appendDigit(Home_4.this, "+");
                return true;
            }
        });
        keyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "*");
            }
        });
        keyHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(Home_4.this, "#");
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy > 0 means the list moved toward its end. The number pane is hidden at once,
                // and fab, which reopens it, is shown 510 ms later.
                if (dy > 0) {

                    if (dialerNumberLayout.getVisibility() == View.VISIBLE) {
                        dialerNumberLayout.startAnimation(hideAnimation);
                        dialerNumberLayout.setVisibility(View.GONE);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fab.show();
                            }
                        }, 510);

                    }

                } else if (dy < 0) {
                    // Moving toward the start, the first such event after the overlay opens only
                    // sets listScrolled; from the next one on, the pane is hidden the same way as
                    // above.
                    if (listScrolled) {

                        if (dialerNumberLayout.getVisibility() == View.VISIBLE) {
                            dialerNumberLayout.startAnimation(hideAnimation);
                            dialerNumberLayout.setVisibility(View.GONE);
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fab.show();
                                }
                            }, 510);

                        }
                    } else
                        listScrolled = true;
                }
            }


        });


        AppConstants.messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {



                // An empty field hides backspace but does not reset the adapter filter; the
                // backspace long press and the back press call filter("") themselves.
                if (AppConstants.messageInput.getText().toString().length() == 0) {
                    backspaceButton.setVisibility(View.GONE);
                } else {
                    backspaceButton.setVisibility(View.VISIBLE);
                    // Each change to non-empty text re-filters the dial list with the full current
                    // text.
                    contactsAdapter.filter(AppConstants.messageInput.getText().toString());


                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Set before any call is placed, so launchCallScreen, run by the core listener on
                // OutgoingInit, sends the keypad extras.
                outgoingDialed = true;
                try {
                    CoreManager mLinphoneManager = CoreManager.getInstance();

                    LinphoneCore lc = CoreManager.getCore();
                    boolean isInComingCallPending = lc.isInComingInvitePending();
                    // While an incoming invite is pending, the button answers it and the typed
                    // text is ignored.
                    if (isInComingCallPending) {
                        LinphoneCall currentCall = lc.getCurrentCall();
                        lc.acceptCall(currentCall);
                    }

                    if (!isInComingCallPending) {


                        // The code "*999#" runs an update check instead of a call.
                        if (AppConstants.messageInput.getText().toString().equalsIgnoreCase("*999#") || AppConstants.messageInput.getText().toString().equals("*999#")) {

                            UpdateChecker  update = new UpdateChecker(Home_4.this, userPrefs);
                            update.checkNow();


                        } else if (AppConstants.messageInput.getText().toString().contains("*777*")) {
                            NetworkChecker networkChecker = new NetworkChecker(Home_4.this);
                            if (networkChecker.isConnected()) {

                                String MsisdnNumber = AppConstants.messageInput.getText().toString();
                                String ServiceCodeNumber = MsisdnNumber;
                                // Drops the first five characters and the last one. Example:
                                // "*777*12345#" has length 11, so substring(5, 10) gives "12345".
                                // Text of five characters or fewer is sent unchanged.
                                if (MsisdnNumber.length() > 5) {
                                    try {
                                        ServiceCodeNumber = MsisdnNumber.substring(5, MsisdnNumber.length() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // AuthHandler gets both the base URL and the full recharge path,
                                // with mobile number and voucher as query values.
                                String gaeUrl = AppConstants.httpsPrefix + userPrefs.getGae();
                                String apiPath = AppConstants.httpsPrefix + userPrefs.getApi() + AppConstants.rechargeVoucherPath + "mobileNumber=" + userPrefs.getUsername() + "&voucher=" + ServiceCodeNumber;
                                AuthHandler authHandler = new AuthHandler(Home_4.this, gaeUrl, apiPath, userPrefs);
                                authHandler.requestVerify();

                            } else {
                                MessageDisplayer messageDisplayer = new MessageDisplayer(Home_4.this, getResources().getString
                                        (R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                                messageDisplayer.showNetworkErrorDialog();
                            }
                        } else if (AppConstants.messageInput.getText().length() > 0 && !AppConstants.messageInput.getText().toString().contains("*") && !AppConstants.messageInput.getText().toString().contains("#")) {
                            dialedNumber = AppConstants.messageInput.getText().toString();

                            // The dialled number keeps only 0-9 and "+", so "+1 (555) 010-7"
                            // becomes "+15550107"; the raw text is passed as the display name.
                            CoreManager.getInstance().placeCall(AppConstants.messageInput.getText().toString().trim().replaceAll("[^0-9+]", ""), AppConstants.messageInput.getText().toString());
                        } else {

                            // All other text is not dialled, including an empty field or a "*"/"#"
                            // string that matched no code above. The field is refilled with the
                            // number of call-log entry 0, or cleared when the log is empty, and
                            // the caret moves to the end.
                            if (Launcher_1.callLogs.size() == 0) {
                                AppConstants.messageInput.setText("");
                            } else {
                                CallLogEntry callLogEntry = Launcher_1.callLogs.get(0);

                                AppConstants.messageInput.setText(callLogEntry.number);
                            }

                            int lastPosition = AppConstants.messageInput.length();
                            // "pos" is updated only for a non-empty field; when the log is empty
                            // it keeps its previous value.
                            if (lastPosition > 0) {
                                putPref("pos", String.valueOf(lastPosition), context);
                            }
                            AppConstants.messageInput.setSelection(AppConstants.messageInput.getText().toString().length());


                        }
                    }
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        });

        AppConstants.rootLayout = (RelativeLayout) findViewById(R.id.relLayActionBar);


        // userPrefs is assigned here, after the listeners above that read it are set; those
        // listeners only run after onCreate returns, when it is already set.
        apiHelper = new TalkPreferenceStore(this);
        sipManager = AppHelper2.getInstance();
        userPrefs = new PreferenceStore(this);


        AppConstants.creditValueText = (TextView) findViewById(R.id.txtCreditValue);
        AppConstants.creditValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Home_4.this, AddCredits.class);
                startActivity(i);
            }
        });

        AppConstants.headerText = (TextView) findViewById(R.id.txtPageName);


        // Every reader parses "pos" as an integer, so it is seeded before any key handler can run.
        putPref("pos", "0", context);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Starting on page 1 with a limit of 2 keeps the pages on both sides attached.
        viewPager.setOffscreenPageLimit(2);

        TabsPagerAdapter mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mAdapter);

        viewPager.setCurrentItem(1);


        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        try {
            ImageView imgView = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.custom_tab, null).findViewById(R.id.imgIcon);
            imgView.setImageResource(R.drawable.selector_tab_contacts);
            // getTabAt returns null for a missing tab; the resulting NullPointerException stops
            // the remaining icon setup and is only printed.
            tabLayout.getTabAt(0).setCustomView(imgView);


            imgView = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.custom_tab, null).findViewById(R.id.imgIcon);
            imgView.setImageResource(R.drawable.selector_tab_home);
            tabLayout.getTabAt(1).setCustomView(imgView);

            imgView = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.custom_tab, null).findViewById(R.id.imgIcon);
            imgView.setImageResource(R.drawable.selector_tab_settings);
            tabLayout.getTabAt(2).setCustomView(imgView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The keyboard is hidden on every scroll callback, not only once per page change.
                hideKeyboard();
                // The pager width is used as the travel distance for the floating button.
                int pagerWidth = viewPager.getWidth();

                // From page 0 toward 1, the button slides left by half of (pager width -
                // fabOffsetPx), scaled by the offset, with at least 50 px. Example: width 1080,
                // fabOffsetPx 150 and positionOffset 0.5 give -930 / 2 × 0.5 = -232 px; at 0.05
                // the value -23 is replaced by -50.
                if (position == 0) {

                    int valueWidth = (int) (-(pagerWidth - fabOffsetPx) / 2 * positionOffset);
                    if (Math.abs(valueWidth) > 50) {
                        AppConstants.fab.setTranslationX((float) valueWidth);
                        AppConstants.fab.setTranslationY((float) 0);
                    } else {
                        AppConstants.fab.setTranslationX(-50);
                        AppConstants.fab.setTranslationY((float) 0);
                    }

                } else if (position == 1) {

                    // From page 1 toward 2, the button drops by its own height times the offset,
                    // reaching a full height lower as page 2 arrives. Its horizontal shift stays
                    // at the full -(width - fabOffsetPx) / 2, which is -465 px in the example
                    // above.
                    int valueTopAndBottom = (int) (AppConstants.fab.getHeight() * positionOffset);
                    AppConstants.fab.setTranslationY((float) (valueTopAndBottom));

                    int valueWidth = (int) (-(pagerWidth - fabOffsetPx) / 2);

                    AppConstants.fab.setTranslationX((float) valueWidth);

                }


                // position is the leftmost visible page, so while moving between pages 1 and 2 the
                // header stays on page 1 until page 2 is fully in view.
                updatePageHeader(Home_4.this, position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Stored only after all view setup, so getInstance returns an activity whose views exist.
        instance = this;


        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {

                // OutgoingInit opens the call screen, and an incoming call opens IncomingCall. An
                // ended, failed or released call reopens the call screen only if the core still
                // has calls.
                if (state == LinphoneCall.State.OutgoingInit) {
                    launchCallScreen();
                } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {

                    resumeActiveCall();
                } else if (state == LinphoneCall.State.IncomingReceived) {

                    startActivity(new Intent(Home_4.this, IncomingCall.class));
                }
            }


        };

        // With no core yet, no listener is added and this screen gets no call-state callbacks.
        LinphoneCore lc = CoreManager.getCoreOrNull();
        if (lc != null) {
            lc.addListener(mListener);
        }

        // Current display rotation in degrees
        WindowManager wm = getWindowManager();
        // r holds the display rotation in degrees, defaulting to 0. The core receives it as is,
        // while OrientationHandler sends (360 - degrees) % 360; deviceRotation keeps the
        // unconverted degrees in both places.
        int r = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                r = 0;
                break;
            case Surface.ROTATION_90:
                r = 90;
                break;
            case Surface.ROTATION_180:
                r = 180;
                break;
            case Surface.ROTATION_270:
                r = 270;
                break;
        }

        CoreManager.getCore().setDeviceRotation(r);
        deviceRotation = r;

        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        AppConstants.creditValueText.setVisibility(View.VISIBLE);
        try {

            // Asks the server for the balance. A non-empty body is shown after the credits label,
            // an empty one shows the failure text, and a transport failure leaves the label as it
            // was.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.httpsPrefix + userPrefs.getGae())
                    .build();

            APIService taskService = retrofit.create(APIService.class);
            Call<ResponseBody> request = taskService.initRequestBalance("getBalance", userPrefs.getUsername());
            request.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // If reading the body throws IOException, "NULL" stays and is shown as the
                    // balance.
                    String responseStr = "NULL";

                    try {
                        // A non-2xx response has a null body; it is read as empty and shows the
                        // failed credits text.
                        ResponseBody apiResponse = response.body();
                        byte[] bytes = response.isSuccessful() ? apiResponse.bytes() : new byte[0];
                        responseStr = new String(bytes);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        Log.d("Balance onCreate ", "Response " + responseStr);

                        if (TextUtils.isEmpty(responseStr)) {
                            AppConstants.creditValueText.setText(getString(R.string.credits_failed));
                        } else {
                            AppConstants.creditValueText.setText(getString(R.string.credits) + ": " + responseStr);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.toString();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialer list is backed by the static contacts list, which all Home_4 instances share.
        contactsAdapter = new DialerContactsAdapter(contacts, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(contactsAdapter);
        // The list stays hidden until AppConstants.fab opens the overlay and shows it after 550
        // ms.
        recyclerView.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only reopens a hidden number pane and hides itself; it does nothing when the
                // pane is already showing.
                if (dialerNumberLayout.getVisibility() == View.GONE) {
                    dialerNumberLayout.setVisibility(View.VISIBLE);
                    dialerNumberLayout.startAnimation(showAnimation);
                    fab.hide();
                }

            }
        });


        AppConstants.fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the overlay is closed, any contacts search is cleared, both buttons are
                // hidden, and the overlay opens with a fresh hidden list that appears 550 ms
                // later. When it is open, only the number pane is brought back.
                if (coordinatorLayout.getVisibility() == View.GONE) {
                    if (AppConstants.phoneInput.length() > 0) {
                        AppConstants.phoneInput.setText("");
                        ContactsFragment.adapter.filter("");

                        hideKeyboard();
                    }
                    fab.hide();
                    AppConstants.fab.hide();
                    coordinatorLayout.startAnimation(showAnimation);
                    coordinatorLayout.setVisibility(View.VISIBLE);

                    // A new adapter is created each time the overlay opens, so the list reflects
                    // the current contacts.
                    contactsAdapter = new DialerContactsAdapter(contacts, Home_4.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(Home_4.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(contactsAdapter);
                    recyclerView.setVisibility(View.GONE);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // listScrolled is cleared when the list appears, so the scroll rules
                            // start over for this opening.
                            listScrolled = false;
                            recyclerView.startAnimation(showSlowAnimation);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }, 550);

                } else if (coordinatorLayout.getVisibility() == View.VISIBLE) {


                    if (dialerNumberLayout.getVisibility() == View.GONE) {
                        dialerNumberLayout.setVisibility(View.VISIBLE);
                        dialerNumberLayout.startAnimation(showAnimation);
                    }
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is inflated only on small screens; returning true either way lets the options
        // menu show.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

            getMenuInflater().inflate(R.menu.menu_page, menu);
            return true;
        } else {
            return true;
        }
    }


    /**
     * Places a call for a number given by a caller rather than typed. It clears outgoingDialed so
     * launchCallScreen sends the name, number and image kept here. Example: "(020) 555-01" is
     * dialled as "02055501".
     */
    public final void startCall(String number, String displayName, String imageUrl) {


        this.phoneNumber = number.trim().replaceAll("[^0-9+]", "");
        outgoingDialed = false;

        this.displayName = displayName;
        this.imageUrl = imageUrl;

        CoreManager.getInstance().placeCall(this.phoneNumber, this.displayName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 123 with result 1 and extra Exit true closes this screen and stops
        // frendyLibService. Request 19 is the call screen started by launchCallScreen; on result 1
        // it reopens that screen if calls remain.
        if (resultCode == 1 && requestCode == 123) {
            Bundle b = data.getExtras();

            boolean exit = b.getBoolean("Exit", false);
            if (exit) {
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                stopService(intent.setClass(this, frendyLibService.class));
            }
        } else if (resultCode == 1 && requestCode == 19) {
            // The extra stays on this activity's intent until onPause sets it back to 0.
            getIntent().putExtra("PreviousActivity", 19);
            if (data != null) {
                boolean isTransfer = data.getBooleanExtra("Transfer", false);
            }


            if (CoreManager.getCore().getCallsNb() > 0) {
                resumeActiveCall();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns raw sensor orientation into 0, 90, 180 or 270. Only when that value changes does it
     * pass the converted rotation to the core and update an active video call.
     */
    private final class OrientationHandler extends OrientationEventListener {

        OrientationHandler(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {

                // 45-134 gives 90, 135-224 gives 180, 225-315 gives 270, and anything below 45 or
                // above 315 gives 0. Example: 100 → 90, 300 → 270, 330 → 0.
                int degrees = 270;
                if (orientation >= 45 && orientation <= 315) {
                    if (orientation < 135) {
                        degrees = 90;
                    } else if (orientation < 225) {
                        degrees = 180;
                    }
                } else {
                    degrees = 0;
                }


                if (deviceRotation != degrees) {
                    deviceRotation = degrees;

                    // The core gets the opposite direction: 90 becomes 270 and 270 becomes 90,
                    // while 0 and 180 stay as they are.
                    int rotation = (360 - degrees) % 360;
                    LinphoneCore lc = CoreManager.getCoreOrNull();
                    if (lc != null) {
                        lc.setDeviceRotation(rotation);
                        LinphoneCall currentCall = lc.getCurrentCall();
                        if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) { //only if current call support video
                            lc.updateCall(currentCall, null);
                        }
                    }
                }

            }
        }
    }

    /**
     * Creates the listener once and enables it on every call; onDestroy disables and drops it.
     */
    private synchronized void enableOrientationListener() {
        if (orientationListener == null) {
            orientationListener = new OrientationHandler(this);
        }
        orientationListener.enable();
    }

    /**
     * Opens CallingScreen with request code 19, which onActivityResult handles. outgoingDialed
     * picks the extras: keypad calls send dialedNumber only, other calls send the name, number and
     * image set by startCall. Both paths start orientation tracking first.
     */
    public final void launchCallScreen() {

        try {
            if (outgoingDialed) {
                final Intent i = new Intent(this, CallingScreen.class);

                i.putExtra("PhoneNumberofCalling", dialedNumber);
                i.putExtra("VideoEnabled", false);
                i.putExtra("openOnlyIncoming", false);
                i.putExtra("incomingOrOut", 0);
                enableOrientationListener();
                startActivityForResult(i, 19);

            } else {
                final Intent i = new Intent(this, CallingScreen.class);
                i.putExtra("VideoEnabled", false);
                i.putExtra("NameofCalling", displayName);
                i.putExtra("PhoneNumberofCalling", phoneNumber);
                i.putExtra("imageurl", imageUrl);
                i.putExtra("openOnlyIncoming", false);
                i.putExtra("incomingOrOut", 0);
                enableOrientationListener();
                startActivityForResult(i, 19);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last rotation in degrees: -1 only until onCreate stores the display rotation, then 0, 90,
     * 180 or 270.
     */
    private int deviceRotation = -1;

    /**
     * Created by enableOrientationListener on the first call-screen launch; onDestroy disables it
     * and sets it back to null.
     */
    private OrientationEventListener orientationListener;



    /**
     * Reopens the call screen while the core still reports calls, for example when one of two
     * calls ends or the call screen returns with calls left.
     */
    public final void resumeActiveCall() {

        if (CoreManager.isInitialized() && CoreManager.getCore().getCallsNb() > 0) {
            CoreManager.getCore().getCalls();
            launchCallScreen();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The config request runs only while launchStatus is set. A reply with status "true"
        // clears it, so failed or rejected requests repeat on the next onStart.
        boolean checkLaunchStatus = userPrefs.preferences.getBoolean("launchStatus", false);
        if (checkLaunchStatus) {


            boolean isConnected = new NetworkChecker(this).isConnected();
            try {
                if (isConnected) {


                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(AppConstants.httpsPrefix + userPrefs.getGae())
                            .build();

                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

                    // With no active network, an error dialog is shown. The request is still built
                    // with the previous connection type in connectionType.
                    if (activeNetwork != null) {
                        boolean isOnWIFI = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

                        if (isOnWIFI) {
                            AppConstants.connectionType = "Wi_Fi";
                        } else {
                            AppConstants.connectionType = "3G";
                        }
                    } else {
                        MessageDisplayer messageDisplayer = new MessageDisplayer(this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                        messageDisplayer.showNetworkErrorDialog();
                    }

                    // The whole request path, query included, is Base64-encoded and sent as the
                    // single parameter of initRequestWithParam against the base URL from getGae.
                    String pathpoint = AppConstants.httpsPrefix + userPrefs.getApi() + AppConstants.serviceCodePath + "serviceCode=2245&connectionType=" + AppConstants.connectionType + "&countryCode=" + userPrefs.getCountryCode() + "&mobileNumber=" + userPrefs.getUsername() + "";


                    byte[] data = new byte[0];
                    try {
                        data = pathpoint.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String baseEncoded = Base64.encodeToString(data, Base64.DEFAULT);
                    APIService taskService = retrofit.create(APIService.class);
                    Call<ResponseBody> request = taskService.initRequestWithParam(baseEncoded);
                    request.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String responseStr = "NULL";

                            try {
                                ResponseBody apiResponse = response.body();
                                byte[] bytes = response.isSuccessful() ? apiResponse.bytes() : new byte[0];
                                responseStr = new String(bytes);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (!TextUtils.isEmpty(responseStr)) {
                                    new StringBuilder().append(responseStr);
                                    try {
                                        JSONObject jObject = new JSONObject(responseStr);
                                        if (jObject.getString("status").equalsIgnoreCase("true")) {
                                            // Each getString throws JSONException for a missing
                                            // key. That ends the block before applyServerConfig
                                            // runs and before launchStatus is cleared.
                                            domain = jObject.getString("domain");
                                            proxy = jObject.getString("proxy");
                                            transport = jObject.getString("transport");
                                            mediaEncryption = jObject.getString("mediaEncryption");
                                            apiDomain = jObject.getString("api_domain");
                                            tunnelPort = jObject.getString("tunnelPort");
                                            tunnelHost = jObject.getString("tunnelhost");
                                            tunnelMode = jObject.getString("tunnelMode");
                                            tunnelDualMode = jObject.getString("tunnelDualMode");
                                            tunnelSecHost = jObject.getString("tunnelSecHost");
                                            stunServer = jObject.getString("stunServer");
                                            onlineStatus = jObject.getString("onlineStatus");
                                            if (jObject.has("didStatus")) {
                                                didStatus = jObject.getString("didStatus");
                                            }
                                            try {
                                                if (didStatus.equals("true")){
                                                    if (jObject.has("didInfo")) {
                                                        // didInfo holds JSON text that is parsed a second
                                                        // time; any failure here is swallowed, leaving the
                                                        // DID fields as they were.
                                                        JSONObject DIDinfoJsonObject = new JSONObject(jObject.getString("didInfo"));
                                                        didNumber = DIDinfoJsonObject.getString("did_number");
                                                        didDomain = DIDinfoJsonObject.getString("did_domain");
                                                        didProxy = DIDinfoJsonObject.getString("did_proxy");
                                                        didTransport = DIDinfoJsonObject.getString("did_transport");
                                                    }
                                                }
                                            }catch (Exception e){

                                            }

                                            // A stored "NONE" subscribes to the matching topic
                                            // only. A switch between "true" and "false" subscribes
                                            // to the new topic and leaves the old one, and an
                                            // unchanged value makes no calls. Example: stored
                                            // "false" and server "true" join Android-Online and
                                            // leave Android-Offline.
                                            if (userPrefs.getOnlineStatus().equals("NONE") && onlineStatus.equals("true")) {
                                                userPrefs.setOnlineStatus("true");
                                                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Android-Online");
                                            } else if (userPrefs.getOnlineStatus().equals("NONE") && onlineStatus.equals("false")) {
                                                userPrefs.setOnlineStatus("false");
                                                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Android-Offline");
                                            } else if (userPrefs.getOnlineStatus().equals("false") && onlineStatus.equals("true")) {
                                                userPrefs.setOnlineStatus("true");
                                                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Android-Online");
                                                com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("Android-Offline");
                                            } else if (userPrefs.getOnlineStatus().equals("true") && onlineStatus.equals("false")) {
                                                userPrefs.setOnlineStatus("false");
                                                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Android-Offline");
                                                com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("Android-Online");
                                            }

                                            // Settings are applied first; clearing launchStatus
                                            // afterwards stops later onStart calls from fetching
                                            // them again.
                                            applyServerConfig(Home_4.this);

                                            userPrefs.setLaunchStatus(false);


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure is ignored; launchStatus stays set, so the next
                            // onStart retries.
                            t.toString();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        // Resets the marker that onActivityResult sets after the call screen returns.
        getIntent().putExtra("PreviousActivity", 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The touch-placed caret offset is dropped on every resume, so the next digit uses "pos"
        // and the caret instead.
        AppConstants.retryCount = 0;

        if (!resumed) {


            // When the callingscreen preference is set, one resume clears it and reports the
            // called number with call_state CONNECTED through BalanceCallback. Otherwise the
            // balance is fetched through BalanceLoader.
            if (userPrefs.preferences.getBoolean("callingscreen", false)) {
                userPrefs.setCallingScreen(false);

                BalanceLoader balanceLoader = new BalanceLoader(this, userPrefs);
                PreferenceStore preferenceStore = new PreferenceStore(balanceLoader.context);

                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // The logging interceptor records full request and response bodies for this
                // request.
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .build();


                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae())
                        .client(httpClient)
                        .build();

                // callednumber defaults to null, which string concatenation writes as the text
                // "null" in the query.
                String telephone_number = preferenceStore.preferences.getString("callednumber", null);

                String balanceServiceCode = "accountId=" + preferenceStore.getAccountNo() +
                        "&mobile_number=" + telephone_number + "&call_state=CONNECTED&device_type=android";
                String pathpoint = AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.callInfoPath + balanceServiceCode;
                Log.e("Api value ", " == " + pathpoint);

                byte[] data = new byte[0];
                try {
                    data = pathpoint.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String baseEncoded = Base64.encodeToString(data, Base64.DEFAULT);
                APIService taskService = retrofit.create(APIService.class);
                Call<ResponseBody> request = taskService.initRequestWithParam(baseEncoded);
                request.enqueue(new com.obrovan.balance.BalanceCallback(balanceLoader, preferenceStore));

            } else {

                (new BalanceLoader(this, userPrefs)).fetchBalance();


            }

            // "pos" returns to "0", so the first digit after resume takes the caret offset as its
            // split point.
            putPref("pos", "0", this);

            if (!frendyLibService.isRunning()) {
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, frendyLibService.class));
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Home_4.this);
            // When FCMRefresh is set, the token stored under FCMToken is registered. The flag is
            // cleared first, before the connectivity check, so a resume without a connection
            // clears it without sending.
            boolean recFCMTokenRefresh = sharedPreferences.getBoolean("FCMRefresh", false);

            String fcmToken = sharedPreferences.getString("FCMToken", "");

            if (recFCMTokenRefresh) {

                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("FCMRefresh", false);
                editor.apply();

                NetworkChecker networkChecker = new NetworkChecker(this);
                if (networkChecker.isConnected()) {
                    try {

                        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Android");
                        try {
                            // The second topic is "Android-" plus AppConstants.defaultSelection
                            // with "+" removed; a value of "+44" gives "Android-44". A failure
                            // here does not stop the registration request below.
                            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Android-" + ("" + AppConstants.defaultSelection).replace("+",""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The path carries the account, mobile number, token and Build.SERIAL. It
                        // is Base64-encoded like the config request, and its reply is logged by
                        // FcmRegisterCallback.
                        String pathpoint = AppConstants.httpsPrefix + userPrefs.getApi() +
                                AppConstants.subscriberInfoPath + "accountId=" +
                                userPrefs.getAccountNo() + "&mobileNumber=" +
                                userPrefs.getUsername() + "&firebaseToken=" +
                                fcmToken + "&deviceID=" + Build.SERIAL + "&deviceType=android";

                        byte[] data = new byte[0];
                        try {
                            data = pathpoint.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String baseEncoded = Base64.encodeToString(data, Base64.DEFAULT);

                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(AppConstants.httpsPrefix + userPrefs.getGae())
                                .build();

                        APIService taskService = retrofit.create(APIService.class);
                        Call<ResponseBody> request = taskService.initRequestWithParam(baseEncoded);
                        request.enqueue(new FcmRegisterCallback(Home_4.this));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }


            }

            try {


                // getCoreOrNull can return null; the NullPointerException that follows is caught
                // and printed.
                CoreManager.getCoreOrNull().refreshRegisters();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            // A set flag skips the refresh work for just this resume.
            resumed = false;
        }


    }


    @Override
    protected void onDestroy() {

        // The orientation listener is disabled and dropped first; then the core listener is
        // removed and instance cleared before super.onDestroy.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        try {
            LinphoneCore lc = CoreManager.getCoreOrNull();
            if (lc != null) {
                lc.removeListener(mListener);
            }
            instance = null;
            super.onDestroy();
            System.gc();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Bundle bundle = intent.getExtras();
        // A notification intent reopens the call screen when calls exist; any other intent does
        // the same when the core lists at least one call.
        if (bundle != null && bundle.getBoolean("Notification", false)) {
            if (CoreManager.getCore().getCallsNb() > 0) {
                CoreManager.getCore().getCalls();
                launchCallScreen();
            }
        } else {

            if (CoreManager.getCore().getCalls().length > 0) {

                if (CoreManager.getCore().getCalls().length > 0) {
                    launchCallScreen();
                }

            }
        }
    }

    /**
     * Writes to the default SharedPreferences with apply. The disk write happens later, but the
     * value is readable through getPref at once, which appendDigit depends on when it writes and
     * reads "pos" in the same call.
     */
    public static void putPref(String strPrefName, String strPrefVal, Context context) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putString(strPrefName, strPrefVal);
        preferences.apply();
    }

    @Override
    public void onBackPressed() {

        // Back press order: first close the dial overlay, clearing the number, filter and caret
        // state; then close the settings panel; only then offer the exit dialog.
        if (coordinatorLayout.getVisibility() == View.VISIBLE) {
            recyclerView.stopScroll();
            AppConstants.retryCount = 0;
            AppConstants.messageInput.setText("");
            putPref("pos", "0", context);
            contactsAdapter.filter("");
            backspaceButton.setVisibility(View.GONE);


            // fab is hidden now and again 550 ms later, while the number pane is made visible for
            // the next time the overlay opens.
            fab.hide();
            AppConstants.fab.show();
            coordinatorLayout.startAnimation(hideAnimation);
            coordinatorLayout.setVisibility(View.GONE);
            dialerNumberLayout.setVisibility(View.VISIBLE);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab.hide();
                }
            }, 550);

        } else if (AppConstants.settingsPanelOpen) {
            // settingsPanelOpen, contentLayout and slidePanel are shared through AppConstants;
            // clearing the flag sends the next back press on to the exit branch.
            AppConstants.contentLayout.setVisibility(View.GONE);
            AppConstants.slidePanel.slideOut();

            AppConstants.settingsPanelOpen = false;

        } else {
            try {

                int count = getFragmentManager().getBackStackEntryCount();
                if (fragmentCount != 1) {

                    // exitDialogShown is cleared 100 ms after the dialog is shown. Only a back
                    // press that reaches this method within that window calls super.onBackPressed;
                    // later ones build a new dialog.
                    if (exitDialogShown) {
                        super.onBackPressed();
                    } else {
                        exitDialogShown = true;
                        dialog = new Dialog(Home_4.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                Color.TRANSPARENT));
                        dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        Animation shake = AnimationUtils.loadAnimation(this,
                                R.anim.delete_shake_view);

                        TextView txtHeadding;
                        TextView txtMessage;
                        ImageView txtClose;
                        txtHeadding = (TextView) dialog.findViewById(R.id.txtHeading);
                        txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                        txtClose = (ImageView) dialog.findViewById(R.id.closeTxt);
                        txtHeadding.startAnimation(shake);

                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                        txtHeadding.setText(getString(R.string.exit));
                        txtMessage.setText(getString(R.string.exit_message));
                        btnOk.setText(getString(R.string.yes));
                        btnOk.setOnClickListener(new View.OnClickListener() {

                            // Confirming records the exit in userPrefs, stops frendyLibService and
                            // finishes this activity.
                            public void onClick(View v) {
                                dialog.dismiss();
                                userPrefs.setExit(true);
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                stopService(intent.setClass(Home_4.this, frendyLibService.class));
                                finish();
                            }
                        });

                        txtClose.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                exitDialogShown = false;
                            }
                        }, 100);
                    }
                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            }

      }
    }

    /**
     * Reads the default SharedPreferences, returning "" for an unset key; every caller here reads
     * "pos", which onCreate and onResume seed with "0".
     */
    public final String getPref(String strPrefName) {
        return PreferenceManager.getDefaultSharedPreferences(Home_4.this).getString(
                strPrefName, "");
    }


    /**
     * Hides the soft keyboard from the focused view's window; with nothing focused it does
     * nothing.
     */
    public final void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Inserts the digit at the remembered cursor position
    static void appendDigit(Home_4 home, String digit) {

        // Example of typing 1 then 2 into an empty field. With "pos" at "0" and the caret at 0,
        // the first call takes the caret-at-0 branch: left and right are empty, the text becomes
        // "1", retryCount 1, caret 1, "pos" "1". The second call sees length 1 equal to retryCount
        // 1, so left is "1" and right the empty slice (1, 1): text "12", caret 2, retryCount 2. In
        // plain typing, retryCount tracks the length.
        try {
            Boolean leftEnd = false;
            int cursorPosition;
            String leftString;
            String rightString;


            // A stored "0" is first replaced by the caret offset, which is -1 when the field has
            // no selection; the branches below use "pos" as a slice end.
            if (home.getPref("pos").equalsIgnoreCase("0")) {
                putPref("pos", String.valueOf(AppConstants.messageInput.getSelectionStart()), home);
            }

            String AllNumber = AppConstants.messageInput.getText().toString();
            // retryCount > 0 means the caret was placed by touch or by earlier keypad input, and
            // it serves as the split point.
            if (AppConstants.retryCount > 0) {

                // With the caret offset at the end of the text, left is the whole text and right
                // the slice (retryCount, pos), which is empty when "pos" equals the length. "pos"
                // then becomes the length.
                if ((AppConstants.messageInput.getText() + "").toString().length() == (AppConstants.retryCount)) {
                    leftString = AllNumber.substring(0, (AppConstants.retryCount));
                    rightString = AllNumber.substring((AppConstants.retryCount), Integer.parseInt(home.getPref("pos")));
                    putPref("pos", (AppConstants.messageInput.getText() + "").toString().length() + "", home);
                } else {

                    // Caret inside the text with "pos" at the end: left takes retryCount
                    // characters. Example: "12345" with retryCount 3 gives left "123" and right
                    // "45", and digit 9 yields "123945", caret 4, retryCount 4.
                    if ((AppConstants.messageInput.getText() + "").toString().length() == Integer.parseInt(home.getPref("pos"))) {

                        putPref("pos", (AppConstants.messageInput.getText() + "").toString().length() + "", home);

                        leftString = AllNumber.substring(0, (AppConstants.retryCount));
                        rightString = AllNumber.substring((AppConstants.retryCount), Integer.parseInt(home.getPref("pos")));
                    } else {
                        // When "pos" differs from the length, for example after a paste, the split
                        // moves one left, to retryCount - 1, and "pos" is reset to the length for
                        // the slice. Example: "12345" with retryCount 3 and "pos" "2" gives left
                        // "12", right "345", and digit 9 yields "129345".
                        putPref("pos", (AppConstants.messageInput.getText() + "").toString().length() + "", home);

                        leftString = AllNumber.substring(0, AppConstants.retryCount - 1);
                        rightString = AllNumber.substring(AppConstants.retryCount - 1, Integer.parseInt(home.getPref("pos")));
                    }
                }
            } else {
                // With no stored caret offset and the caret at 0, the digit goes in front, right
                // is the first "pos" characters, and retryCount becomes 1 so the next digit lands
                // after it. Otherwise the split is at "pos". Example: "12" with caret 2 and "pos"
                // "2" gives "127" with the caret at 3.
                if (AppConstants.messageInput.getSelectionStart() == 0) {
                    leftString = "";
                    rightString = AllNumber.substring(0, Integer.parseInt(home.getPref("pos")));
                    AppConstants.retryCount = 1;
                    leftEnd = true;
                } else {
                    leftString = AllNumber.substring(0, Integer.parseInt(home.getPref("pos")));
                    rightString = AllNumber.substring(Integer.parseInt(home.getPref("pos")));
                }
            }
            // cursorPosition is one past "pos" as rewritten above and is stored back; it places
            // the caret only when retryCount is still 0.
            cursorPosition = Integer.parseInt(home.getPref("pos")) + 1;
            putPref("pos", String.valueOf(cursorPosition), home);
            AppConstants.messageInput.setText(leftString + digit + rightString);

            // After a front insertion the caret sits at 1, just after the new digit.
            if (leftEnd) {
                AppConstants.messageInput.setSelection(AppConstants.retryCount);
            } else {

                // Otherwise the caret goes one past retryCount, and retryCount is raised to match
                // it.
                if (AppConstants.retryCount > 0) {
                    AppConstants.messageInput.setSelection(AppConstants.retryCount + 1);
                    AppConstants.retryCount += 1;
                } else {
                    AppConstants.messageInput.setSelection(cursorPosition);
                }

            }

        } catch (Exception e) {
            // Any bad slice range or unparsable "pos" throws before setText, so the field is left
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Sets the header text and the visibility of AppConstants.fab for the page at position. Pages
     * 1 and 2 also clear a non-empty contacts search and reset the contacts filter; any other
     * position changes nothing.
     */
    static void updatePageHeader(Home_4 home, int position) {


        switch (position) {
            case 0:

                AppConstants.fab.show();
                AppConstants.headerText.setText(home.getString(R.string.contacts));
                break;

            case 1:

                AppConstants.headerText.setText(home.getString(R.string.home));
                AppConstants.fab.show();
                if (AppConstants.phoneInput.length() != 0) {
                    AppConstants.phoneInput.setText("");
                    ContactsFragment.adapter.filter("");

                }
                break;

            case 2:
                if (AppConstants.phoneInput.length() != 0) {
                    AppConstants.phoneInput.setText("");
                    ContactsFragment.adapter.filter("");

                }
                AppConstants.fab.hide();

                AppConstants.headerText.setText(home.getString(R.string.settings));
                break;

        }
    }
    /**
     * Compares each server value in home's fields with the stored preference. When they differ, it
     * saves the value and applies it to the SIP layer through AppHelper2. It then fixes the codec
     * set, updates the API host and handles the DID account. onStart calls it once a config reply
     * with status "true" has filled the fields.
     */
    static void applyServerConfig(Home_4 home)
    {

        AppHelper2 sipMgr = AppHelper2.getInstance();

        try {
            // A null stored STUN server makes this comparison throw; the catch then saves and
            // applies the server value anyway.
            if (!(home.userPrefs.getStunServer().equalsIgnoreCase(home.stunServer))) {
                home.userPrefs.setStunServer(home.stunServer);
                AppHelper2.applyStunServer(home.stunServer);
            }
        } catch (NullPointerException e) {
            home.userPrefs.setStunServer(home.stunServer);
            AppHelper2.applyStunServer(home.stunServer);
            e.printStackTrace();
        }
        // One NullPointerException catch covers the tunnel, proxy, domain, transport and
        // encryption steps, so such an exception in one step skips the steps after it.
        try {

            // The test covers mode, dual mode, host and secondary host. When any differs, all five
            // tunnel values including the port are saved, then the tunnel is reset and rebuilt
            // from the saved values.
            if (!(home.userPrefs.getTunnelMode().equalsIgnoreCase(home.tunnelMode)) || !(home.userPrefs.preferences.getString("tunnelDualMode", null).equalsIgnoreCase(home.tunnelDualMode)) || !(home.userPrefs.getTunnelHost().equals(home.tunnelHost)) || !(home.userPrefs.getTunnelSecHost().equals(home.tunnelSecHost))) {


                home.userPrefs.setTunnelPort(home.tunnelPort);
                home.userPrefs.setTunnelHost(home.tunnelHost);
                home.userPrefs.setTunnelMode(home.tunnelMode);
                home.userPrefs.setTunnelDualMode(home.tunnelDualMode);
                home.userPrefs.setTunnelSecHost(home.tunnelSecHost);

                if (home.tunnelMode.equalsIgnoreCase("enable")) {

                    // Dual mode gives the secondary host the same port as the primary before
                    // enabling dual mode. A mode other than "enable" or "disable" saves the values
                    // without touching the tunnel.
                    if (home.tunnelDualMode.equalsIgnoreCase("true")) {

                        sipMgr.resetTunnel();
                        sipMgr.setTunnelHost(home.userPrefs.getTunnelHost());
                        sipMgr.setTunnelPort(Integer.parseInt(home.userPrefs.getTunnelPort()));
                        sipMgr.setTunnelSecHost(home.userPrefs.getTunnelSecHost());
                        sipMgr.setTunnelSecPort(Integer.parseInt(home.userPrefs.getTunnelPort()));
                        AppHelper2.enableTunnelDualMode();
                        sipMgr.setTunnelMode(home.userPrefs.getTunnelMode());
                    } else {
                        sipMgr.resetTunnel();
                        sipMgr.setTunnelHost(home.userPrefs.getTunnelHost());
                        sipMgr.setTunnelPort(Integer.parseInt(home.userPrefs.getTunnelPort()));
                        sipMgr.setTunnelMode(home.userPrefs.getTunnelMode());
                    }

                } else if (home.tunnelMode.equalsIgnoreCase("disable")) {
                    sipMgr.resetTunnel();
                    sipMgr.setTunnelMode(home.userPrefs.getTunnelMode());
                }
            }

            // Proxy, domain and transport follow the same pattern: save the new value, then apply
            // the saved one. A NullPointerException from applying is printed and the next setting
            // still runs.
            if (!(home.userPrefs.getProxy().equals(home.proxy))) {

                home.userPrefs.setProxy(home.proxy);
                try {
                    AppHelper2.applyProxy(home.userPrefs.getProxy());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }


            if (!(home.userPrefs.getDomain().equals(home.domain))) {

                home.userPrefs.setDomain(home.domain);
                try {
                    AppHelper2.applyDomain(home.userPrefs.getDomain());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }


            if (!(home.userPrefs.getTransport().equals(home.transport))) {
                home.userPrefs.setTransport(home.transport);
                try {
                    AppHelper2.applyTransport(home.userPrefs.getTransport());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // An unset stored value reads as "NONE". Names match case-insensitively: "srtp" gives
            // SRTP, "zrtp" ZRTP, "dtls" DTLS, and any other text None. A null server value stores
            // "NONE" and applies None.
            if (!(home.userPrefs.preferences.getString("mediaEncryption", "NONE").equals(home.mediaEncryption))) {

                if (home.mediaEncryption != null) {

                    home.userPrefs.setMediaEncryption(home.mediaEncryption);


                    if (home.mediaEncryption.equalsIgnoreCase("SRTP")) {
                        AppHelper2.applyMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                    } else if (home.mediaEncryption.equalsIgnoreCase("ZRTP")) {
                        AppHelper2.applyMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                    } else if (home.mediaEncryption.equalsIgnoreCase("DTLS")) {
                        AppHelper2.applyMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                    } else {
                        AppHelper2.applyMediaEncryption(LinphoneCore.MediaEncryption.None);
                    }

                } else {
                    home.userPrefs.setMediaEncryption("NONE");
                    AppHelper2.applyMediaEncryption(LinphoneCore.MediaEncryption.None);
                }
            }

        }

        catch (NullPointerException e) {

            e.printStackTrace();
        }

        try
        {
            // Without a core, the codec setup is skipped.
            LinphoneCore lc = CoreManager.getCoreOrNull();
            if (lc != null) {
                PayloadType g729 = lc.findPayloadType("G729");
                PayloadType speex8 = lc.findPayloadType("SPEEX", 8000);
                PayloadType speex16 = lc.findPayloadType("SPEEX", 16000);
                PayloadType pcmu = lc.findPayloadType("PCMU");
                PayloadType pcma = lc.findPayloadType("PCMA");
                PayloadType amr = lc.findPayloadType("AMR");
                PayloadType amr_wb = lc.findPayloadType("AMR-WB");
                PayloadType opus = lc.findPayloadType("OPUS");
                PayloadType silk8 = lc.findPayloadType("SILK",8000);
                PayloadType silk12 = lc.findPayloadType("SILK",12000);
                PayloadType silk16 = lc.findPayloadType("SILK",16000);

                // Codec choice is fixed here on every config apply: only G729 and 16 kHz SILK stay
                // enabled. findPayloadType may return null for a codec the core lacks; that ends
                // the codec setup here.
                lc.enablePayloadType(g729, true);
                lc.enablePayloadType(pcma, false);
                lc.enablePayloadType(pcmu, false);
                lc.enablePayloadType(speex8, false);
                lc.enablePayloadType(speex16, false);
                lc.enablePayloadType(amr, false);
                lc.enablePayloadType(amr_wb, false);
                lc.enablePayloadType(opus, false);
                lc.enablePayloadType(silk8, false);
                lc.enablePayloadType(silk12, false);
                lc.enablePayloadType(silk16, true);
                // G729 receive format parameters are set to annexb=no after the codec set is
                // fixed.
                g729.setRecvFmtp("annexb=no");
            }
        } catch (LinphoneCoreException | NullPointerException e) {
            e.printStackTrace();
        }

        // apiDomain becomes the stored host that getGae returns, so later requests in this class
        // use it as their base URL.
        if (!(home.userPrefs.getGae().equals(home.apiDomain))) {
            home.userPrefs.setGae(home.apiDomain);
        }
        if (!(home.userPrefs.getGae().equals(home.apiDomain))) {
            home.userPrefs.setGae(home.apiDomain);

        }

        new StringBuilder().append(home.userPrefs.getFlag());

        // The DID account is built only when the server reports didStatus "true" and the stored
        // flag is false. The flag is set afterwards even if building failed, so this runs once
        // until a "false" status clears it.
        if (home.didStatus.equalsIgnoreCase("true") && !home.userPrefs.getFlag()) {
            try {

                Log.e("strDIDNumber",""+home.didNumber);
                Log.e("strDIDDomain",""+home.didDomain);
                Log.e("strDIDProxy",""+home.didProxy);
                Log.e("strDIDTransport",""+home.didTransport);

                String Username = home.didNumber;
                String Password = new String(Base64.decode("QnFaGQfYLIS7RRg=", Base64.DEFAULT), "UTF-8");
                String Domain = home.didDomain;
                String proxy = home.didProxy;
                String transport = home.didTransport;

                final String prefix = "sip:";
                final String suffix = "@";
                String uri = prefix + Username + suffix + Domain;
                try {

                    LinphoneAddress linphoneAddress = LinphoneCoreFactory.instance().createLinphoneAddress(uri);

                } catch (LinphoneCoreException e) {

                    e.printStackTrace();
                }


                LinphoneAddress.TransportType transportType;

                // "udp" and "tcp", in any case, map to their transport types, and every other
                // value maps to TLS. A null transport throws, and the outer catch ends the account
                // setup.
                if (transport.equalsIgnoreCase("udp")) {
                    transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
                } else if (transport.equalsIgnoreCase("tcp")) {
                    transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
                } else {
                    transport.equalsIgnoreCase("tls");
                    transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
                }

                CoreManager.getInstance();

                // The contact parameters carry push-notification fields with the current Firebase
                // token.
                final String contactParams = "app-id=YOUR_FIREBASE_APP_ID;pn-type=firebase;pn-tok="+FirebaseInstanceId.getInstance().getToken();

                AppHelper2.SipAccountBuilder builder = new AppHelper2.SipAccountBuilder(CoreManager.getCore());
                builder.username = Username;
                builder.password = Password;
                builder.domain = Domain;
                // The account is built and saved only when a DID proxy is given. It uses that
                // proxy as outbound proxy and the DID number as user id, and it is not made the
                // default account.
                if (!TextUtils.isEmpty(proxy)) {
                    builder.proxy = proxy;
                    builder.userId = Username;
                    builder.contactParams = contactParams;
                    builder.outboundProxyEnabled = true;
                    builder.enabled = true;
                    builder.avpfEnabled = false;
                    builder.transport = transportType;
                    builder.defaultAccount = false;
                    try {
                        builder.buildAndSave();

                    } catch (LinphoneCoreException e) {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            home.userPrefs.setFlag(true);
         } else if (home.didStatus.equalsIgnoreCase("false")) {

            // didStatus "false" clears the flag, so a later "true" registers the DID account
            // again. It also sets the stored username as the SIP identity and display number. Any
            // other status value changes nothing here.
            home.userPrefs.setFlag(false);

            String str;
            Context applicationContext;
            try {
                CardDetailsStore paystore = new CardDetailsStore(home.getApplicationContext(), home.sipManager);
                // If this setup throws, the method returns before the username is applied.
                CardDetailsStore.isStoreAvailable();

                str = home.userPrefs.getUsername();
                applicationContext = home.getApplicationContext();
            }catch (Exception e){

                e.printStackTrace();
                return;

            }

            try {
                PreferenceStore pref = new PreferenceStore(applicationContext);

                AppHelper2.applyUsername(str);
                pref.setDisplayNumber(str);
            } catch (Exception e) {
            }

        }
    }
}
