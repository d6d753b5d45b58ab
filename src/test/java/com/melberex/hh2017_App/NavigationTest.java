package com.melberex.hh2017_App;

import static com.melberex.hh2017_App.MainActivityTest.api;
import static com.melberex.hh2017_App.MainActivityTest.idle;
import static com.melberex.hh2017_App.MainActivityTest.lastUrl;
import static com.melberex.hh2017_App.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Uri nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getData();
    }

    @Test
    public void webViewClientRules() {
        MainActivity main = start(null);
        WebViewClient client = shadowOf(main.mView).getWebViewClient();
        assertTrue(client instanceof MainActivity.myWebViewClient);

        assertTrue(client.shouldOverrideUrlLoading(main.mView, "https://other.example/page"));
        assertEquals("https://other.example/page", nextStarted().toString());
        assertFalse(client.shouldOverrideUrlLoading(main.mView, "https://app-host.example:447/happ2/home/index.asp"));
        assertTrue(client.shouldOverrideUrlLoading(main.mView, "http://app-host.example/happ2/home/index.asp"));
        assertEquals("https://app-host.example:447/happ2/home/index.asp", lastUrl(main.mView));
        assertNull(nextStarted());

        String intentUrl = "intent:otherapp://open#Intent;package=com.example.other;end;";
        assertTrue(client.shouldOverrideUrlLoading(main.mView, intentUrl));
        assertEquals("otherapp://open", nextStarted().toString());
        shadowOf(app).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.example.other");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(main.mView, intentUrl));
        assertEquals(market, nextStarted());

        String goods = "http://app-host.example/happ2" + main.getString(R.string.web_page_view_url1) + "view.asp";
        client.onPageStarted(main.mView, goods, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_progress).getVisibility());
        client.onPageFinished(main.mView, goods);
        assertEquals(View.GONE, main.findViewById(R.id.web_progress).getVisibility());
        assertEquals("javascript:onPageFinished();", lastUrl(main.mView));
        client.onPageStarted(main.mView, "http://app-host.example/happ2/home/index.asp", null);
        assertEquals(View.GONE, main.findViewById(R.id.web_progress).getVisibility());

        client.onReceivedError(main.mView, -2, "net::ERR_NAME_NOT_RESOLVED", goods);
        assertEquals("오류 : net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelsAndLinks() {
        MainActivity main = start(null);
        MainActivity.MViewAPI api = api(main);
        api.fnViewCtlFocus();
        idle();
        assertEquals(View.VISIBLE, main.mViewCtl.getVisibility());
        api.fnViewFocus();
        idle();
        assertEquals(View.INVISIBLE, main.mViewCtl.getVisibility());
        assertEquals(View.VISIBLE, main.mView.getVisibility());

        api.fnShow();
        idle();
        assertEquals("javascript:fnPanelResize(0);", lastUrl(main.mView));
        api.fnHide();
        idle();
        assertEquals(View.GONE, main.mView.getVisibility());
        api.fnShow();
        idle();
        assertEquals(View.VISIBLE, main.mView.getVisibility());
        assertEquals("javascript:fnPanelResize(1);", lastUrl(main.mView));

        api.fnGoUrl("http://app-host.example/happ2/a.asp");
        idle();
        assertEquals("https://app-host.example:447/happ2/a.asp", lastUrl(main.mView));
        api.fnNewLink("http://news.example/");
        assertEquals("http://news.example/", nextStarted().toString());
        api.fnAppMarkerSelect("m", "1", "t'", "a", "n", "37.5", "127.0", "02", "11");
        idle();
        assertEquals("javascript:fnAppMarkerSelect('m', '1', 't\\u0027', 'a', 'n', '37.5', '127.0', '02', '11');", lastUrl(main.mView));
        assertEquals("1.0", api.fnGetAppVersion());
    }

    @Test
    public void openAppOrItsStorePage() {
        MainActivity main = start(null);
        api(main).openApp("com.example.other", "otherapp", "a=1&b");
        assertEquals("market://details?id=com.example.other&referrer=key%3Dotherapp%26param%3Da%3D1%26b", nextStarted().toString());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        api(main).openApp("com.example.other", "otherapp", "a=1&b");
        assertEquals("otherapp://kakaolink?data=a%3D1%26b", nextStarted().toString());
    }

    @Test
    public void installReferrerOpensTheAppOnItsLink() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=google-play"));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "key=hh2017app&param=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fa.asp%3Fa%3D1%26b%3D2"));
        idle();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("hh2017app://kakaolink?data=http%3A%2F%2Fapp-host.example%2Fhapp2%2Fa.asp%3Fa%3D1%26b%3D2", link.getData().toString());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("http://app-host.example/happ2/a.asp?a=1&b=2", api(start(link)).fnGetReturnUrl());
    }

    @Test
    public void downloadIsQueuedIntoDownloads() {
        MainActivity main = start(null);
        api(main).onDownloadStart("http://app-host.example/files/a.pdf", "ua", "", "application/pdf", 10, "a.pdf");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse("http://app-host.example/files/a.pdf"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.pdf")),
                shadowOf(request).getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
        assertEquals("파일을 다운로드 합니다.", ShadowToast.getTextOfLatestToast());
    }
}
