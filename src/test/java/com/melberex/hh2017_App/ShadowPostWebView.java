/*
 * Lets tests read the URL and body of the last WebView post. Each post overwrites both fields, and
 * the body is turned into text with the platform's default charset.
 */
package com.melberex.hh2017_App;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView records loadUrl but not postUrl: this shadow records what is posted. */
@Implements(WebView.class)
public class ShadowPostWebView extends ShadowWebView {
    public String postedUrl;
    public String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = new String(postData);
    }
}
