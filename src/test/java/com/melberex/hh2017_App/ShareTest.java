/*
 * Checks the share paths MainActivity offers its page: the ShareDialog listing installed share
 * targets, the KakaoTalk message built with the KakaoLink builders, and the Facebook and Twitter
 * fallbacks. Each case fakes installed apps or granted permissions through Robolectric shadows,
 * calls the page interface from MainActivityTest.api and reads the intent started. setMessage
 * needs idle() before its ShareDialog intent appears, while the Kakao, Facebook and Twitter calls
 * start their intents at once.
 */
package com.melberex.hh2017_App;

import static com.melberex.hh2017_App.MainActivityTest.api;
import static com.melberex.hh2017_App.MainActivityTest.idle;
import static com.melberex.hh2017_App.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String LINK = "http://app-host.example/happ2/item.asp?no=7";
    private final Application app = RuntimeEnvironment.getApplication();

    /** installs an app whose activity takes text/plain ACTION_SEND */
    private void install(String packageName, String activityName) throws Exception {
        ComponentName component = new ComponentName(packageName, activityName);
        // Adding the activity alone matches no query. The filter with the DEFAULT category and
        // text/plain lets an ACTION_SEND text query find it, and it stays registered for the rest
        // of the test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private com.melberex.hh2017_App.popup.ShareDialog sharePopup() {
        // Each call builds a new MainActivity, so every dialog comes from a fresh main screen
        // while installed apps carry over.
        MainActivity main = start(null);
        // The sixth argument becomes the SMS body checked later; setMessage posts its work, hence
        // idle() before reading the started intent.
        api(main).setMessage(LINK, "할인 소식", "http://app-host.example/a.png", "200", "100", "문자 내용 " + LINK, "Y");
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(com.melberex.hh2017_App.popup.ShareDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(com.melberex.hh2017_App.popup.ShareDialog.class, intent).setup().get();
    }

    private static LinearLayout rows(android.app.Activity dialog) {
        return (LinearLayout) dialog.findViewById(R.id.popupContents);
    }

    @Test
    public void sharePopupListsInstalledAppsAndSendsSms() throws Exception {
        com.melberex.hh2017_App.popup.ShareDialog none = sharePopup();
        // With nothing installed no row is added, and tapping the background layer alone closes
        // the dialog.
        assertEquals(0, rows(none).getChildCount());
        none.findViewById(R.id.bgLayer).performClick();
        assertTrue(none.isFinishing());

        install(Cons.KAKAO_TALK, "com.kakao.talk.ShareActivity");
        install(Cons.ANDROID_MMS[1], "com.pantech.app.mms.ComposeActivity");
        com.melberex.hh2017_App.popup.ShareDialog dialog = sharePopup();
        // With both packages installed, the test expects the Kakao row first and the SMS row
        // second.
        assertEquals(2, rows(dialog).getChildCount());
        assertEquals(dialog.getString(R.string.txt_kakao_share), ((TextView) rows(dialog).getChildAt(0).findViewById(R.id.shareDesc)).getText());
        assertEquals(dialog.getString(R.string.txt_sms_sahre), ((TextView) rows(dialog).getChildAt(1).findViewById(R.id.shareDesc)).getText());

        rows(dialog).getChildAt(1).performClick();
        Intent sms = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        // The SMS row is expected to send ACTION_SENDTO to "sms:" with setMessage's sixth argument
        // as sms_body.
        assertEquals("문자 내용 " + LINK, sms.getStringExtra("sms_body"));
        assertTrue(dialog.isFinishing());

        // A new dialog is needed because the previous one finished after its row was tapped.
        dialog = sharePopup();
        rows(dialog).getChildAt(0).performClick();
        assertEquals(Cons.KAKAO_TALK, shadowOf(dialog).getNextStartedActivity().getPackage());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void kakaoMessageCarriesAppButtonOrWebButton() throws Exception {
        MainActivity main = start(null);
        api(main).setMessageKakao(LINK, "할인 소식", "http://app-host.example/a.png", "200", "100", "Y");
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Cons.KAKAO_TALK, sent.getPackage());
        Bundle message = sent.getExtras();
        assertEquals("할인 소식", message.getString("text"));
        assertEquals("http://app-host.example/a.png", message.getString("image"));
        // The width and height strings "200" and "100" are expected as the ints 200 and 100.
        assertEquals(200, message.getInt("image_width"));
        assertEquals(100, message.getInt("image_height"));
        assertEquals(LINK, message.getString("weblink_url"));
        assertEquals(main.getString(R.string.app_name), message.getString("appbutton_text"));
        Bundle android = message.getBundle("appbutton_action").getBundle("android");
        // The execute param is "data=" followed by the URL-encoded link, and the market param
        // carries the kakaotalklink referrer.
        assertEquals("data=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fitem.asp%3Fno%3D7", android.getString("executeparam"));
        assertEquals("referrer=kakaotalklink", android.getString("marketparam"));

        // With "N", an empty image and a non-numeric width, the message is expected to have no
        // image and no app button, and a web button to the link instead.
        api(main).setMessageKakao(LINK, "할인 소식", "", "넓이", "", "N");
        message = shadowOf(main).getNextStartedActivity().getExtras();
        assertEquals(null, message.getString("image"));
        assertEquals(null, message.getBundle("appbutton_action"));
        assertEquals(main.getString(R.string.txt_go_web), message.getString("webbutton_text"));
        assertEquals(LINK, message.getString("webbutton_url"));
    }

    @Test
    public void facebookShareDialogOrItsWebPage() throws Exception {
        MainActivity main = start(null);
        api(main).webShareFB("제목", "http://app-host.example/a.png", "설명", LINK);
        // Without the INTERNET permission granted, a browser URL is expected: the fb_share page
        // with the link URL-encoded in u.
        assertEquals("http://shop-server.example/fb_share.asp?u=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fitem.asp%3Fno%3D7",
                shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        api(main).webShareFB("제목", "http://app-host.example/a.png", "설명", LINK);
        // Once INTERNET is granted, the same call is expected to start the Facebook activity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twitterAppOrTweetPage() throws Exception {
        MainActivity main = start(null);
        api(main).webShareTwitter("제목", "", "", LINK);
        // With no Twitter app, the tweet page is expected, with the text left as given and the
        // link encoded.
        assertEquals("http://twitter.com/intent/tweet?text=제목&url=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fitem.asp%3Fno%3D7",
                shadowOf(main).getNextStartedActivity().getDataString());

        install("com.twitter.android", "com.twitter.android.PostActivity");
        api(main).webShareTwitter("제목", "", "", LINK);
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
        // Once the Twitter package takes ACTION_SEND text, its PostActivity is expected, with the
        // encoded link as EXTRA_TEXT.
        assertEquals("http%3A%2F%2Fapp-host.example%2Fhapp2%2Fitem.asp%3Fno%3D7", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }
}
