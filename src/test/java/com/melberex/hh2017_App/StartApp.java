/*
 * Follows the launch path: the launcher intent builds IntroActivity, the phone-state permission is
 * granted and its result handed in, and the next intent is built as MainActivity. The last URLs
 * loaded by its two web views are printed.
 */
package com.melberex.hh2017_App;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does (README: the start command); it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        System.out.println("screen: IntroActivity");
        String[] permission = { Manifest.permission.READ_PHONE_STATE };
        // The grant goes into the shadow before the callback, so a later permission check by the
        // app also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        intro.onRequestPermissionsResult(0, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        Intent next = shadowOf(intro).getNextStartedActivity();
        // The intent's target is not checked; MainActivity is built from it whatever it names.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("webView: " + shadowOf(((MainActivity) main).mView).getLastLoadedUrl());
        System.out.println("webViewCtl: " + shadowOf(((MainActivity) main).mViewCtl).getLastLoadedUrl());
    }
}
