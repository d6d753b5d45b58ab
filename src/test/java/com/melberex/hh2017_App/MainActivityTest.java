package com.melberex.hh2017_App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostWebView.class)
public class MainActivityTest {
    static final String LOGIN_POST = "https://app-host.example:447/happ2/happ_login_cdv.asp";

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    static MainActivity.MViewAPI api(MainActivity main) {
        return (MainActivity.MViewAPI) shadowOf(main.mView).getJavascriptInterface("mViewAPI");
    }

    static ShadowPostWebView posted(WebView view) {
        return Shadow.extract(view);
    }

    @Test
    public void startsBothWebViewsOnTheirPages() {
        MainActivity main = start(null);
        assertEquals("file:///android_asset/www/intro.html", lastUrl(main.mView));
        assertEquals("https://localhost/index.html", lastUrl(main.mViewCtl));
        assertNotNull(shadowOf(main.mView).getJavascriptInterface("mViewAPI"));
        assertNotNull(shadowOf(main.mViewCtl).getJavascriptInterface("mViewCtlAPI"));
    }

    @Test
    public void autoLoginPostsTheStoredUserAndReturnLink() {
        MainActivity main = start(new Intent().putExtra("s_url", "http://app-host.example/happ2/item.asp?no=7"));
        MainActivity.MViewAPI api = (MainActivity.MViewAPI) shadowOf(main.mViewCtl).getJavascriptInterface("mViewCtlAPI");
        assertEquals("http://app-host.example/happ2/item.asp?no=7", api.fnGetReturnUrl());

        api.fnAutoLogin("null", "01012345678");
        api.fnAutoLogin("", "01012345678");
        idle();
        assertNull(posted(main.mView).postedUrl);

        api.fnAutoLogin("ABC+12=", "010 1234");
        idle();
        assertEquals(LOGIN_POST, posted(main.mView).postedUrl);
        assertEquals("hdAppID=YOUR_APP_ID&hdAppVersion=1.0&hdMode=app_login&hdUserCodeEnc=ABC%2B12%3D&hdPhoneEnc=010+1234"
                + "&hdReturnUrl=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fitem.asp%3Fno%3D7", posted(main.mView).postedData);
        assertEquals("", api.fnGetReturnUrl());
    }

    @Test
    public void joinAndLoginPages() {
        MainActivity main = start(null);
        MainActivity.MViewAPI api = api(main);
        api.fnGoJoinPage("01012345678");
        idle();
        assertEquals(LOGIN_POST, posted(main.mView).postedUrl);
        assertEquals("hdAppID=YOUR_APP_ID&hdAppVersion=0.1&hdMode=app_login&hdPhoneEnc=01012345678&hdReturnUrl=", posted(main.mView).postedData);

        api.fnMViewInit();
        idle();
        assertEquals(main.sLoginUrl, lastUrl(main.mView));
        main.mView.loadUrl("http://app-host.example/happ2/home/index.asp");
        api.fnMViewInit();
        idle();
        assertEquals("http://app-host.example/happ2/home/index.asp", lastUrl(main.mView));

        api.fnGoLoginPage();
        idle();
        assertEquals("javascript:fnLoginView('" + main.sLoginUrl + "');", lastUrl(main.mView));
    }

    @Test
    public void connectStateShowsFailureAndClosesOnLogout() {
        MainActivity main = start(null);
        MainActivity.MViewAPI api = api(main);
        api.setConnectState("login_fail", "비밀번호가 틀립니다.");
        assertEquals("비밀번호가 틀립니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(main.isFinishing());
        api.setConnectState("logout", "");
        assertTrue(main.isFinishing());
    }

    @Test
    public void controllerCallsReachTheControllerPage() {
        MainActivity main = start(null);
        MainActivity.MViewAPI api = api(main);
        api.fnAutoLoginSave("Y", "a'b");
        idle();
        assertEquals("javascript:fnAutoLoginSave('Y', 'a\\u0027b');", lastUrl(main.mViewCtl));
        api.fnLoginConfirm("ABC");
        idle();
        assertEquals("javascript:fnLoginConfirm('ABC');", lastUrl(main.mViewCtl));
        api.fnLocalStorageRemove("autoLoginKey");
        idle();
        assertEquals("javascript:fnLocalStorageRemove('autoLoginKey');", lastUrl(main.mViewCtl));
        api.fnJSConfirm("n", "t", "c\n", "http://app-host.example/x");
        idle();
        assertEquals("javascript:fnJSConfirm('n', 't', 'c\\u000a', 'http://app-host.example/x');", lastUrl(main.mViewCtl));
    }

    @Test
    public void linkIntoTheAppReachesTheLoginPost() {
        MainActivity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("hh2017app://kakaolink?data=http://app-host.example/happ2/a.asp")));
        MainActivity.MViewAPI api = api(main);
        assertEquals("http://app-host.example/happ2/a.asp", api.fnGetReturnUrl());

        api.fnSetUserInfo("ABC123", "010");
        main.onNewIntent(new Intent().putExtra("s_url", "http://app-host.example/happ2/b.asp"));
        assertTrue(posted(main.mView).postedData.endsWith("&hdReturnUrl=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fb.asp"));
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesBackOrAsksToQuit() {
        MainActivity main = start(null);
        back(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        shadowOf(main.mView).pushEntryToHistory("http://app-host.example/happ2/a.asp");
        shadowOf(main.mView).pushEntryToHistory("http://app-host.example/happ2/b.asp");
        ShadowAlertDialog.reset();
        back(main);
        assertEquals(1, shadowOf(main.mView).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.sLink = "http://app-host.example/happ2/b.asp";
        main.mView.loadUrl(main.sLink);
        back(main);
        assertEquals(1, shadowOf(main.mView).getGoBackInvocations());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
