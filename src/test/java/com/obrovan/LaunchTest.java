package com.obrovan;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserLaunchShowsThePermissionDialog() {
        Host.server();
        Robolectric.buildActivity(Launcher_1.class).setup();
        Host.pump(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("OK", ((Button) dialog.findViewById(R.id.submit_butn)).getText().toString());
    }
}
