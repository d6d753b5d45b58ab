/*
 * Runs a Cordova activity that stacks two web views: a controller view that loads the Cordova
 * start page, and a main view that opens on the bundled intro page and then shows the remote site.
 * Both views share one MViewAPI bridge object, and page script calls it to drive navigation, login
 * posting, sharing, downloads, image upload and a contact picker. Most bridge methods post work to
 * the main thread and answer the page by loading javascript: URLs into one of the views. A link
 * that arrives by intent is held in sLink until goWebView posts the stored user values to the
 * login page with that link as the return URL. The init flags and user values go through instance
 * state. When a recreated activity skips mainInit, onResume rebuilds the views because mView is
 * still null.
 */
package com.melberex.hh2017_App;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melberex.hh2017_App.popup.CustomDialog;
import com.melberex.hh2017_App.util.HangulUtils;
import com.melberex.hh2017_App.util.WebViewImageUploadHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * JavaScript is enabled on both web views in mainInit. The permission callback interface lets the
 * contacts request made in callPhonebook return to onRequestPermissionsResult.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends CordovaActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /** request code for the contacts permission **/
    private final static int REQUEST_CONTACTS_STATE = 1;

    /**
     * Set in onCreate to the newest instance. finishActivity uses it, and callPhonebook passes it
     * to requestPermissions.
     */
    private static MainActivity activity = null;

    /** whether the contacts permission is granted **/
    private static boolean hasPermissionReadContactsState = false;

    // cordova web views
    public SystemWebView mView;
    /**
     * mainInit builds one Cordova wrapper for each SystemWebView: mViewCW wraps mView (the main
     * view), and mViewCtlCW wraps mViewCtl (the controller view).
     */
    public  CordovaWebView mViewCW;
    public SystemWebView mViewCtl;
    public CordovaWebView mViewCtlCW;
    /**
     * Set to this activity in mainInit. The web view client, the bridge's popups, the toasts and
     * getURI2 use it as their Context.
     */
    public static Context mContext;

    FrameLayout lyFrame;
    /**
     * One bridge instance, registered on both web views under two script names, so both pages read
     * and write the same activity fields.
     */
    MViewAPI mViewAPI;
    private ProgressBar progress;
    /**
     * sPhoneEnc and sUserCodeEnc are filled by the bridge (fnSetUserInfo, fnAutoLogin), kept
     * across recreation through instance state, and URL-encoded into the login post by goWebView.
     */
    String sPhoneEnc;
    String sUserCodeEnc;
    /**
     * Besides being loaded by fnMViewInit and fnGoLoginPage, this is one of the prefixes that
     * turns the back key into the quit dialog.
     */
    String sLoginUrl = "https://app-host.example:447/happ2/config/login.asp?app_id=YOUR_APP_ID";
    /**
     * First page loaded into mView by mainInit. fnHistoryBack shows the quit dialog when the
     * previous history entry starts with it, so back never returns to the intro.
     */
    String sIntroUrl = "file:///android_asset/www/intro.html";
    /**
     * Pending link from an intent; "" means none. goWebView consumes it once as the login return
     * URL and then resets it to "".
     */
    String sLink = "";
    Boolean isIntercept = false;                    // whether a link was passed in
    /**
     * Stays "0.1" until fnGetAppVersion replaces it with the package version name. fnGoJoinPage
     * posts whatever value it holds at that moment.
     */
    String sVersion = "0.1";
    /**
     * bMViewInit and bMViewCtlInit let fnMViewInit and fnMViewCtlInit load their page only once.
     * bMainInit records that mainInit ran. All three are saved in instance state.
     */
    Boolean bMViewInit = false; // whether mView has been initialized
    Boolean bMViewCtlInit = false; // whether mViewCtl has been initialized
    Boolean bMainInit = false;
    Animation slideLeft;
    Animation slideRight;
    Animation fadeIn;
    Animation fadeOut;

    private CordovaPlugin activityResultCallback = null;

    /** facebook Share **/
    CallbackManager callbackManager;
    /**
     * callbackManager receives every activity result in onActivityResult, which is how
     * FBshareDialog's registered callback gets its success, cancel or error.
     */
    ShareDialog FBshareDialog;

    /**
     * Order matters: the SDK is initialized before the callback manager and share dialog are
     * created, and mainInit runs only after the instance-state flags are read.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The share callback ignores success and shows a long toast on cancel or on error.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        FBshareDialog = new ShareDialog(this);
        FBshareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "\ub4f1\ub85d\uc774 \uc2e4\ud328\ub418\uc5c8\uc2b5\ub2c8\ub2e4.. ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getApplicationContext(), "\uc624\ub958\uac00 \ubc1c\uc0dd \ub418\uc5c8\uc2b5\ub2c8\ub2e4. ", Toast.LENGTH_LONG).show();
            }
        });

        // Stored before mainInit, so bridge calls that need the activity (the permission request)
        // can reach it as soon as the pages load.
        activity = this;

        // Reads the same five keys that onSaveInstanceState writes. A null bundle means a fresh
        // start, so the field defaults stay.
        if (savedInstanceState != null) {
            bMainInit = savedInstanceState.getBoolean("bMainInit");
            bMViewInit = savedInstanceState.getBoolean("bMViewInit");
            bMViewCtlInit = savedInstanceState.getBoolean("bMViewCtlInit");
            sUserCodeEnc = savedInstanceState.getString("sUserCodeEnc");
            sPhoneEnc = savedInstanceState.getString("sPhoneEnc");
        }

        Log.d("MainActivity", "onCreate[bMainInit : " + bMainInit + "]");

        // On a restored start bMainInit is true and mainInit is skipped here. onResume then finds
        // mView null and runs mainInit itself.
        if (!bMainInit)
            mainInit();
    }


    // back button handling
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;

        // The back key is consumed on both its down and up events. fnHistoryBack acts only on
        // ACTION_DOWN, so one press goes back or asks to quit exactly once. All other keys take
        // the normal path.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                ret = true;

                fnHistoryBack(event.getKeyCode(), event);
                break;
            }

            default: {
                ret = super.dispatchKeyEvent(event);
                break;
            }
        }

        return ret;
    }

    /**
     * bMainInit is set first, so a saved state taken after this point always records that the
     * views were built.
     */
    public void mainInit() {
        bMainInit = true;
        super.setContentView(R.layout.layout_main);

        progress = findViewById(R.id.web_progress);

        mViewAPI = new MViewAPI();

        mContext = MainActivity.this;
        Intent intent = getIntent();

        // The launch intent is read before either view loads, so sLink is ready when the login
        // post later uses it.
        if (intent != null)
            getData(intent);

        // The config is parsed once, and both web views get the same plugin entries and
        // preferences.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);

        // controller web view
        mViewCtl = findViewById(R.id.webViewCtl);
        // The controller view gets its own Cordova engine. It loads Config.getStartUrl right away,
        // and fnMViewCtlInit can load it again.
        mViewCtlCW = new CordovaWebViewImpl(new SystemWebViewEngine(mViewCtl));
        mViewCtlCW.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // Bridge methods run on a WebView background thread, not the main thread. That is why most
        // of them post through handler, a field created with the activity on the main thread,
        // before they touch a view.
        mViewCtl.addJavascriptInterface(mViewAPI, "mViewCtlAPI");
        mViewCtl.setBackgroundColor(Color.TRANSPARENT);
        // clearCache(true) also clears disk-cached files at every init. The same is done for mView
        // below.
        mViewCtl.clearCache(true);
        mViewCtl.getSettings().setJavaScriptEnabled(true);
        mViewCtl.getSettings().setDomStorageEnabled(true);
        mViewCtl.loadUrl(Config.getStartUrl());

        // main web view
        mView = findViewById(R.id.webView);
        // The main view gets a second engine built from the same parsed config.
        mViewCW = new CordovaWebViewImpl(new SystemWebViewEngine(mView));
        mViewCW.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // The client is installed after init. myWebViewClient extends SystemWebViewClient and
        // falls back to super for URLs it does not handle itself.
        SystemWebViewEngine systemWebViewEngine = (SystemWebViewEngine) mViewCW.getEngine();
        WebViewClient myWebViewClient = new MainActivity.myWebViewClient(systemWebViewEngine);
        WebView mViewWv = (WebView) systemWebViewEngine.getView();
        mViewWv.setWebViewClient(myWebViewClient);
        mView.setBackgroundColor(Color.TRANSPARENT);
        mView.clearCache(true);
        mView.getSettings().setJavaScriptEnabled(true);
        mView.getSettings().setDomStorageEnabled(true);

        // Same MViewAPI object as the controller view, but page script here reaches it under the
        // name mViewAPI instead of mViewCtlAPI.
        mView.addJavascriptInterface(mViewAPI, "mViewAPI");
        mView.loadUrl(sIntroUrl);
    }

    /**
     * Adapter for the older AlertDialog contact picker in fnContactView. It reuses row views
     * through a holder kept in the view tag.
     */
    private class PhoneAdapter extends ArrayAdapter<NameNumberVO> {
        class NameNumberHolder {
            TextView nameField;
            TextView phoneField;
            CheckBox chkSelect;
        }

        private ArrayList<NameNumberVO> voList = null;

        public PhoneAdapter(Context context, ArrayList<NameNumberVO> list) {
            super(context, R.layout.adapter_phone_item, list);
            this.voList = list;
        }

        /**
         * The checked state lives in the NameNumberVO, not in the recycled CheckBox, so scrolling
         * does not lose or move checks.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            NameNumberHolder holder;

            // A new row is inflated only when no recycled view is offered. The holder caches the
            // three child lookups.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.adapter_phone_item, null);

                holder = new NameNumberHolder();
                holder.nameField = row.findViewById(R.id.nameField);
                holder.phoneField = row.findViewById(R.id.phoneField);
                holder.chkSelect = row.findViewById(R.id.chkSelect);

                row.setTag(holder);
            } else {
                holder = (NameNumberHolder)row.getTag();
            }

            NameNumberVO item = voList.get(position);
            holder.nameField.setText(item.getName());
            holder.phoneField.setText(item.getNumber());
            holder.chkSelect.setChecked(item.isChecked());
            // The listener is replaced on every bind, and its captured position always matches the
            // item the row now shows.
            holder.chkSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    NameNumberVO contact = PhoneAdapter.this.voList.get(position);
                    contact.setChecked(cb.isChecked());
                }
            });

            return row;
        }
    }

    private static String jsEscape(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // isLetterOrDigit accepts letters from any script, so non-Latin names pass through
            // unescaped.
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == '-' || c == '_' || c == ':' || c == '/' || c == '@') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Never returns null: a null or empty input gives "", and any other input comes back as is.
     * getData, goWebView and onActivityResult rely on this before calling equals or startsWith.
     */
    public String fnNullInit(String str) {
        String sResult = str;

        if (sResult == null || sResult.isEmpty()) {
            sResult = "";
        }

        return sResult;
    }

    /**
     * The process exits every time this activity is destroyed, so the static fields start fresh on
     * the next launch.
     */
    @Override
    public void onDestroy() {
        Log.d("MainActivity", "onDestory");

        System.exit(0);

        super.onDestroy();
    }

    /**
     * Static entry point that finishes the most recently created instance and ends the process. It
     * does nothing if onCreate has never run.
     */
    public static void finishActivity() {
        if (activity != null) {
            activity.finish();

            System.exit(0);
        }
    }

    /**
     * Only mView is paused here. The reflective call's exceptions are printed and swallowed, so a
     * failure does not stop the pause.
     */
    @Override
    protected void onPause() {
        Log.d("MainActivity", "onPause");

        super.onPause();

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.d("MainActivity", "onResume");

        // Covers a restored start, where onCreate skipped mainInit because bMainInit came back
        // true.
        if (mView == null)
            mainInit();

        super.onResume();

        // resumeTimers acts on the JavaScript timers of every web view in the process, not only
        // mView.
        if (mView != null) {
            mView.onResume();
            mView.resumeTimers();
        }

    }

    /**
     * Keys must match those read in onCreate and onRestoreInstanceState. Null user strings are
     * stored as null and come back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("MainActivity", "onSaveInstanceState");

        savedInstanceState.putBoolean("bMainInit", bMainInit);
        savedInstanceState.putBoolean("bMViewInit", bMViewInit);
        savedInstanceState.putBoolean("bMViewCtlInit", bMViewCtlInit);
        savedInstanceState.putString("sUserCodeEnc", sUserCodeEnc);
        savedInstanceState.putString("sPhoneEnc", sPhoneEnc);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("MainActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        // Reapplies the same values onCreate already read. It runs after onStart, so only later
        // callers see them.
        bMainInit = savedInstanceState.getBoolean("bMainInit");
        bMViewInit = savedInstanceState.getBoolean("bMViewInit");
        bMViewCtlInit = savedInstanceState.getBoolean("bMViewCtlInit");
        sUserCodeEnc = savedInstanceState.getString("sUserCodeEnc");
        sPhoneEnc = savedInstanceState.getString("sPhoneEnc");
    }

    protected void onRestart(){
        super.onRestart();
    }

    // goes back in the web history, or asks to quit on the start pages
    private void fnHistoryBack(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts. Anything else, or a null mView, does nothing, though
        // dispatchKeyEvent has already consumed the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    if (mView != null) {
                        String currentUrl = mView.getUrl();
                        String historyUrl = "";
                        // historyUrl is the entry just before the current one, or "" at index 0.
                        // Example: with history [intro, home] the index is 1, so historyUrl is the
                        // intro page.
                        WebBackForwardList mWebBackForwardList = mView.copyBackForwardList();

                        if (mWebBackForwardList != null) {
                            int nHistory = mWebBackForwardList.getCurrentIndex();
                            if(nHistory >= 1) {
                                historyUrl = mWebBackForwardList.getItemAtIndex(nHistory-1).getUrl();
                            }
                        }

                        // The quit dialog appears when going back would land on the intro, login
                        // or login-post pages; when the current page is the home or login page;
                        // when it is the pending intent link; or when there is no history. In the
                        // example above, historyUrl starts with sIntroUrl, so the dialog is shown.
                        if (  historyUrl.startsWith(sIntroUrl)
                                || historyUrl.startsWith(sLoginUrl)
                                || currentUrl.equals("http://app-host.example/happ2/home/index.asp?app_id=YOUR_APP_ID")
                                || currentUrl.startsWith("https://app-host.example:447/happ2/config/login.asp?app_id=YOUR_APP_ID")
                                || currentUrl.equals("https://app-host.example:447/happ2/home/index.asp?app_id=YOUR_APP_ID")
                                || historyUrl.startsWith("https://app-host.example:447/happ2/happ_login_cdv.asp")
                                || (!sLink.equals("") && currentUrl.equals(sLink))
                                || !mView.canGoBack()
                                ) {

                            // Confirming finishes the activity, and onDestroy then ends the
                            // process. Cancelling only closes the dialog.
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage("\uc571\uc744 \uc885\ub8cc\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                                    .setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } else {
                            // In every other case this is one step of normal web back navigation.
                            mView.goBack();
                        }
                    }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
        }

        // image upload: the picked file, or the camera's photo
        if (requestCode == WebViewImageUploadHelper.KITKAT_FILECHOOSER && resultCode == RESULT_OK && data != null) {
            // A file chosen in the picker arrives as the intent's data URI. The camera branch
            // below has no URI and calls updateContent with no argument.
            WebViewImageUploadHelper.getInstance(this, mView).updateContent(data.getData());
        } else if (requestCode == WebViewImageUploadHelper.KITKAT_CAMERA && resultCode == RESULT_OK) {
            WebViewImageUploadHelper.getInstance(this, mView).updateContent();
        }

        // A result carrying an s_url extra on the app's http host reloads mView on the https form
        // built by fnHttpsUrl.
        if (data != null) {
            Bundle extras = data.getExtras();

            if (extras != null) {
                // fnNullInit turns a missing extra into "", which fails the prefix test below.
                String sUrl = fnNullInit(extras.getString("s_url"));

                if (sUrl != null & sUrl.startsWith("http://app-host.example/")) {
                    mView.loadUrl(fnHttpsUrl(sUrl));
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("MainActivity", "onNewIntent");

        // Stores the new link, then reposts the login so the server can redirect to it. goWebView
        // posts nothing if no user code has been stored yet.
        getData(intent);
        goWebView();
    }

    /**
     * Reads the link to open from the intent extras or its "data=" query.
     */
    private void getData(Intent intent) {
        if (intent != null) {
            // The s_url extra wins. The data URI's query is read only when the extra is missing or
            // empty.
            sLink = fnNullInit(intent.getStringExtra("s_url"));

            if (sLink.equals("") || sLink == null || sLink.isEmpty()) {
                Uri uri = intent.getData();

                if (uri != null) {
                    String query = uri.getQuery();

                    if (query != null) {
                        // getQuery returns the decoded query. replace removes every "data=" in it,
                        // not only the leading one. Example: the query data=page.asp gives sLink
                        // page.asp.
                        if (query.startsWith("data="))
                            sLink = query.replace("data=", "");
                    }
                }
            }

            // isIntercept is true exactly when a link was found.
            isIntercept = !sLink.equals("") && sLink != null && !sLink.isEmpty();
        }
    }

    public void goUrl(String sUrl) {
        mView.loadUrl(fnHttpsUrl(sUrl));
    }

    // mView carries the bridge, so the app's http hosts are loaded on their https hosts
    static String fnHttpsUrl(String sUrl) {
        // Rewrites the app's http host to its https host with port, and maps Cons.SERVER_HOST to
        // Cons.SSL_SERVER_HOST the same way. The path after the prefix is kept, and any other URL
        // is returned unchanged. Example: the http host followed by happ2/a.asp becomes the https
        // host followed by happ2/a.asp. A null argument throws.
        if (sUrl.startsWith("http://app-host.example/"))
            return "https://app-host.example:447/" + sUrl.substring("http://app-host.example/".length());
        if (sUrl.startsWith(Cons.SERVER_HOST))
            return Cons.SSL_SERVER_HOST + sUrl.substring(Cons.SERVER_HOST.length());
        return sUrl;
    }

    /**
     * Posts the stored login data to the login page.
     */
    public void goWebView() {
        // Builds the views first if they do not exist yet, for example when called from
        // onNewIntent.
        if (mView == null)
        {
            mainInit();
        }


        try {

            // Nothing is posted when the stored user code is null, "" or the literal text null.
            if (sUserCodeEnc != null && !"".equals(sUserCodeEnc))
            {
                String spostValue;

                if (!"null".equals(sUserCodeEnc))
                {
                    String currVersion = "";
                    String packageName = getPackageName();
                    String sTmpUserCodeEnc = "";
                    String sTmpPhoneEnc = "";

                    // If encoding fails, the user code is reset to "" and the post still goes out.
                    // The phone value keeps whatever it held before the failure.
                    try {
                        sTmpUserCodeEnc = URLEncoder.encode(sUserCodeEnc, "UTF-8");
                        sTmpPhoneEnc = URLEncoder.encode(fnNullInit(sPhoneEnc), "UTF-8");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        sTmpUserCodeEnc = "";
                    }

                    // A version-lookup failure leaves currVersion as "", so an empty version is
                    // posted.
                    try {
                        PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
                        currVersion = pi.versionName;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    // The body is form-encoded, and every value in it is already URL-encoded, so
                    // getBytes yields plain ASCII. Example: a return link of a/b?c=1 is sent as
                    // a%2Fb%3Fc%3D1.
                    spostValue = "hdAppID=YOUR_APP_ID&hdAppVersion=" + URLEncoder.encode(currVersion, "UTF-8") + "&hdMode=app_login&hdUserCodeEnc=" + sTmpUserCodeEnc + "&hdPhoneEnc=" + sTmpPhoneEnc
                            + "&hdReturnUrl=";

                    spostValue += (sLink == null ? "" : URLEncoder.encode(sLink, "UTF-8"));

                    // The post goes to the login page, which takes the encoded user values and the
                    // return URL.
                    mView.postUrl("https://app-host.example:447/happ2/happ_login_cdv.asp", spostValue.getBytes());

                    // History is cleared right after the post, so the back key does not walk back
                    // into the intro or login pages.
                    mView.clearHistory();

                    // The link is consumed once. Later logins, and fnGetReturnUrl, see "".
                    sLink = "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens the given address in a browser.
     */
    private void webOpen(String open_url) {
        // An empty address shows a toast instead of starting a browser intent.
        if(!open_url.equals("")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(open_url));
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "\uc8fc\uc18c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adapter for the searchable picker opened by fnContactView2. Unlike PhoneAdapter, its list is
     * replaced on each search, and its row count comes from a separate field.
     */
    private class PhoneAdapter2 extends ArrayAdapter<NameNumberVO> {
        class NameNumberHolder {
            TextView nameField;
            TextView phoneField;
            CheckBox chkSelect;
        }

        private ArrayList<NameNumberVO> voList = null;

        public PhoneAdapter2(Context context, ArrayList<NameNumberVO> list) {
            super(context, R.layout.adapter_phone_item, list);
            this.voList = list;
        }

        /**
         * The count is baseAdapterTotalRow, set by getURI2 to the number of contacts that matched
         * the keyword. Checked items that displayList appends after the matches stay in the list
         * but are not shown. Example: 3 matches plus 1 carried-over checked contact gives 4 items
         * but 3 rows.
         */
        @Override
        public int getCount() {
            return (int)baseAdapterTotalRow;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            NameNumberHolder holder;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.adapter_phone_item, null);

                holder = new NameNumberHolder();
                holder.nameField = row.findViewById(R.id.nameField);
                holder.phoneField = row.findViewById(R.id.phoneField);
                holder.chkSelect = row.findViewById(R.id.chkSelect);

                row.setTag(holder);
            } else {
                holder = (NameNumberHolder)row.getTag();
            }

            NameNumberVO item = voList.get(position);
            holder.nameField.setText(item.getName());
            holder.phoneField.setText(item.getNumber());
            holder.chkSelect.setChecked(item.isChecked());
            // The checkbox writes straight into the list item, so checks survive searches and are
            // read by the OK listener.
            holder.chkSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    NameNumberVO contact = PhoneAdapter2.this.voList.get(position);
                    contact.setChecked(cb.isChecked());
                }
            });

            return row;
        }

        /**
         * displayList swaps in a new list here, then calls notifyDataSetChanged.
         */
        public void setVOList(ArrayList<NameNumberVO> list){
            this.voList = list;
        }

        public ArrayList<NameNumberVO> getVOList(){
            return this.voList;
        }
    }

    /**
     * Web view client for mView. It sends outside pages to the browser, forces the app's host onto
     * https, and opens intent: links in other apps.
     */
    public class myWebViewClient extends SystemWebViewClient {
        Intent mIntent;
        public final static String INTENT_PROTOCOL_START = "intent:";
        public final static String INTENT_PROTOCOL_INTENT = "#Intent;package=";
        public final static String INTENT_PROTOCOL_END = ";end;";
        public final static String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

        public myWebViewClient(SystemWebViewEngine systemWebViewEngine) {
            super(systemWebViewEngine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean ret = false;

            // external web pages open in the browser
            if ((url.startsWith("http://") || url.startsWith("https://")) && !url.startsWith("https://app-host.example:447/") && !url.startsWith("http://app-host.example/")) {
                // Any http or https URL outside the app's two host prefixes leaves the web view
                // and opens in the browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);

                return true;
            }  else if (url.startsWith("http://app-host.example/")) { // the app host's pages come over https
                // A page on the app's http host is reloaded in the same view on its https form.
                view.loadUrl(fnHttpsUrl(url));

                return true;
            }  else if (url.startsWith(INTENT_PROTOCOL_START)) {

                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                // customUrl runs from the end of intent: to the start of #Intent;package=. Without
                // that marker, false is returned and the web view loads the URL itself.
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

                if (customUrlEndIndex < 0)
                    return false;
                else {
                    final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);

                    try {
                        // The intent is started from the shared mContext, with
                        // FLAG_ACTIVITY_NEW_TASK.
                        mIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(customUrl));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mIntent);
                    } catch (ActivityNotFoundException e) { // app not installed: open the store
                        // If no app handles customUrl, the package name is read after the marker
                        // up to ;end;, or up to the end of the URL when ;end; is missing. Example:
                        // com.x.y from the sample above, which opens the store's details page for
                        // com.x.y.
                        final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                        final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

                        final String packageName = url.substring(packageStartIndex,
                                packageEndIndex < 0 ? url.length() : packageEndIndex);
                        Log.d("packageName",packageName);
                        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mIntent);
                    }
                    ret = true;
                }
            } else {
                // Any other scheme (file, javascript and so on) gets the Cordova client's default
                // handling.
                ret = super.shouldOverrideUrlLoading(view, url);
            }

            return ret;
        }

        @Override
        public void onReceivedError(WebView view, int errorcode, String description, String failingUrl) {
            // Every load error becomes a short toast showing the WebView's error description.
            Toast.makeText(MainActivity.this, "\uc624\ub958 : " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner appears only when one of the two resource strings occurs in the URL
            // after position 0; a match at index 0 does not count. onPageFinished applies the same
            // test, so each shown spinner is hidden again.
            int idx1 = url.indexOf(getString(R.string.web_page_view_url1));
            int idx2 = url.indexOf(getString(R.string.web_page_view_url2));

            if (idx1 > 0 || idx2 > 0) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            int idx1 = url.indexOf(getString(R.string.web_page_view_url1));
            int idx2 = url.indexOf(getString(R.string.web_page_view_url2));

            if(idx1 > 0 || idx2 > 0) {
                // Calls the page's onPageFinished function, then hides the spinner. Pages that
                // fail the index test never get this call.
                view.loadUrl("javascript:onPageFinished();");
                progress.setVisibility(View.GONE);
            }
        }
    }


    /**
     * JavaScript bridge for the web views
     */
    public class MViewAPI {
        /**
         * setConnectState compares against these values ignoring case, so LOGIN_OK also matches
         * "Login_OK".
         */
        private static final String LOGIN_OK = "login_ok";
        private static final String LOGIN_FAIL = "login_fail";
        private static final String LOGOUT = "logout";

        /**
         * Opens the share popup.
         */
        @JavascriptInterface
        public void setMessage(final String shareLink, final String kakaoMsg, final String kakaoImg, final String kakaoImgW, final String kakaoImgH, final String sMsg, final String appLinkFlag ) {
            // Opens the share popup activity with every value as an extra.
            // FLAG_ACTIVITY_NO_HISTORY drops it from the back stack once the user leaves it.
            handler.post(new Runnable() {
                public void run() {
                    Intent i = new Intent(MainActivity.this, com.melberex.hh2017_App.popup.ShareDialog.class);
                    i.putExtra("title", getString(R.string.app_name));
                    i.putExtra("sLink", shareLink);
                    i.putExtra("kakaoMsg", kakaoMsg);
                    i.putExtra("kakaoImg", kakaoImg);
                    i.putExtra("kakaoImgW", kakaoImgW);
                    i.putExtra("kakaoImgH", kakaoImgH);
                    i.putExtra("sMsg", sMsg);
                    i.putExtra("appLinkFlag", appLinkFlag);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, 0);
                }
            });
        }

        /**
         * Only stores the values, with no login post. A later goWebView, or a call from
         * onNewIntent, uses them.
         */
        @JavascriptInterface
        public void fnSetUserInfo(String sTmpUserCodeEnc, String sTmpPhoneEnc) {
            sUserCodeEnc = sTmpUserCodeEnc;
            sPhoneEnc = sTmpPhoneEnc;
        }

        /**
         * Gives the page the pending link, or "" once goWebView has used it or when none arrived.
         */
        @JavascriptInterface
        public String fnGetReturnUrl() {
            return sLink;
        }

        /**
         * Shares directly through KakaoTalk.
         */
        @JavascriptInterface
        public void setMessageKakao(final String shareLink, final String kakaoMsg, final String kakaoImg, final String kakaoImgW, final String kakaoImgH, final String appLinkFlag) {
            // Only "Y" in any case turns the app-link option on; null or anything else turns it
            // off. The share call runs directly on the bridge thread.
            boolean bAppLink = appLinkFlag != null && appLinkFlag.equalsIgnoreCase("Y");
            com.melberex.hh2017_App.popup.ShareDialog.go_kakao(MainActivity.this, getString(R.string.app_name), kakaoMsg, kakaoImg, kakaoImgW, kakaoImgH, shareLink, bAppLink);
        }

        /**
         * Opens another app, or its store page when it is not installed.
         */
        @JavascriptInterface
        public void openApp( String packageNm, String schemeNm, String parameter) {

            // getApplicationInfo throws when the package is not installed, which routes to the
            // store branch instead of the launch branch.
            final PackageManager pm = getPackageManager();

            try {
                pm.getApplicationInfo(packageNm, PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e) { // not installed: open the market
                String url = "market://details?id=" + packageNm;

                if(schemeNm != null && schemeNm.length() > 0) {
                    url += "&referrer=key%3D" + schemeNm;

                    if(parameter != null && parameter.length() > 0) {
                        try {
                            url += ("%26param%3D" + URLEncoder.encode(parameter, "UTF-8"));
                        } catch(Exception e3) {

                        }
                    }
                }

                final Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                marketLaunch.setData(Uri.parse(url));
                startActivity(marketLaunch);

                return ;
            }

            if(schemeNm != null && schemeNm.length() > 0) {
                String url = schemeNm + "://kakaolink";

                if(parameter != null && parameter.length() > 0) {
                    try {
                        url += ("?data=" + URLEncoder.encode(parameter, "UTF-8"));
                    } catch (Exception e) {

                    }
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }

        /**
         * Downloads a file through the download manager.
         */
        @JavascriptInterface
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String sFileName) {
            // The download manager writes sFileName into the public Downloads folder and shows a
            // notification when the file is complete.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, sFileName);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*"); // MIME type
            // The toast shows when the request is queued, not when the download finishes.
            Toast toast = Toast.makeText(getApplicationContext(), "\ud30c\uc77c\uc744 \ub2e4\uc6b4\ub85c\ub4dc \ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG);
            toast.show();
        }

        /**
         * Opens the phone book.
         */
        @JavascriptInterface
        public void callPhonebook() {

            // below API 23 the feature runs without a runtime permission check
            String[] PERMISSIONS_CONTACTS_STATE = { android.Manifest.permission.READ_CONTACTS };
            // From API 23 the runtime permission is checked first. A granted permission opens the
            // picker at once; otherwise the request's answer arrives in
            // onRequestPermissionsResult.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                for(String permission : PERMISSIONS_CONTACTS_STATE) {
                    int result = PermissionChecker.checkSelfPermission(mContext, permission);

                    if (result == PermissionChecker.PERMISSION_GRANTED) {
                        hasPermissionReadContactsState = true;
                        fnContactView2();
                    } else {
                        hasPermissionReadContactsState = false;
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CONTACTS_STATE);
                    }
                }
            }else{
                // Below API 23 the picker opens directly.
                fnContactView2();
            }
        }

        /**
         * Opens the image or file picker, or the camera, for the page.
         */
        @JavascriptInterface
        public void fnImageOpen(final String key, final String thumbnailImgId) {
            // fnImageOpen and fnImageSend hand off to the upload helper on the main thread. The
            // picker and camera results come back through onActivityResult's KITKAT request codes.
            handler.post(new Runnable() {
                public void run() {
                    WebViewImageUploadHelper.getInstance(MainActivity.this, mView).open(key, thumbnailImgId);
                }
            });
        }

        /**
         * Sends the picked files to the given address.
         */
        @JavascriptInterface
        public void fnImageSend(final String url) {
            handler.post(new Runnable() {
                public void run() {
                    WebViewImageUploadHelper.getInstance(MainActivity.this, mView).send(url);
                }
            });
        }

        @JavascriptInterface
        public void fnCdvLoginReq(String sTmpUserCodeEnc) {
            if (sTmpUserCodeEnc.equals(sUserCodeEnc)) {
                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }

        /**
         * Loads the given address in mView after the https rewrite in fnHttpsUrl.
         */
        @JavascriptInterface
        public void fnGoUrl(String sUrl) {
            handler.post(new Runnable() {
                public void run() {
                    mView.loadUrl(fnHttpsUrl(sUrl));
                }
            });
        }

        @JavascriptInterface
        public void fnGoLoginPage() {
            handler.post(new Runnable() {
                public void run() {
                    // Calls the page's fnLoginView with the login address, then clears history, so
                    // back from the login view asks to quit instead of stepping back.
                    mView.loadUrl("javascript:fnLoginView('" + sLoginUrl + "');");
                    mView.setBackgroundColor(0x000001);
                    mView.clearHistory();
                }
            });

        }

        // loads the login page the first time only
        @JavascriptInterface
        public void fnMViewInit() {
            // Loads the login page only while bMViewInit is false. The flag is saved in instance
            // state and is set only once the posted load runs.
            if (!bMViewInit) {
                handler.post(new Runnable() {
                    public void run() {
                        mView.loadUrl(sLoginUrl);
                        bMViewInit = true;
                    }
                });
            }
        }

        // loads the controller start page the first time only
        @JavascriptInterface
        public void fnMViewCtlInit() {

            // The controller view already loaded its start page in mainInit; this reloads it once,
            // guarded by bMViewCtlInit.
            if (!bMViewCtlInit) {
                handler.post(new Runnable() {
                    public void run() {
                        mViewCtl.loadUrl(Config.getStartUrl());
                        bMViewCtlInit = true;
                    }
                });
            }
        }

        // stores the auto login setting in the controller web view
        @JavascriptInterface
        public void fnAutoLoginSave(final String sFlag, final String sKey) {
            // The arguments are escaped with jsEscape before they are put inside the quoted script
            // call run in the controller view.
            handler.post(new Runnable() {
                public void run() {
                    mViewCtl.loadUrl("javascript:fnAutoLoginSave('" + jsEscape(sFlag) + "', '" + jsEscape(sKey) + "');");
                }
            });
        }

        @JavascriptInterface
        public void fnAutoLogin(String sTmpUserCodeEnc, String sTmpPhoneEnc) {
            sUserCodeEnc = sTmpUserCodeEnc;
            sPhoneEnc = sTmpPhoneEnc;

            // Stores both values, then posts goWebView on the main thread unless the user code is
            // null, "" or the literal text null.
            if (sUserCodeEnc != null && !"".equals(sUserCodeEnc)) {
                if (!"null".equals(sUserCodeEnc)) {
                    handler.post(new Runnable() {

                        public void run() {
                            goWebView();
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void fnGoJoinPage(String sTmpPhoneEnc) {
            if (sTmpPhoneEnc != null && !"".equals(sTmpPhoneEnc)) {
                if (!"null".equals(sTmpPhoneEnc)) {
                    handler.post(new Runnable() {

                        public void run() {
                            try {
                                // The join post carries only the phone value, not a user code. The
                                // version is the current sVersion, which fnGetAppVersion may have
                                // replaced.
                                String spostValue = "hdAppID=YOUR_APP_ID&hdAppVersion=" + sVersion + "&hdMode=app_login&hdPhoneEnc=" + URLEncoder.encode(sTmpPhoneEnc, "UTF-8")
                                        + "&hdReturnUrl=";

                                spostValue += (sLink == null ? "" : URLEncoder.encode(sLink, "UTF-8"));

                                mView.postUrl("https://app-host.example:447/happ2/happ_login_cdv.asp",spostValue.getBytes());

                                // Brings the main view back if fnHide had removed it.
                                if (mView.getVisibility() == View.GONE)
                                    mView.setVisibility(View.VISIBLE);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void fnViewCtlFocus() {
            Log.d("MainActivity", "fnViewCtlFocus");

            handler.post(new Runnable() {
                public void run() {
                    mViewCtl.setVisibility(View.VISIBLE);
                    // The controller view is made visible and raised above mView in the frame.
                    // fnViewFocus below reverses this.
                    mViewCtl.bringToFront();
                }
            });
        }

        @JavascriptInterface
        public void fnViewFocus() {
            Log.d("MainActivity", "fnViewFocus");

            handler.post(new Runnable() {
                public void run() {
                    // INVISIBLE keeps the controller view's layout space while mView shows.
                    mViewCtl.setVisibility(View.INVISIBLE);

                    mView.setVisibility(View.VISIBLE);
                }
            });
        }

        // forwards the confirm request to the controller web view
        @JavascriptInterface
        public void fnJSConfirm(final String sName, final String sTitle, final String sContent, final String sReturnUrl) {
            Log.d("MainActivity", "fnJSConfirm");

            handler.post(new Runnable() {
                public void run() {
                    mViewCtl.loadUrl("javascript:fnJSConfirm('" + jsEscape(sName) + "', '" + jsEscape(sTitle) + "', '" + jsEscape(sContent) + "', '" + jsEscape(sReturnUrl) + "');");
                }
            });
        }

        /**
         * The parameter sLink here hides the activity field of the same name, so the popup
         * receives the caller's link, not the pending intent link.
         */
        @JavascriptInterface
        public void fnPopView(final String sName, final String sTitle, final String sMsg, final String sLink, final String sCallType, final String sImg, final int nImgW, final int nImgH, final int nNotiIdx, final String sIcon, final String sColor) {
            Log.d("MainActivity", "fnPopView");

            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(mContext, Popup.class);
                    // FLAG_ACTIVITY_CLEAR_TOP is used here, while fnVerChkFail starts the same
                    // Popup with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("s_name", sName);
                    intent.putExtra("s_title", sTitle);
                    intent.putExtra("s_msg", sMsg);
                    intent.putExtra("s_url", sLink);
                    intent.putExtra("n_notiIdx", nNotiIdx);
                    intent.putExtra("s_calltype", sCallType);
                    intent.putExtra("s_img", sImg);
                    intent.putExtra("n_img_w", nImgW);
                    intent.putExtra("n_img_h", nImgH);
                    intent.putExtra("s_icon", sIcon);
                    intent.putExtra("s_color", sColor);
                    mContext.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void fnLoginConfirm(final String sUserCode) {
            Log.d("MainActivity", "fnLoginConfirm");

            handler.post(new Runnable() {
                public void run() {
                    mViewCtl.loadUrl("javascript:fnLoginConfirm('" + jsEscape(sUserCode) + "');");
                }
            });
        }

        /**
         * Asks the controller view's script to delete the key from its storage.
         */
        @JavascriptInterface
        public void fnLocalStorageRemove(final String sKey) {
            handler.post(new Runnable() {
                public void run() {
                    mViewCtl.loadUrl("javascript:fnLocalStorageRemove('" + jsEscape(sKey) + "');");
                }
            });
        }

        @JavascriptInterface
        public String fnGetAppVersion() {
            // Returns the package version name and caches it in sVersion. If the lookup fails, the
            // last sVersion is returned, which starts as "0.1".
            String currVersion = "";
            String packageName = getPackageName();

            try {
                PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
                currVersion = pi.versionName;

                sVersion = currVersion;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            return sVersion;
        }

        @JavascriptInterface
        public void fnAppMarkerSelect(final String sMode, final String marker, final String title, final String addr, final String newAddress, final String lat, final String lng, final String tel, final String addressBCode) {
            Log.d("MainActivity", "fnAppMarkerSelect");

            handler.post(new Runnable() {
                public void run() {
                    // Two javascript: loads are queued in order: history.back, then the call that
                    // passes the escaped marker fields to the page.
                    mView.loadUrl("javascript:history.back();");
                    mView.loadUrl("javascript:fnAppMarkerSelect('" + jsEscape(sMode) + "', '" + jsEscape(marker) + "', '" + jsEscape(title) + "', '" + jsEscape(addr) + "', '" + jsEscape(newAddress) + "', '" + jsEscape(lat) + "', '" + jsEscape(lng) + "', '" + jsEscape(tel) + "', '" + jsEscape(addressBCode) + "');");
                }
            });
        }

        @JavascriptInterface
        public void fnShow() {
            handler.post(new Runnable() {
                public void run() {
                    // The page's fnPanelResize receives 1 only when mView had been GONE and was
                    // just shown, and 0 otherwise.
                    int viewChk = 0;
                    if (mView.getVisibility() == View.GONE) {
                        mView.setVisibility(View.VISIBLE);
                        viewChk = 1;
                    }

                    mView.loadUrl("javascript:fnPanelResize(" + viewChk + ");");
                }
            });
        }

        @JavascriptInterface
        public void fnHide() {
            handler.post(new Runnable() {
                public void run() {
                    // GONE rather than INVISIBLE, which is the state fnShow and fnGoJoinPage test
                    // for.
                    mView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Opens the URL with any app that handles it. If none does, the call does nothing.
         */
        @JavascriptInterface
        public void fnNewLink(String sUrl) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));

                startActivity(intent);
            } catch (ActivityNotFoundException anf) {
            }
        }

        @JavascriptInterface
        public void checkVersion() {
            String packageName = getPackageName();

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                // If no store app handles the market: URL, the store's web page for this package
                // opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        @JavascriptInterface
        public void fnVerChkFail(final String sResultFlag, final String sCurrVersion, final String sLastVersion, final String sIcon, final String sColor) {
            Log.d("MainActivity", "fnVerChkFail");

            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(mContext, Popup.class);
                    // Opens the Popup activity in version-fail mode, passing the three values as
                    // s_param1 to s_param3.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("s_mode", "ver_fail");
                    intent.putExtra("s_param1", sResultFlag);
                    intent.putExtra("s_param2", sCurrVersion);
                    intent.putExtra("s_param3", sLastVersion);
                    intent.putExtra("s_icon", sIcon);
                    intent.putExtra("s_color", sColor);
                    mContext.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void setConnectState(String state, String sMsg) {
            // A successful login needs no action. A failure shows its message only when one was
            // given. A logout finishes the activity, and onDestroy then ends the process.
            if (state.equalsIgnoreCase(LOGIN_OK)) {
                // nothing to do on a successful login
            } else if (state.equalsIgnoreCase(LOGIN_FAIL)) {
                if (sMsg != null && sMsg.length() > 0) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(sMsg)
                            .setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } else if (state.equalsIgnoreCase(LOGOUT)) {
                finish();
            }
        }

        @JavascriptInterface
        public void webShareFB(String ContentTitle, String ImgUri, String ContentDescription, String ContentUrl) throws UnsupportedEncodingException {
            // The encoded URL is used only by the fallback web share page. The SDK dialog gets the
            // raw ContentUrl.
            String url = URLEncoder.encode(ContentUrl,"UTF-8");

            try {
                // When canShow is false nothing is shared. Only an IllegalStateException leads to
                // the web fallback.
                if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(ContentTitle)
                            .setImageUrl(Uri.parse(ImgUri))
                            .setContentDescription(ContentDescription)
                            .setContentUrl(Uri.parse(ContentUrl))
                            .build();

                    FBshareDialog.show(linkContent);
                }
            } catch(IllegalStateException e) {
                Log.d("\ud398\uc774\uc2a4\ubd81\uc774 \uc5c6\uc744 \ub54c :: " , e.getMessage());
                // fall back to the web share page
                String open_url =  getString(R.string.SERVER_DOMAIN) + "fb_share.asp?u=" + url;
                Log.d("\ud398\uc774\uc2a4\ubd81\uc774 \uc5c6\uc744 \ub54c :: " , open_url);
                // Opens the SERVER_DOMAIN resource plus fb_share.asp with the encoded URL as u.
                webOpen(open_url);
            }
        }

        /**
         * Shares through Twitter, using the app when installed.
         */
        @JavascriptInterface
        public void webShareTwitter(String ContentTitle, String ImgUri, String ContentDescription, String ContentUrl) throws UnsupportedEncodingException {

            String url = URLEncoder.encode(ContentUrl,"UTF-8");

            boolean bTwitter = false;

            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);

            // Lists every activity that takes plain-text ACTION_SEND, looking for the one whose
            // activity name marks the Twitter app.
            List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
            int len = activityList.size();

            for(int i=0;i<len;i++) {
                ResolveInfo app = activityList.get(i);

                Log.d("\uc124\uce58 \ud504\ub85c\uadf8\ub7a8 :: " , app.activityInfo.name);

                if("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
                    bTwitter = true;

                    ActivityInfo activityInfo = app.activityInfo;
                    ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(component);
                    // The app receives the URL-encoded link as its text. Example: a/b?c=1 is sent
                    // as a%2Fb%3Fc%3D1.
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(intent);
                    break;
                }
            }

            // Without the app, the tweet web page opens. The title is added as is, and the URL in
            // its encoded form.
            if(!bTwitter) {
                String open_url = "http://twitter.com/intent/tweet?text=" + ContentTitle + "&url=" + url;
                webOpen(open_url);
            }
        }
    }

    /**
     * Runs on every change to the search text. It reloads matches for searchKeyword, then keeps
     * earlier checks before swapping the adapter's list.
     */
    private void displayList() throws Exception {
        ArrayList<NameNumberVO> newvoList = getURI2();

        // checks stay: on the rows found again, and past the shown rows (getCount) for the others
        for (NameNumberVO vo : newPhoneAdapter.getVOList()) {
            // A checked old item is matched on name (which may be null) and number. If found, the
            // new row is checked; if not, the old item is appended after the matches, past
            // getCount, so it is hidden but still sent on OK.
            if (vo.checked) {
                NameNumberVO same = null;
                for (NameNumberVO found : newvoList) {
                    // There is no break, so with duplicate name and number pairs the last match
                    // wins and only that row gets the check.
                    if (Objects.equals(found.getName(), vo.getName()) && found.getNumber().equals(vo.getNumber()))
                        same = found;
                }
                if (same != null)
                    same.setChecked(true);
                else
                    newvoList.add(vo);
            }
        }

        // put the new search result into the adapter
        newPhoneAdapter.setVOList(newvoList);

        // The dialog's list redraws with the new rows and count.
        newPhoneAdapter.notifyDataSetChanged();
    }


    ////////////////////////////////////////////////////
    ///       		phone book          ///////////////////
    ////////////////////////////////////////////////////

    private Handler handler = new Handler();

    private class NameNumberVO {

        @Expose
        @SerializedName("name")
        private String name = null;

        @Expose
        @SerializedName("number")
        private String number = null;

        /**
         * Set through the row checkbox or carried over by displayList. Read directly by the OK
         * handlers.
         */
        private boolean checked = false;

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return this.name;
        }

        public String getNumber() {
            return number;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }


    private ArrayList<NameNumberVO> getURI() {

        ArrayList<NameNumberVO> voList = new ArrayList<NameNumberVO>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // name
                ContactsContract.CommonDataKinds.Phone.NUMBER // phone number
        };
        // Rows are sorted by display name with localized collation, ascending.
        String sortOrder = "display_name COLLATE LOCALIZED ASC"; // by name, ascending

        // Column indexes 1 and 2 below follow the projection order: name, then number.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder);

        if(cursor.moveToFirst()) {
            do {
                // Only numbers whose stored text starts with 01 are kept. 010-1111 is kept, while
                // a number beginning with 02 or with a plus sign is dropped.
                if(cursor.getString(2).startsWith("01")) { // mobile numbers only
                    NameNumberVO vo = new NameNumberVO();

                    vo.setName(cursor.getString(1));
                    vo.setNumber(cursor.getString(2));

                    voList.add(vo);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return voList;
    }

    /**
     * Older picker built on AlertDialog. It lists every mobile contact, with no search, through
     * PhoneAdapter.
     */
    public void fnContactView() {
        handler.post(new Runnable() {
            private PhoneAdapter adapter;

            public void run() {
                final ArrayList<NameNumberVO> voList = getURI();
                adapter = new PhoneAdapter(MainActivity.this, voList);

                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.app_name)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // OK sends only checked contacts. With none checked, nothing is
                                // sent to the page.
                                if (voList.size() > 0) {
                                    ArrayList<NameNumberVO> sendList = new ArrayList<NameNumberVO>();

                                    for (NameNumberVO vo : voList) {
                                        if (vo.checked) {
                                            sendList.add(vo);
                                        }
                                    }

                                    if (sendList.size() > 0) {
                                        GsonBuilder builder = new GsonBuilder();
                                        builder.excludeFieldsWithoutExposeAnnotation();

                                        Gson gson = builder.create();
                                        String jsonStr = gson.toJson(sendList);

                                        mView.loadUrl("javascript:fnGetUserList('" + jsEscape(jsonStr) + "')");
                                    }
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Row count reported by PhoneAdapter2.getCount. Only getURI2 writes it.
     */
    protected long baseAdapterTotalRow = 0;

    private ArrayList<NameNumberVO> getURI2() {
        // rCount rises with each row added, so it ends equal to the number of matches returned.
        int rCount = 0; // number of matching contacts
        ArrayList<NameNumberVO> voList = new ArrayList<NameNumberVO>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // name
                ContactsContract.CommonDataKinds.Phone.NUMBER // phone number
        };
        String sortOrder = "display_name COLLATE LOCALIZED ASC"; // by name, ascending

        // Same query and sort as getURI, run through mContext.
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, sortOrder);

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(2).startsWith("01")) { // mobile numbers only

                    boolean isAdd = false;

                    // An empty or all-space keyword accepts every mobile number.
                    if (searchKeyword == null || "".equals(searchKeyword.trim())) {
                        isAdd = true;
                    } else {

                        // match the keyword against the name, including Hangul initial sounds
                        String iniName = HangulUtils.getHangulInitialSound(cursor.getString(1), searchKeyword);
                        // The keyword is looked for anywhere in the string HangulUtils returns for
                        // the contact's name and the keyword.
                        if (iniName.indexOf(searchKeyword) >= 0) {
                            isAdd = true;
                        }
                    }

                    if (isAdd) {

                        rCount = rCount + 1;

                        NameNumberVO vo = new NameNumberVO();

                        vo.setName(cursor.getString(1));
                        vo.setNumber(cursor.getString(2));

                        voList.add(vo);
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Must be set before the new list reaches the adapter, since getCount reads it right away.
        baseAdapterTotalRow = rCount; // used by the adapter's getCount()

        return voList;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CONTACTS_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the picker only when exactly one result came back, granted. A
                    // cancelled request gives empty arrays, which shows the toast instead.
                    fnContactView2();
                } else {
                    Toast.makeText(mContext,"\uad8c\ud55c \uc2b9\uc778\uc744 \ud558\uc154\uc57c\ub9cc \uc0ac\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Runs its work on the main thread, so callers on the bridge thread (callPhonebook) and the
     * permission callback can both use it.
     */
    @JavascriptInterface
    public void fnContactView2() {

        handler.post(new Runnable() {
            public void run() {

                // Cleared first, so getURI2 lists every mobile contact when the dialog opens.
                searchKeyword = ""; // reset the search keyword

                final ArrayList<NameNumberVO> newvoList = getURI2();

                // A fresh adapter on each opening. Checks from an earlier opening are not carried
                // over.
                newPhoneAdapter = new PhoneAdapter2(mContext, newvoList);

                // The dialog gets the adapter, the search watcher and both button listeners, all
                // of them fields of this activity.
                customDialog = new CustomDialog(MainActivity.this, "\uc8fc\uc18c\ub85d \uac80\uc0c9",
                        newPhoneAdapter,
                        textWatcherInput,
                        mClickCancelListener,
                        mClickOKListener);

                customDialog.show();

            }
        });
    }

    /**
     * Written by the text watcher, reset by fnContactView2, and read by getURI2.
     */
    private String searchKeyword = "";

    // refreshes the contact list as the search text changes
    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit queries the contacts provider again through displayList. Exceptions are
            // logged so typing can go on.
            searchKeyword = s.toString();
            try {
                displayList();
            } catch (Exception e) {
                Log.e("contactsearch", e.getMessage(), e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaced each time the picker opens. displayList and the OK listener both work on its
     * current list.
     */
    public PhoneAdapter2 newPhoneAdapter;

    /**
     * Kept as a field so the button listeners can dismiss the dialog opened by fnContactView2.
     */
    public CustomDialog customDialog;


    // cancel button
    View.OnClickListener mClickCancelListener = new View.OnClickListener(){
        // Closes the picker without sending anything to the page.
        public void onClick(View v) {
            customDialog.dismiss();
        }
    };

    // OK button: sends the checked contacts to the page
    View.OnClickListener mClickOKListener = new View.OnClickListener(){
        public void onClick(View v) {

            // This is the full list, including checked rows appended past getCount, so contacts
            // checked in an earlier search are sent as well.
            ArrayList<NameNumberVO> voList = newPhoneAdapter.getVOList();

            if (voList.size() > 0) {
                ArrayList<NameNumberVO> sendList = new ArrayList<NameNumberVO>();

                for (NameNumberVO vo : voList) {
                    if (vo.checked) {
                        sendList.add(vo);
                    }
                }

                if (sendList.size() > 0) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();

                    Gson gson = builder.create();
                    String jsonStr = gson.toJson(sendList);

                    // Same escaped JSON call as in fnContactView. The dialog is dismissed
                    // afterwards whether or not anything was sent.
                    mView.loadUrl("javascript:fnGetUserList('" + jsEscape(jsonStr) + "')");
                }
            }


            customDialog.dismiss();
        }
    };
}
