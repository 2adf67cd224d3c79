/*
 * Shows a profile screen built entirely in onCreate. Stored session values fill the balance and
 * number texts, and three rows switch which of three marker images is visible along with a
 * caption. A background Retrofit call fetches plan history, passing the full request URL
 * Base64-encoded. A success reply with entries puts the count on screen and into historyCount. The
 * go-to row reads which marker is visible to open AddCredits or, only when historyCount is above
 * zero, MyPlans. The name, email and location rows open one-button alert dialogs, and the
 * date-of-birth row starts VirtualNumberActivity.
 */
package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.frendyDID.VirtualNumberActivity;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * View references and historyCount are kept in fields because the click listeners and the network
 * callback run after onCreate has returned and still need them.
 */
public class MyProfile extends Activity
{
    TextView headerText, nameTopText, amountText, contactText, planDetailsText, planText;
    LinearLayout backArrowLayout, creditsLayout, activePlanLayout, powerPointLayout, gotoLayout, nameLayout, emailLayout, dobLayout, locationLayout;
    PreferenceStore sessionManager;
    ImageView profileImage, creditsImage, powerPointImage;
    /**
     * Count of plan-history entries from a success reply. It stays 0 when offline, on failure, on
     * an empty history and until the reply arrives. While it is 0 the go-to row cannot open
     * MyPlans.
     */
    int historyCount =0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Code added for changing the color of status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }

        // The layout must be inflated before any findViewById below. Otherwise each lookup returns
        // null and the first setter called on it throws.
        setContentView(R.layout.activity_myprofile);

        sessionManager = new PreferenceStore(this);

        this.headerText = (TextView) findViewById(R.id.header_text);
        amountText = (TextView) findViewById(R.id.AmountVal);
        contactText = (TextView) findViewById(R.id.txt_contact);
        planDetailsText = (TextView) findViewById(R.id.txt_planDetails);
        profileImage = (ImageView) findViewById(R.id.image_profile);
        creditsImage = (ImageView) findViewById(R.id.image_credits);
        powerPointImage = (ImageView) findViewById(R.id.image_powerpoint);
        nameTopText = (TextView) findViewById(R.id.txt_NameTop);

        this.backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        this.creditsLayout = (LinearLayout) findViewById(R.id.linear_Credit);
        this.activePlanLayout = (LinearLayout) findViewById(R.id.linear_ActivePlan);
        this.powerPointLayout = (LinearLayout) findViewById(R.id.linear_powerPoint);

        this.nameLayout = (LinearLayout) findViewById(R.id.linear_Name);
        this.emailLayout = (LinearLayout) findViewById(R.id.linear_Email);
        this.dobLayout = (LinearLayout) findViewById(R.id.linear_DOB);
        this.locationLayout = (LinearLayout) findViewById(R.id.linear_Location);

        this.gotoLayout = (LinearLayout) findViewById(R.id.linear_goto);
        planText = (TextView) findViewById(R.id.txt_plan);

        // Unlike the other profile rows, date of birth starts another activity instead of showing
        // a dialog. The application context serves only as the Intent's package context, and the
        // activity is started from this activity, so no new-task flag is needed.
        dobLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mainIntent = new Intent(getApplication(), VirtualNumberActivity.class);
                startActivity(mainIntent);
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on every tap. Touching outside does not close it, so the
                // OK button or the back key is the way out.
                final Dialog dialog = new Dialog(MyProfile.this);
                // requestWindowFeature has to precede setContentView, because Android throws if a
                // window feature is requested after content has been added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);

                TextView txt_header = (TextView) dialog.findViewById(R.id.txtHeading);
                txt_header.setText(getResources().getString(R.string.alert));

                TextView txt_msg = (TextView) dialog.findViewById(R.id.txtMessage);
                Button Btn_Ok = (Button) dialog.findViewById(R.id.btnOk);

                txt_msg.setText(getResources().getString(R.string.alert_message));
                Btn_Ok.setText(getResources().getString(R.string.ok));

                Btn_Ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Same alert as the name row, built the same way from the shared dialog layout and
        // strings.
        emailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);

                TextView txt_header = (TextView) dialog.findViewById(R.id.txtHeading);
                txt_header.setText(getResources().getString(R.string.alert));

                TextView txt_msg = (TextView) dialog.findViewById(R.id.txtMessage);
                Button Btn_Ok = (Button) dialog.findViewById(R.id.btnOk);

                txt_msg.setText(getResources().getString(R.string.alert_message));
                Btn_Ok.setText(getResources().getString(R.string.ok));

                Btn_Ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }   });
                dialog.show();
            }   });

        // Third copy of the alert dialog, for the location row. The three copies differ only in
        // which row they are attached to.
        locationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);

                TextView txt_header = (TextView) dialog.findViewById(R.id.txtHeading);
                txt_header.setText(getResources().getString(R.string.alert));

                TextView txt_msg = (TextView) dialog.findViewById(R.id.txtMessage);
                Button Btn_Ok = (Button) dialog.findViewById(R.id.btnOk);

                txt_msg.setText(getResources().getString(R.string.alert_message));
                Btn_Ok.setText(getResources().getString(R.string.ok));

                Btn_Ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // Without a network the request is skipped entirely, so planText keeps its layout text and
        // historyCount stays 0.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        PreferenceStore store = new PreferenceStore(getApplicationContext());

        if (networkChecker.isNetworkAvailable()) {
            try {
                // The base URL only selects the server from a stored value. The plan-history URL,
                // with account number and country code, is assembled separately and travels as the
                // request parameter. An exception here, such as a base URL that Retrofit rejects,
                // lands in the outer catch and is only printed.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + store.getGae())
                        .build();
                // connect to the webservice client
                // encode the account details
                String fetchPlanHistoryAPI = AppConstants.httpsPrefix + store.getApi() + AppConstants.fetchMyPlanHistoryPath + "iaccount=" +
                        store.getAccountNo() + "&userCountryCode=" + store.getCountryCode();
                // UTF-8 bytes of the request URL
                byte[] data = new byte[0];
                try {
                    // Every Java platform must support UTF-8, so this catch is not expected to
                    // run. If it did, data would stay the zero-length array.
                    data = fetchPlanHistoryAPI.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64-encode the request URL
                String encodedPlanHistoryAPI = Base64.encodeToString(data, Base64.DEFAULT);
                // Base64.DEFAULT wraps output at 76 characters and ends each line with a newline.
                // A 100-byte URL therefore becomes 136 characters, sent as a 76-character line and
                // a 60-character line, each followed by a newline.
                APIService service = retrofit.create(APIService.class);
                // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure
                // on the main thread, which is why the callback may set planText directly.
                Call<ResponseBody> loginCall = service.initRequestWithParam(encodedPlanHistoryAPI);
                // send request in background
                loginCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String planHistoryDetails = "";
                            try {
                                // body() is null for a non-2xx reply, so bytes() throws and the
                                // outer catch swallows it. An IOException instead leaves the
                                // string empty, and the JSON parse below then fails without any
                                // message.
                                planHistoryDetails = new String(response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            JSONObject planHistoryObject = null;
                            try {
                                // getString throws when "errorMessage" or "status" is absent, so
                                // such a reply is ignored even if it carries data. The status test
                                // ignores case, so "SUCCESS" also passes.
                                planHistoryObject = new JSONObject(planHistoryDetails);
                                String errorMesage = planHistoryObject.getString("errorMessage");
                                String err_status = planHistoryObject.getString("status");
                                if (err_status.equalsIgnoreCase("success")) {
                                    JSONObject dataObject = planHistoryObject.getJSONObject("data");
                                    JSONArray historyArr = dataObject.getJSONArray("history");
                                    // With three entries the screen shows "3" and historyCount
                                    // becomes 3. An empty array leaves both unchanged.
                                    if (historyArr.length() > 0) {
                                        planText.setText(historyArr.length() + "");
                                        historyCount = historyArr.length();
                                    }
                                }
                            } catch (Exception e) {
                                // do nothing..
                            }
                        } catch (Exception exc) {
                        }
                    }
                    // A failed call is ignored: no message appears and historyCount stays 0.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        headerText.setText(getResources().getString(R.string.myprofile));
        // A balance of exactly "0", blank text or none stored shows "0". Any other value, e.g.
        // "12.50", is shown as stored. " 0 " is not equal to "0", so it is shown with its spaces.
        String balance = sessionManager.getBalance();
        if (balance != null && !balance.equals("0") && balance.trim().length() > 0) {
            amountText.setText(balance);
        } else {
            amountText.setText("0");
        }

        try
        {
            // The stored username is shown with a leading "+", so "441234" displays as "+441234"
            // in both the top name and the contact line. Any exception leaves both texts as the
            // layout set them.
            this.nameTopText.setText("+" + this.sessionManager.getUsername());
            this.contactText.setText("+" + this.sessionManager.getUsername());
        } catch (Exception e) { }

        // The credits marker starts visible, matching the initial caption. A go-to tap before any
        // row is chosen therefore opens AddCredits.
        showOnlyImage(creditsImage);

        this.planDetailsText.setText(getResources().getString(R.string.my_profile_add));

        this.backArrowLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // This row makes profileImage the visible marker. With that marker visible neither go-to
        // branch matches, so the go-to row does nothing in this state.
        this.powerPointLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                planDetailsText.setText(getResources().getString(R.string.achievements));
                showOnlyImage(profileImage);
            }
        });

        this.creditsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                planDetailsText.setText(getResources().getString(R.string.my_profile_add));
                showOnlyImage(creditsImage);
            }
        });

        // Selecting this row shows powerPointImage, the only state in which the go-to row may open
        // MyPlans.
        this.activePlanLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                planDetailsText.setText(getResources().getString(R.string.packets));
                showOnlyImage(powerPointImage);
            }
        });

        this.gotoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Marker visibility is the only record of the selected row. showOnlyImage leaves
                // exactly one marker visible, so at most one branch can apply.
                if (creditsImage.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(MyProfile.this, AddCredits.class);
                    startActivity(intent);
                } else if (powerPointImage.getVisibility() == View.VISIBLE) {
                    // Before the history reply arrives, or when it had no entries, the tap is
                    // ignored without any message.
                    if (historyCount > 0) {
                        Intent intent = new Intent(MyProfile.this, MyPlans.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Hides all three markers, then shows the given one. The hides must come first: each caller
     * passes one of the three markers, which would otherwise be hidden again. Passing any other
     * ImageView would leave all three hidden.
     */
    private void showOnlyImage(ImageView visibleImage)
    {
        this.profileImage.setVisibility(View.GONE);
        this.powerPointImage.setVisibility(View.GONE);
        this.creditsImage.setVisibility(View.GONE);

        visibleImage.setVisibility(View.VISIBLE);
    }
}
