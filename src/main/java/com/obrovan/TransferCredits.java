/*
 * Lets the user pick a credit amount from a wheel of 1 to 5 and a recipient, then confirm and send
 * a transfer. The recipient comes either from a contact card, filled from the stored name, number
 * and image in PreferenceStore or else from the second entry of Home_4.contacts, or from a phone
 * field that keeps a "+code-" prefix built from the stored country code. The arrow swaps these two
 * modes with slide animations, and the layout that is visible decides where the transfer button
 * reads the number from. Confirming the dialog builds a TransferRequest from the session, the
 * number and the credit value and calls sendTransfer.
 */
package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendyTransfer.TransferRequest;
import com.obrovan.frendyTransfer.WheelView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TransferCredits extends Activity
{
    TextView headerText;
    TextView creditValueText;
    EditText creditInput;
    Button transferButton;
    LinearLayout backArrow;
    PreferenceStore session;
    ImageView arrowImage;
    WheelView creditWheel;
    List<String> creditValues;
    /**
     * Stays empty when no country code is stored; otherwise a code of "44" gives "+44-". Its
     * length is the index that both text watchers and the transfer check use as the start of the
     * typed number.
     */
    String countryPrefix = "";
    LinearLayout contactsSelection;
    LinearLayout numberEntry;
    LinearLayout arrowLayout;
    LinearLayout creditsDisplay;
    LinearLayout creditsSubmit;
    LinearLayout creditsDetails;
    LinearLayout creditsTo;
    LinearLayout creditsScroll;
    LinearLayout contactsLayout;
    /**
     * Held in a static field so the static cancelRotation can reach it; each call to startRotation
     * replaces it.
     */
    public static Animation rotateAnimation;
    /**
     * These contact card views are public static, so each onCreate overwrites them and they point
     * to the views of the instance created last.
     */
    public static TextView nameText;
    public static TextView phoneText;
    public static TextView initialText;
    public static ImageView contactImage;
    public static TextView countryCodeText;
    public static RelativeLayout contactLayout;
    /**
     * Six background drawables for the contact initial; the random pick below only reaches the
     * first four.
     */
    private static List<Integer> avatarDrawables = Arrays.asList(R.drawable.round_contact, R.drawable.round_contact_1, R.drawable.round_contact_2, R.drawable.round_contact_3, R.drawable.round_contact_4, R.drawable.round_contact_5);

    /**
     * Attached to every rotation that startRotation starts; none of its callbacks does anything.
     */
    Animation.AnimationListener rotateListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = TransferCredits.this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#e06400"));
        }
        setContentView(R.layout.transfer_credits);
        // Keeps the keyboard closed at start; touching the number field switches this mode back,
        // so the keyboard can open once the user taps it.
        TransferCredits.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Supplies the country code and the stored recipient name, number and image, and is passed
        // on to each TransferRequest.
        session = new PreferenceStore(TransferCredits.this);
        creditValues = new ArrayList<>();

        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.transfercredits));
        creditWheel = (WheelView) findViewById(R.id.wheel_id);
        creditValueText = (TextView) findViewById(R.id.txtCreditValue);
        nameText = (TextView) findViewById(R.id.txtTCName);
        phoneText = (TextView) findViewById(R.id.txtTCPhone);
        initialText = (TextView) findViewById(R.id.text_conact_first);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        transferButton = (Button) findViewById(R.id.btnTransferCredits);
        contactImage = (ImageView) findViewById(R.id.imgContact);
        contactsSelection = (LinearLayout) findViewById(R.id.LinLayforContactsSelection);
        numberEntry = (LinearLayout) findViewById(R.id.LinLayforEnterNumber);
        arrowLayout = (LinearLayout) findViewById(R.id.LinLayForArrow);
        arrowImage = (ImageView) findViewById(R.id.imgArrow);
        creditInput = (EditText) findViewById(R.id.enter_credit);
        contactLayout = (RelativeLayout) findViewById(R.id.layoutcontact);
        countryCodeText = (TextView) findViewById(R.id.txtCountry_code);

        creditsDisplay = (LinearLayout) findViewById(R.id.linear_CreditsDisplay);
        creditsSubmit = (LinearLayout) findViewById(R.id.linear_CreditsSubmit);
        creditsDetails = (LinearLayout) findViewById(R.id.linear_CreditsDetails);
        creditsTo = (LinearLayout) findViewById(R.id.linear_CreditsTo);
        creditsScroll = (LinearLayout) findViewById(R.id.linear_CreditsScroll);
        contactsLayout = (LinearLayout) findViewById(R.id.linear_Contacts);

        // Each section starts 100 ms after the one before it, from 300 ms for index 3 to 800 ms
        // for index 8, and each slide lasts 300 ms, so the last one ends 1100 ms after onCreate.
        slideIn(creditsDisplay, 3);
        slideIn(creditsScroll, 4);
        slideIn(creditsTo, 5);
        slideIn(contactsLayout, 6);
        slideIn(creditsDetails, 7);
        slideIn(creditsSubmit, 8);

        // If anything inside the try fails, countryPrefix keeps its empty value and the number
        // field starts empty.
        if (session.getCountryCode() != null)
        {
            try
            {
                String code = session.getCountryCode();
                countryPrefix = "+" + code + "-";
            }
            catch (Exception e)
            {
            }
        }

        // Prefilled with the prefix, with the cursor put at its end, so typing continues right
        // after the "-".
        creditInput.setText("" + countryPrefix);
        Selection.setSelection(creditInput.getText(), creditInput.getText().length());

        creditInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // A '0' typed right after the prefix is dropped. Removing it calls setText, which
                // fires this watcher again until the first digit is no longer '0'; the cursor then
                // goes back to where the '0' was.
                int index = countryPrefix.length();
                // The length check keeps charAt in range while the text is no longer than the
                // prefix, for example right after the prefix alone has been set.
                if (s.length() > index && s.charAt(index) == '0')
                {
                    String modifiedString = replaceDigitAtIndex(s.toString(), index, "");
                    creditInput.setText(modifiedString);
                    Selection.setSelection(creditInput.getText(), index);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any edit that breaks the prefix resets the whole field to the prefix alone,
                // losing the typed digits. For example, deleting a '4' from "+44-123" gives
                // "+4-123", which does not start with "+44-", so the field becomes "+44-". With an
                // empty prefix startsWith always holds, so this never resets.
                if (!s.toString().startsWith(countryPrefix))
                {
                    creditInput.setText("" + countryPrefix);
                    Selection.setSelection(creditInput.getText(), creditInput.getText().length());
                }
            }
        });

        // The second contact of Home_4.contacts is used only when neither a name nor a number is
        // stored; if just one of them is stored, the else branch shows both values as they are.
        if (session.getTcName() == null && session.getTcNumber() == null)
        {

            // Index 1 is read below, so at least two contacts are needed; with fewer, the name and
            // phone views keep the text they have in the layout.
            if (Home_4.contacts.size() > 1)
            {
                // A name equal to its number means the contact has no saved name, so "Unnamed" and
                // the initial "U" are shown instead.
                if (Home_4.contacts.get(1).name.equals(Home_4.contacts.get(1).number))
                    nameText.setText("Unnamed");
                else
                    nameText.setText(Home_4.contacts.get(1).name);

                phoneText.setText(Home_4.contacts.get(1).number);

                // With a photo the image view is shown on a plain grey background; without one,
                // the initial letter is shown on a random avatar drawable.
                if (Home_4.contacts.get(1).photoUri != null)
                {
                    Picasso.with(getApplicationContext()).load(Home_4.contacts.get(1).photoUri).into(contactImage, null);
                    contactImage.setVisibility(View.VISIBLE);
                    initialText.setVisibility(View.GONE);
                    contactLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }
                else
                {
                    String firstLetter;
                    contactImage.setVisibility(View.GONE);
                    initialText.setVisibility(View.VISIBLE);
                    if (Home_4.contacts.get(1).name.equals(Home_4.contacts.get(1).number))
                        initialText.setText("U");
                    else if (Home_4.contacts.get(1).name.length() > 0)
                    {
                        firstLetter = "" + Home_4.contacts.get(1).name.charAt(0);
                        initialText.setText(firstLetter.toUpperCase());
                    }
                    Random rnd = new Random();
                    // nextInt(4) returns 0 to 3, and taking it modulo the six-entry list leaves it
                    // unchanged, so only the first four drawables can be chosen.
                    int n = rnd.nextInt(4);
                    n = n % avatarDrawables.size();
                    contactLayout.setBackgroundResource(avatarDrawables.get(n));
                }
            }
        }
        else
        {
            nameText.setText(session.getTcName());
            phoneText.setText(session.getTcNumber());
            // A blank or null stored image goes straight to the initial-letter layout. An
            // exception raised while starting the Picasso load falls back to the same layout in
            // the catch block.
            if (session.getTcImage() != null && session.getTcImage().trim().length() > 0)
            {
                try
                {
                    Picasso.with(getApplicationContext()).load(session.getTcImage()).into(contactImage, null);
                    contactImage.setVisibility(View.VISIBLE);
                    initialText.setVisibility(View.GONE);
                    contactLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }
                catch (Exception e)
                {
                    String firstLetter;
                    contactImage.setVisibility(View.GONE);
                    initialText.setVisibility(View.VISIBLE);
                    if (session.getTcName() != null && session.getTcName().length() > 0)
                    {
                        firstLetter = "" + session.getTcName().charAt(0);
                        initialText.setText(firstLetter.toUpperCase());
                    }

                    Random rnd = new Random();
                    int n = rnd.nextInt(4);
                    n = n % avatarDrawables.size();
                    contactLayout.setBackgroundResource(avatarDrawables.get(n));
                }
            }
            else
            {
                String firstLetter;
                contactImage.setVisibility(View.GONE);
                initialText.setVisibility(View.VISIBLE);
                // A stored number may come without a stored name; then no initial is shown.
                if (session.getTcName() != null && session.getTcName().length() > 0)
                {
                    firstLetter = "" + session.getTcName().charAt(0);
                    initialText.setText(firstLetter.toUpperCase());
                }
                Random rnd = new Random();
                int n = rnd.nextInt(4);
                n = n % avatarDrawables.size();
                contactLayout.setBackgroundResource(avatarDrawables.get(n));
            }

        }
        // The wheel gets the strings "1" to "5", and index 0, that is "1", is selected. The
        // selection listener is only registered further down, after this selectIndex call.
        for (int i = 1; i < 6; i++)
            creditValues.add(String.valueOf(i));

        creditWheel.setItems(creditValues);
        creditWheel.selectIndex(0);
        creditWheel.setMinSelectableIndex(0);

        creditInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View v, MotionEvent event)
            {
                // Lifts the always-hidden mode set in onCreate, so the keyboard may open for this
                // field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                // Return false so that touch event is transferred to
                // EditText, which will ensure the input cursor is placed
                // at the touch location.
                return false;
            }
        });

        creditWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
        {
            @Override
            public void onWheelItemSelected(int position)
            {
                // The position indexes creditValues directly, so position 2 shows "3".
                creditValueText.setText(creditValues.get(position));
            }
        });

        arrowLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // A hidden number layout means the contact card is showing. The card slides out
                // 1000 px to the left, the number layout slides in, the arrow turns to 180 and the
                // card stops taking clicks. The other branch reverses this with a 1500 px slide
                // and sets the arrow to 360.
                if (numberEntry.getVisibility() == View.GONE)
                {
                    startRotation();
                    slideOutSlideIn(contactsSelection, numberEntry, -1000.0f);
                    cancelRotation();
                    arrowImage.setRotation(180);
                    contactsSelection.setClickable(false);
                }
                else if (contactsSelection.getVisibility() == View.GONE)
                {
                    startRotation();
                    slideOutSlideIn(numberEntry, contactsSelection, -1500.0f);
                    cancelRotation();
                    arrowImage.setRotation(360);
                    contactsSelection.setClickable(true);
                }
            }
        });

        contactsSelection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Opens the contact list screen on top of this one; this screen stays underneath.
                Intent contactIntent = new Intent(getApplicationContext(), TranferCreditsContact.class);
                startActivity(contactIntent);
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // The credit text must be non-empty and not "0"; the wheel only offers "1" to "5",
                // so this fails mainly while the text still holds its layout value.
                if (creditValueText.getText().toString().length() > 0 && !creditValueText.getText().toString().equals("0"))
                {
                    // The visible layout decides the mode: the typed number field or the contact
                    // card.
                    if (numberEntry.getVisibility() == View.VISIBLE)
                    {
                        // Text no longer than the prefix, or with no digit, means no number has been
                        // typed after the prefix, so no dialog is shown.
                        if (creditInput.getText().toString().length() > countryPrefix.length() && creditInput.getText().toString().matches(".*[0-9].*"))
                        {
                            final Dialog dialog = new Dialog(TransferCredits.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setContentView(R.layout.frendy_common_dialog_with_close);

                            TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                            TextView contents = (TextView) dialog.findViewById(R.id.txtMessage);
                            Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
                            ImageView closeIcon = (ImageView) dialog.findViewById(R.id.closeTxt);
                            // Only digits are kept, so the '+' and '-' of the prefix are stripped
                            // and the '+' test below can never match. The check above makes sure a
                            // digit is left.
                            String transfernumber = creditInput.getText().toString().replaceAll("[^0-9]", "");
                            // Only one leading '0' is dropped. For example, "+44-123" gives
                            // "44123", and with an empty prefix "0123" gives "123".
                            if (transfernumber.charAt(0) == '0' || transfernumber.charAt(0) == '+')
                                transfernumber = transfernumber.substring(1);

                            heading.setText(getResources().getString(R.string.are_you_sure));
                            contents.setText(getResources().getString(R.string.want_to_transfer) + " " + creditValueText.getText().toString() + " " + getResources().getString(R.string.credits_to) + " " + transfernumber);
                            btnOK.setText(getResources().getString(R.string.transfer));

                            // transfernumber is assigned twice, so it is not effectively final and
                            // the click listener can't capture it; this copy can.
                            String finalTransfernumber = transfernumber;
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The credit value is read again when OK is tapped, while the
                                    // number was fixed when the dialog was built.
                                    TransferRequest transferRequest = new TransferRequest(TransferCredits.this, session, finalTransfernumber, creditValueText.getText().toString());
                                    transferRequest.sendTransfer();
                                    dialog.dismiss();
                                }
                            });
                            closeIcon.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                            // Shown when only the prefix is there or the text has no digit.
                            new MessageDisplayer(TransferCredits.this, "Please enter the contact to transfer.", Toast.LENGTH_LONG).showToast();
                        }
                    }
                    else
                    {
                        // In contact mode, a shown phone number counts as a chosen recipient. The
                        // number sent comes from the phone text, while the dialog shows the name.
                        if (phoneText.getText().toString().trim().length() > 0)
                        {
                            final Dialog dialog = new Dialog(TransferCredits.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setContentView(R.layout.frendy_common_dialog_with_close);

                            TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                            TextView contents = (TextView) dialog.findViewById(R.id.txtMessage);
                            Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
                            ImageView closeIcon = (ImageView) dialog.findViewById(R.id.closeTxt);
                            heading.setText(getResources().getString(R.string.are_you_sure));

                            // Only whitespace is removed here, so a leading '+' from the shown
                            // phone number is still there and is dropped by the next check. The
                            // check above makes sure the number is not empty.
                            String transfernumber = phoneText.getText().toString().replaceAll("\\s", "");
                            // For example, "+44 123 456" becomes "+44123456" and then "44123456".
                            if (transfernumber.charAt(0) == '0' || transfernumber.charAt(0) == '+')
                                transfernumber = transfernumber.substring(1);

                            // The dialog names the contact, while the number sent is taken from
                            // the phone text.
                            contents.setText(getResources().getString(R.string.want_to_transfer) + " " + creditValueText.getText().toString() + " " + getResources().getString(R.string.credits_to) + " " + nameText.getText().toString());
                            btnOK.setText(getResources().getString(R.string.transfer));


                            String finalTransfernumber = transfernumber;
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TransferRequest transferRequest = new TransferRequest(TransferCredits.this, session, finalTransfernumber, creditValueText.getText().toString());
                                    transferRequest.sendTransfer();
                                    dialog.dismiss();
                                }
                            });


                            closeIcon.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                        else
                        {
                            new MessageDisplayer(TransferCredits.this, "Please select the contact to transfer.", Toast.LENGTH_LONG).showToast();
                        }
                    }
                }
                else
                {
                    // Reached when the credit text is empty or "0", before either mode is checked.
                    new MessageDisplayer(TransferCredits.this, "Please select a valid credit value.", Toast.LENGTH_LONG).showToast();
                }
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * A new animation is loaded on each call and stored in the shared static field, so
     * cancelRotation acts on the one started last. It must run before cancelRotation, which
     * otherwise finds the field null.
     */
    final void startRotation()
    {
        rotateAnimation = AnimationUtils.loadAnimation(TransferCredits.this, R.anim.rotateciecle);
        rotateAnimation.setAnimationListener(rotateListener);
        arrowImage.startAnimation(rotateAnimation);
    }

    /**
     * Static, so it works only on the shared rotateAnimation field and not on an instance's arrow
     * directly.
     */
    static void cancelRotation()
    {
        rotateAnimation.cancel();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * index must be less than the length of original, or substring throws; onTextChanged only
     * calls it after checking that the text is longer than index.
     */
    public static String replaceDigitAtIndex(String original, int index, String replacement)
    {
        // Removes the character at index instead of replacing it when the last argument is
        // empty. For example, ("+44-0123", 4, "") returns "+44-123".
        String result = original.substring(0, index) + replacement + original.substring(index + 1);
        return result;
    }

    /**
     * Any running animation is cancelled first, then the view is put 100 px below its place and
     * made fully transparent. It rises and fades in over 300 ms after a delay of index × 100 ms,
     * so index 4 waits 400 ms.
     */
    private static void slideIn(View view, int index)
    {
        view.animate().cancel();
        view.setTranslationY(100f); // Initial position
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(300)
                .setStartDelay(index * 100); // Staggered delay
    }

    /**
     * Moves outLayout from 0 to outDistance on the x axis and inLayout from 1000 to 0, each over
     * 1000 ms, with fillAfter keeping the end offsets. The visibility is switched right after the
     * animations start, so the mode checks in the arrow listener see the new state at once, even
     * while the slide is still running.
     */
    private void slideOutSlideIn(LinearLayout outLayout, LinearLayout inLayout, float outDistance)
    {
        TranslateAnimation rightSwipeIn = new TranslateAnimation(1000.0f, 0.0f, 0.0f, 0.0f);
        TranslateAnimation rightSwipeOut = new TranslateAnimation(0.0f, outDistance, 0.0f, 0.0f);
        rightSwipeOut.setDuration(1000);
        rightSwipeOut.setFillAfter(true);
        rightSwipeOut.start();

        rightSwipeIn.setDuration(1000);
        rightSwipeIn.setFillAfter(true);
        rightSwipeIn.start();

        // The listener is set before startAnimation below, so it also makes inLayout visible as
        // soon as the slide-in begins.
        rightSwipeIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                inLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        outLayout.startAnimation(rightSwipeOut);
        inLayout.startAnimation(rightSwipeIn);

        outLayout.setVisibility(View.GONE);
        inLayout.setVisibility(View.VISIBLE);
    }
}
