package com.obrovan;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.frendyLibs.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The start (see README): a new user's way from launch to the home screen, printing each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Walks a new user from launch to Home and prints every screen and dialog on the way.
     */
    @Test
    public void start() {
        StubServer server = Host.server();
        Host.noContacts();
        Launcher_1 launcher = Robolectric.buildActivity(Launcher_1.class).setup().get();
        Host.pump(300);
        show(launcher);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butn).performClick();
        Host.grantRequested(launcher);

        PhoneNumber_2 number = Host.open(PhoneNumber_2.class);
        show(number);
        number.findViewById(R.id.countryCode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The walk relies on the picker's layout order: child 0 of the content root, whose child 0
        // is the search field and child 2 the result list. Reordering that layout breaks it.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("united kingdom");
        Host.pump(100);
        show("country picker", picker.getWindow().getDecorView());
        ((RecyclerView) root.getChildAt(2)).getChildAt(0).performClick();
        ((EditText) number.findViewById(R.id.enter_phone_number_et)).setText("7700900123");
        ((CheckBox) number.findViewById(R.id.checkbox_terms)).setChecked(true);
        number.findViewById(R.id.txt_term_condition).performClick();
        // The terms screen is finished to return to the number screen with its entries kept.
        Activity terms = Host.next();
        show(terms);
        terms.finish();
        show(number);
        number.findViewById(R.id.enter_submit_phone_number_iv).performClick();

        VerifyPhoneNumber_3 verify = Host.open(VerifyPhoneNumber_3.class);
        show(verify);
        String code = server.lastCode("447700900123");
        System.out.println("(SMS arrives: \"Your verification code is " + code + "\")");
        Host.sms("447700900999", "Your verification code is " + code);
        show(verify);

        Home_4 home = Host.open(Home_4.class);
        Host.pump(500);
        show(home);
        System.out.println("SIP account: " + CoreManager.getCore().getProxyConfigList()[0].getIdentity());
    }

    /**
     * The latest dialog is printed only while it is showing and has text. A closed or empty
     * spinner is left out.
     */
    static void show(Activity activity) {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !texts(dialog.getWindow().getDecorView()).isEmpty()) {
            show("  dialog", dialog.getWindow().getDecorView());
        }
    }

    static void show(String name, View root) {
        System.out.println(name + ": " + String.join(" | ", texts(root)));
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Depth-first in layout order. An invisible view hides its whole subtree. An empty text view
     * prints its hint in brackets, e.g. "[Phone number]".
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
