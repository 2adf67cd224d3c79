/*
 * Shows one virtual phone number, passed in the fragment's arguments, and lets the user
 * unsubscribe it, renew it or make it the default display number. onCreateView reads the number
 * into virtualNumbers, fills the text views, and sets the renew row and default switch from its
 * status and the stored display number. It then attaches click listeners, each opening a modal
 * dialog whose OK button does the work. The listeners share the fields subscriptionState,
 * subscriptionId and defaultNumber and element 0 of virtualNumbers. Default-number changes go
 * through saveDefaultNumber, which writes both AppHelper2 and PreferenceStore.
 */
package com.obrovan.frendyDID;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SwitchButton;

import java.util.ArrayList;

public final class VirtualNumberDetailFragment extends Fragment {
    /**
     * View references, bound once in onCreateView from fragment_virtual_number_view and used by
     * the click listeners below.
     */
    TextView phoneNumberView,countryNameView,expiryDateView,displayNumberView;
    ImageView deleteImage,addImage;
    SwitchButton subscribeSwitch,defaultSwitch;
    RelativeLayout topLayout;
    LinearLayout deleteButtonLayout,renewLayout;
    /**
     * Status copied from the number: 0 shows the renew row, and 1 is the only value that lets the
     * default switch open its dialog.
     */
    public int subscriptionState;
    /**
     * Holds the single number from the arguments; every handler reads element 0.
     */
    ArrayList<DidNumberInfo> virtualNumbers = new ArrayList<DidNumberInfo>();
    PreferenceStore accountHelper;
    /**
     * Display number read from PreferenceStore, kept here so the default-switch dialog can compare
     * against it without reading the store again; the dialog updates it after each save.
     */
    String defaultNumber = "";
    AppHelper2 store;
    /**
     * Numeric id of the number, later turned into a decimal string for the renew call, e.g. 42
     * becomes "42".
     */
    public int subscriptionId = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual_number_view, container, false);
        deleteImage = (ImageView) view.findViewById(R.id.image_delete);
        addImage = (ImageView) view.findViewById(R.id.imageview_add);
        subscribeSwitch = (SwitchButton) view.findViewById(R.id.switchBtnSubscribe);
        defaultSwitch   = (SwitchButton) view.findViewById(R.id.switchBtnDefault);
        phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
        displayNumberView = (TextView) view.findViewById(R.id.displayNumber);
        countryNameView = (TextView) view.findViewById(R.id.countryName);
        topLayout = (RelativeLayout)view.findViewById(R.id.topLayout);
        renewLayout = (LinearLayout)view.findViewById(R.id.linear_renew);
        expiryDateView = (TextView)view.findViewById(R.id.expiry_date);
        deleteButtonLayout = (LinearLayout)view.findViewById(R.id.deleteButton);
        this.store = AppHelper2.getInstance();
        Bundle bundle = getArguments();
        // The caller must put a serializable DidNumberInfo under the key "VirtualNumber", and
        // getArguments must not be null, or this line throws.
        DidNumberInfo virtualNumber = (DidNumberInfo) bundle.getSerializable("VirtualNumber");
        // One number is added here, so the size check below passes and index 0 is that number.
        virtualNumbers.add(virtualNumber);
        if (virtualNumbers.size() > 0){
            // The stored number has no leading plus, so one is added for display, e.g. 4412345 is
            // shown as +4412345.
            phoneNumberView.setText("+" + virtualNumbers.get(0).number);
            displayNumberView.setText("+" + virtualNumbers.get(0).number);
            countryNameView.setText(virtualNumbers.get(0).country);
            expiryDateView.setText(virtualNumbers.get(0).renewalDate);
            // Status and id are copied out so the listeners can use them without going back to the
            // list.
            subscriptionState = virtualNumbers.get(0).status;
            subscriptionId = virtualNumbers.get(0).id;
        }
        accountHelper = new PreferenceStore(getActivity());
        try {
            // A failing read leaves defaultNumber empty, so the default switch starts off.
            defaultNumber  = accountHelper.getDisplayNumber();
        } catch (Exception e) {
            defaultNumber = "";
        }
        // Renewing is offered only for status 0; every other status hides the row.
        if (subscriptionState == 0){
            renewLayout.setVisibility(View.VISIBLE);
        }else{
            renewLayout.setVisibility(View.GONE);
        }
        // The default switch starts on only when the stored display number is this number and the
        // number is active (status 1). If the stored number is this number but the number is
        // inactive, the stored default is put back to the username.
        if (defaultNumber != null && defaultNumber.equals(virtualNumbers.get(0).number)){
            if (subscriptionState == 1) {
                defaultSwitch.setChecked(true);
            }else{
                defaultSwitch.setChecked(false);
                // If getUsername returned null, the concatenation would save the four-letter text
                // "null", not a null value.
                saveDefaultNumber(""+accountHelper.getUsername(),getActivity());
            }
        }else{
            defaultSwitch.setChecked(false);
        }
        // Tapping the delete row asks for confirmation before unsubscribing this number.
        deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final Context context = getActivity();
                final String message = getString(R.string.subscription_message);
                final SwitchButton button = subscribeSwitch;
                // With unsubscribe fixed at true, the OK handler takes its first branch and passes
                // this number to SubscriptionNumberLoader.
                final boolean unsubscribe = true;
                final Dialog dialog = new Dialog(context);
                // Window.FEATURE_NO_TITLE must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not cancelable, so back and outside taps do nothing; only OK or the close icon
                // dismiss it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                ImageView closeTxt = (ImageView) dialog.findViewById(R.id.closeTxt);
                heading.setVisibility(View.INVISIBLE);
                TextView messageView = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                messageView.setText(message);
                btnOk.setText(context.getResources().getString(R.string.ok));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if (unsubscribe) {
                            if (virtualNumbers.size() > 0) {
                                // The loader gets the subscribe switch through its toggle field,
                                // so it can change the switch later; the switch is shown checked
                                // until then.
                                SubscriptionNumberLoader subscriptionNumberLoader = new SubscriptionNumberLoader(getActivity());
                                subscriptionNumberLoader.toggle = button;
                                button.setChecked(true);
                                // The id is passed as a decimal string and the number without the
                                // plus, e.g. "42" and "4412345".
                                subscriptionNumberLoader.loadSubscription(String.valueOf(virtualNumbers.get(0).id), virtualNumbers.get(0).number);
                            }
                        } else if (virtualNumbers.size() > 0) {
                            if (defaultNumber == null || defaultNumber.trim().length() <= 0) {
                                saveDefaultNumber("" + accountHelper.getUsername(), context);
                                defaultNumber = accountHelper.getUsername();
                                button.setChecked(false);
                            } else if (defaultNumber.equals(accountHelper.getUsername())) {
                                saveDefaultNumber("" + virtualNumbers.get(0).number, context);
                                defaultNumber = virtualNumbers.get(0).number;
                                button.setChecked(true);
                            } else {
                                saveDefaultNumber("" + accountHelper.getUsername(), context);
                                defaultNumber = accountHelper.getUsername();
                                button.setChecked(false);
                            }
                        }
                        // The dialog is cancelled after the handler runs, whichever branch was
                        // taken.
                        dialog.cancel();
                    }
                });

                // On this dialog the close icon only dismisses it and leaves the subscribe switch
                // as it was.
                closeTxt.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Opens the same confirmation as the delete row, with the same result: on OK,
        // loadSubscription runs and the switch is set off once the server confirms.
        subscribeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final Context context = getActivity();
                final String message = getString(R.string.subscription_message);
                final SwitchButton button = subscribeSwitch;
                final boolean unsubscribe = true;
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                ImageView closeTxt = (ImageView) dialog.findViewById(R.id.closeTxt);
                heading.setVisibility(View.INVISIBLE);
                TextView messageView = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                messageView.setText(message);
                btnOk.setText(context.getResources().getString(R.string.ok));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if (unsubscribe) {
                            if (virtualNumbers.size() > 0) {
                                SubscriptionNumberLoader subscriptionNumberLoader = new SubscriptionNumberLoader(getActivity());
                                subscriptionNumberLoader.toggle = button;
                                button.setChecked(true);
                                subscriptionNumberLoader.loadSubscription(String.valueOf(virtualNumbers.get(0).id), virtualNumbers.get(0).number);
                            }
                        } else if (virtualNumbers.size() > 0) {
                            if (defaultNumber == null || defaultNumber.trim().length() <= 0) {
                                saveDefaultNumber("" + accountHelper.getUsername(), context);
                                defaultNumber = accountHelper.getUsername();
                                button.setChecked(false);
                            } else if (defaultNumber.equals(accountHelper.getUsername())) {
                                saveDefaultNumber("" + virtualNumbers.get(0).number, context);
                                defaultNumber = virtualNumbers.get(0).number;
                                button.setChecked(true);
                            } else {
                                saveDefaultNumber("" + accountHelper.getUsername(), context);
                                defaultNumber = accountHelper.getUsername();
                                button.setChecked(false);
                            }
                        }
                        dialog.cancel();
                    }
                });

                // Closing without OK reverses the switch's current checked state, so on becomes
                // off and off becomes on.
                closeTxt.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if (button.isChecked()) {
                            button.setChecked(false);
                        } else {
                            button.setChecked(true);
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Lets the user make this number the display number, or put the username back.
        defaultSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // If the number is not active (status 1), the tap opens no dialog.
                if (subscriptionState == 1) {
                    final Context context = getActivity();
                    final String message = getString(R.string.display_number_message);
                    final SwitchButton button = defaultSwitch;
                    // With unsubscribe false, OK runs the default-number branch and does not
                    // contact the loader.
                    final boolean unsubscribe = false;
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                    ImageView closeTxt = (ImageView) dialog.findViewById(R.id.closeTxt);
                    heading.setVisibility(View.INVISIBLE);
                    TextView messageView = (TextView) dialog.findViewById(R.id.txtMessage);
                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    messageView.setText(message);
                    btnOk.setText(context.getResources().getString(R.string.ok));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View v) {
                            if (unsubscribe) {
                                if (virtualNumbers.size() > 0) {
                                    SubscriptionNumberLoader subscriptionNumberLoader = new SubscriptionNumberLoader(getActivity());
                                    subscriptionNumberLoader.loadSubscription(String.valueOf(virtualNumbers.get(0).id), virtualNumbers.get(0).number);
                                    button.setChecked(false);
                                }
                            } else if (virtualNumbers.size() > 0) {
                                // Empty stored default: the username is saved and the switch goes
                                // off. Example: stored "", username "alice", saves "alice".
                                if (defaultNumber == null || defaultNumber.trim().length() <= 0) {
                                    saveDefaultNumber("" + accountHelper.getUsername(), context);
                                    defaultNumber = accountHelper.getUsername();
                                    button.setChecked(false);
                                } else if (!defaultNumber.equals(virtualNumbers.get(0).number)) {
                                    saveDefaultNumber("" + virtualNumbers.get(0).number, context);
                                    defaultNumber = virtualNumbers.get(0).number;
                                    button.setChecked(true);
                                } else {
                                    saveDefaultNumber("" + accountHelper.getUsername(), context);
                                    defaultNumber = accountHelper.getUsername();
                                    button.setChecked(false);
                                }
                            }
                            dialog.cancel();
                        }
                    });


                    // As with the subscribe dialog, closing without OK reverses the switch's
                    // checked state before dismissing.
                    closeTxt.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View v) {
                            if (button.isChecked()) {
                                button.setChecked(false);
                            } else {
                                button.setChecked(true);
                            }
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Renew row, visible only for status 0; OK asks DidSessionHolder to renew this number by
        // its id.
        renewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final Activity activity = getActivity();
                final String message = getString(R.string.renew_message);
                final Dialog dialog = new Dialog(activity);
                // Feature 1 is Window.FEATURE_NO_TITLE, and color 0 is fully transparent, so this
                // dialog looks like the others.
                dialog.requestWindowFeature(1);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.frendy_common_dialog_with_close);
                TextView textView = (TextView) dialog.findViewById(R.id.txtHeading);
                ImageView closeTxt = (ImageView) dialog.findViewById(R.id.closeTxt);
                textView.setVisibility(View.INVISIBLE);
                TextView textView2 = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                btnOk.setText(R.string.renew);
                textView2.setText(message);
                // This later setText replaces the renew label, so the button shows the ok string.
                btnOk.setText(activity.getResources().getString(R.string.ok));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        DidSessionHolder didSessionHolder = new DidSessionHolder(activity);
                        StringBuilder stringBuilder = new StringBuilder();
                        // The int id is appended to a StringBuilder to make the decimal string
                        // that renewDidNumber takes.
                        stringBuilder.append(subscriptionId);
                        didSessionHolder.renewDidNumber(stringBuilder.toString());
                        dialog.cancel();
                    }
                });
                closeTxt.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Shows only an information message; OK just dismisses it and nothing is changed.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final Context context = getActivity();
                final String message = getString(R.string.add_number_message);
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // This layout has no close icon, and the dialog stays cancelable, so back also
                // dismisses it.
                dialog.setContentView(R.layout.frendy_common_dialog);
                TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                heading.setVisibility(View.INVISIBLE);
                TextView messageView = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                messageView.setText(message);
                btnOk.setText(context.getResources().getString(R.string.ok));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        return view;
    }
    //Stores the given number as the default display number
    static void saveDefaultNumber(String number, Context context) {
        // AppHelper2 is updated before the preferences. If it throws, setDisplayNumber is skipped,
        // and any exception is caught here, so callers change their switch and field even when
        // nothing was saved.
        try {
            PreferenceStore preferenceHolder = new PreferenceStore(context);
            AppHelper2.updateDefaultNumber(number);
            preferenceHolder.setDisplayNumber(number);
        } catch (Exception e) {
        }
    }
}
