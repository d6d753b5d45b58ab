/*
 * Robolectric tests for the intro screen's startup gate. The screen asks for READ_PHONE_STATE.
 * Once the permission is granted, either beforehand or at the prompt, it starts MainActivity and
 * finishes. A denial shows a toast and closes the screen. With no network, a dialog appears, and
 * its negative button closes the screen without starting MainActivity.
 */
package com.melberex.hh2017_App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Used both to grant the permission up front and as the permissions array passed back in
     * simulated results.
     */
    private static final String[] PHONE = { Manifest.permission.READ_PHONE_STATE };

    /** whether the intro screen started MainActivity (the permission prompt is a started activity too) */
    private static boolean startedMain(IntroActivity intro) {
        // Drains every started intent, because the permission prompt is recorded as a started
        // activity too. Draining empties the queue, so a second call would return false.
        for (Intent next; (next = shadowOf(intro).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped; only one naming MainActivity counts.
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private IntroActivity launch() {
        // setup() runs create, start and resume, so the permission request and network check have
        // already happened when this returns.
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    @Test
    public void grantedPromptStartsMainActivity() {
        IntroActivity intro = launch();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(intro.isFinishing());

        intro.onRequestPermissionsResult(0, PHONE, new int[] { PackageManager.PERMISSION_GRANTED });

        assertTrue(startedMain(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void permissionHeldStartsMainActivityWithoutPrompt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        IntroActivity intro = launch();
        assertTrue(startedMain(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedPromptShowsToastAndCloses() {
        IntroActivity intro = launch();
        intro.onRequestPermissionsResult(0, PHONE, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("권한 승인을 하셔야만 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        assertFalse(startedMain(intro));
    }

    @Test
    public void noNetworkShowsDialogThatCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection, which triggers the dialog instead of the
        // main screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        IntroActivity intro = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.stc_unconnect_network), shadowOf(dialog).getMessage().toString());
        assertFalse(intro.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's follow-up work is posted, so the looper must run before finishing can be
        // observed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
        assertFalse(startedMain(intro));
    }
}
