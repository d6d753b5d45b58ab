/*
 * Drives the Popup and PushDialog screens that MainActivity opens, using the same
 * JavaScript-interface calls their pages would make. Each test starts a MainActivity with a
 * notification of id 7 already posted. It makes the main page open a popup, takes the started
 * intent with popup(), then presses a popup button through MViewPopAPI. idle() must follow each
 * call, because the work under test is posted, not done at once. Results are read from started
 * intents, web view URLs and posts (recorded by ShadowPostWebView), the notification count and
 * isFinishing().
 */
package com.melberex.hh2017_App;

import static com.melberex.hh2017_App.MainActivityTest.idle;
import static com.melberex.hh2017_App.MainActivityTest.lastUrl;
import static com.melberex.hh2017_App.MainActivityTest.posted;
import static com.melberex.hh2017_App.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostWebView.class)
public class PopupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow counts the posted notifications, which is how the tests tell whether a button
     * cancelled id 7.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private MainActivity main;

    /** MainActivity.finishActivity ends the process: here it throws instead of ending the test JVM. */
    @Before
    public void setUp() {
        System.setSecurityManager(new SecurityManager() {
            // Every permission is allowed, so this manager blocks only the process exit.
            @Override public void checkPermission(Permission perm) { }
            // Tests catch this exception as the sign that the app asked to end the process, since
            // the JVM keeps running.
            @Override public void checkExit(int status) { throw new SecurityException("System.exit"); }
        });
        main = start(null);
        // The id matches the 7 passed to fnPopView below. A count of 0 afterwards means a button
        // cancelled it, and 1 means it was left.
        nm.notify(7, new Notification());
    }

    @After
    public void tearDown() {
        // Removes the exit-blocking manager so later test classes run without it; the permissive
        // checkPermission allows this call.
        System.setSecurityManager(null);
    }

    private Popup popup() {
        // Consumes main's next started activity, so call this only after the call that opened the
        // popup and after idle().
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Popup.class.getName(), intent.getComponent().getClassName());
        Popup popup = Robolectric.buildActivity(Popup.class, intent).setup().get();
        assertEquals("file:///android_asset/www/popup.html", lastUrl(popup.mViewPop));
        // The view stays hidden until its page calls fnPopJSConfirm; after idle() it is visible
        // and its last URL is the javascript: call the fill tests compare.
        assertEquals(View.INVISIBLE, popup.mViewPop.getVisibility());
        Popup.MViewPopAPI api = (Popup.MViewPopAPI) shadowOf(popup.mViewPop).getJavascriptInterface("mViewPopAPI");
        api.fnPopJSConfirm();
        idle();
        assertEquals(View.VISIBLE, popup.mViewPop.getVisibility());
        return popup;
    }

    private static Popup.MViewPopAPI api(Popup popup) {
        return (Popup.MViewPopAPI) shadowOf(popup.mViewPop).getJavascriptInterface("mViewPopAPI");
    }

    private Popup messagePopup(String link) {
        // The third text carries CRLF and percent escapes and the second a quote, so the expected
        // page call shows how they are escaped; 7 is the notification id posted in setUp.
        MainActivityTest.api(main).fnPopView("이름", "제목'", "첫줄\r\n?q=%EC%BF%A0", link, "msg", "http://shop-server.example/a.png", 100, 50, 7, "", "#ff0000");
        idle();
        return popup();
    }

    @Test
    public void messagePopupIsFilledByThePage() {
        Popup popup = messagePopup("http://shop-server.example/happ2/a.asp");
        // The expected call shows the escaping: ' becomes \', CRLF becomes <br/>, each % becomes
        // \x25, the sizes are quoted, the 7 is absent and two fixed values come first.
        assertEquals("javascript:fnPopJSConfirm('YOUR_APP_ID', 'Demo Store', '이름', '제목\\'', '첫줄<br/>?q=\\x25EC\\x25BF\\x25A0', "
                + "'http://shop-server.example/happ2/a.asp', 'msg', 'http://shop-server.example/a.png', '100', '50', '', '#ff0000');",
                lastUrl(popup.mViewPop));
    }

    @Test
    public void versionPopupAndStore() {
        MainActivityTest.api(main).fnVerChkFail("N", "1.0", "1.1", "", "#00ff00");
        idle();
        Popup popup = popup();
        assertEquals("javascript:fnPopJSVersionChk('YOUR_APP_ID', 'Demo Store','','N', '1.0', '1.1', '', '#00ff00');", lastUrl(popup.mViewPop));

        MainActivityTest.api(main).checkVersion();
        assertEquals("market://details?id=com.melberex.hh2017_App", shadowOf(main).getNextStartedActivity().getDataString());
        // With activity checks on, starting an intent that no activity resolves fails. Only the
        // web store URL gets a ResolveInfo, so the update button is expected to open that URL.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melberex.hh2017_App"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        try {
            api(popup).fnGoAppUpdate();
            // Reaching fail() means the button returned without asking to end the process; by the
            // time of the exit, both activities must be finishing.
            fail();
        } catch (SecurityException exit) {
            assertEquals(web.getData(), shadowOf(popup).getNextStartedActivity().getData());
            assertTrue(popup.isFinishing());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void serverLinkGoesToTheMainScreen() {
        Popup popup = messagePopup("http://shop-server.example/happ2/a.asp");
        // User info is set first because the close is expected to post to main's web view, with a
        // body ending in the link URL-encoded as hdReturnUrl.
        MainActivityTest.api(main).fnSetUserInfo("ABC123", "010");
        api(popup).fnPopClose("http://shop-server.example/happ2/a.asp");
        idle();
        assertTrue(posted(main.mView).postedData.endsWith("&hdReturnUrl=http%3A%2F%2Fshop-server.example%2Fhapp2%2Fa.asp"));
        assertEquals(0, shadowOf(nm).size());
        assertTrue(popup.isFinishing());

        popup = messagePopup("push=12");
        // With bMainInit false, the same close is expected to start an activity carrying md "pop"
        // and the link as s_url.
        main.bMainInit = false;
        api(popup).fnPopClose("push=12");
        idle();
        Intent intent = shadowOf(popup).getNextStartedActivity();
        assertEquals("pop", intent.getStringExtra("md"));
        assertEquals("push=12", intent.getStringExtra("s_url"));
    }

    @Test
    public void otherButtonsCloseOrBringTheAppUp() {
        Popup popup = messagePopup("http://other.example/");
        api(popup).fnPopClose("http://other.example/");
        idle();
        assertTrue(popup.isFinishing());
        // A link to another host only closes the popup: notification 7 stays and no activity
        // starts.
        assertEquals(1, shadowOf(nm).size());
        assertEquals(null, shadowOf(popup).getNextStartedActivity());

        popup = messagePopup("");
        api(popup).fnActiveMain();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        api(popup).fnPopMsgClose("http://shop-server.example/happ2/b.asp");
        idle();
        // The http server link is expected to load in main's web view as https on port 447.
        assertEquals("https://shop-server.example:447/happ2/b.asp", lastUrl(main.mView));
        assertTrue(popup.isFinishing());

        popup = messagePopup("");
        // With no MainActivity in the static field, the link is expected to travel as s_url in a
        // started intent instead.
        MainActivity.mContext = null;
        api(popup).fnPopMsgClose("http://shop-server.example/happ2/b.asp");
        idle();
        assertEquals("http://shop-server.example/happ2/b.asp", shadowOf(popup).getNextStartedActivity().getStringExtra("s_url"));
        assertTrue(popup.isFinishing());
        // Restores the static field, which outlives this test.
        MainActivity.mContext = main;

        popup = messagePopup("");
        // The exit is requested from posted work, so the SecurityException comes out of idle(),
        // not out of fnPopClose.
        api(popup).fnPopClose("pop-error");
        try {
            idle();
            fail();
        } catch (SecurityException exit) {
            assertTrue(popup.isFinishing());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void pushDialogOpensTheMainScreenOnItsLink() {
        // Title and message carry HTML tags; the message view is expected to show the text with
        // the tags removed.
        Intent push = new Intent(app, PushDialog.class).putExtra("title", "<b>알림</b>").putExtra("message", "할인 <i>안내</i>")
                .putExtra("link", "http://shop-server.example/happ2/c.asp").putExtra("notiId", 7);
        PushDialog dialog = Robolectric.buildActivity(PushDialog.class, push).setup().get();
        assertEquals("할인 안내", ((TextView) dialog.findViewById(R.id.push_message)).getText().toString());
        dialog.findViewById(R.id.confirmBtn).performClick();
        // Confirm is expected to cancel notification 7, close the dialog and start an intent for
        // the link.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(dialog.isFinishing());
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        // Given to a new MainActivity, that intent is expected to make the push link the page's
        // return URL.
        assertEquals("http://shop-server.example/happ2/c.asp", MainActivityTest.api(start(intent)).fnGetReturnUrl());

        // Posts id 7 again, since confirm cancelled it, so the test can show that cancel leaves it
        // in place.
        nm.notify(7, new Notification());
        dialog = Robolectric.buildActivity(PushDialog.class, push).setup().get();
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(1, shadowOf(nm).size());
        assertEquals(null, shadowOf(dialog).getNextStartedActivity());
    }
}
