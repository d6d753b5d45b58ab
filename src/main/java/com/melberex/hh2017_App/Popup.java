/*
 * Full-screen popup that can appear over the lock screen and shows push or version-check messages
 * in a Cordova web view. onCreate copies the message fields from intent extras into public fields,
 * loads a local popup.html page and exposes MViewPopAPI to it as mViewPopAPI. The page calls
 * fnPopJSConfirm to receive those fields through a javascript: URL, escaped by fnJsEscape, and the
 * view becomes visible only then. The close calls either send a link to MainActivity or just
 * finish, and fnGoAppUpdate opens the store listing. All bridge methods except fnGoAppUpdate run
 * their work through mViewPop.post.
 */
package com.melberex.hh2017_App;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class Popup extends CordovaActivity {
	/**
	 * Asset page loaded once in onCreate; the message text reaches it later through the bridge,
	 * not through this URL.
	 */
	String sDefaultUrl = "file:///android_asset/www/popup.html";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws, so this
		// stays above the content call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the popup turn the screen on, show above the keyguard and keep the
		// screen lit while it is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.setContentView(R.layout.layout_popup);

		// Static, so it always points at the most recently created popup.
		mContext = this;

		// Reads the app's Cordova config.xml to get the plugin entries and preferences needed to
		// initialise the popup's own web view.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(this);

		mViewPop = findViewById(R.id.webViewPop);
		// Wraps the layout's SystemWebView in a Cordova engine, so plugins work in this view
		// rather than in CordovaActivity's default one.
		mViewPopCW = new CordovaWebViewImpl(new SystemWebViewEngine(mViewPop));
		mViewPopCW.init(this.cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
		// webview에서 접근할 api
		mViewPopAPI = new MViewPopAPI(this);

		Intent intent = getIntent();
		if(intent != null) {
			// fnNullInit turns missing extras into "", so the later equals, replace and escape
			// calls never receive null.
			sMode = fnNullInit(intent.getStringExtra("s_mode"));
			sParam1 = fnNullInit(intent.getStringExtra("s_param1"));
			sParam2 = fnNullInit(intent.getStringExtra("s_param2"));
			sParam3 = fnNullInit(intent.getStringExtra("s_param3"));
			sName 	= fnNullInit(intent.getStringExtra("s_name"));
			sTitle 	= fnNullInit(intent.getStringExtra("s_title"));
			sMsg 	= fnNullInit(intent.getStringExtra("s_msg"));
			sLink 	= fnNullInit(intent.getStringExtra("s_url"));
			sImg 	= fnNullInit(intent.getStringExtra("s_img"));
			sCallType 	= fnNullInit(intent.getStringExtra("s_calltype"));
			nImgW 	= intent.getIntExtra("n_img_w", 0);
			nImgH 	= intent.getIntExtra("n_img_h", 0);
			// Defaults to -1 when the extra is absent; fnPopClose uses this value to cancel the
			// notification.
			nNotiIdx	= intent.getIntExtra("n_notiIdx", -1);
			sIcon 	= fnNullInit(intent.getStringExtra("s_icon"));
			sColor 	= fnNullInit(intent.getStringExtra("s_color"));
			// Example: "a\r\nb" becomes "a<br/>b" for HTML display. Only CRLF pairs are converted;
			// a lone \n is later escaped by fnJsEscape.
			sMsg = sMsg.replace("\r\n", "<br/>");
		}

		mViewPop.clearCache(true);
		mViewPop.getSettings().setJavaScriptEnabled(true);
		mViewPop.getSettings().setDomStorageEnabled(true);
		// "mViewPopAPI" is the global name under which popup.html reaches the bridge methods.
		mViewPop.addJavascriptInterface(mViewPopAPI, "mViewPopAPI");
		// Kept hidden until fnPopJSConfirm has passed the content to the page, so an unfilled page
		// is never shown.
		mViewPop.setVisibility(View.INVISIBLE);
		mViewPop.setBackgroundColor(Color.TRANSPARENT);

		mViewPop.loadUrl(sDefaultUrl);
	}

	/**
	 * Returns "" for both null and empty input and returns any other string unchanged.
	 */
	public String fnNullInit(String str) {
		String sResult = str;
		if(sResult == null || sResult.isEmpty()) {
			sResult = "";
		}
		return sResult;
	}

	// 자바스크립트 문자열 리터럴에 넣을 값의 특수문자 처리
	public String fnJsEscape(String str) {
		if(str == null) {
			return null;
		}
		// Backslashes are doubled first, otherwise the backslashes added before quotes would be
		// doubled too. Example: a\b'c becomes a\\b\'c. Only single quotes are escaped, because
		// every value is placed inside '...'. loadUrl percent-decodes a javascript: URL, so "%" is
		// written as \x25.
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25").replace("\r", "\\r").replace("\n", "\\n");
	}
	/**
	 * Defaults to "push" when there is no intent. Any mode other than "ver_fail" takes the message
	 * branch in fnPopJSConfirm.
	 */
	public String sMode = "push";
	public String sParam1 = "";
	public String sParam2 = "";
	public String sParam3 = "";
	public String sAppName = Cons.APP_NAME;
	public String sName	= ""; 
	public String sTitle = ""; 
	public String sMsg = "";
	public String sLink = "";
	public String sCallType = "";
	public String sImg = "";
	public String sIcon = "";
	public String sColor = "";
	public int nImgW = 0;
	public int nImgH = 0;

	public int nNotiIdx = 0;
	public static Context mContext;
	public SystemWebView mViewPop;
	public CordovaWebView mViewPopCW;
	MViewPopAPI mViewPopAPI;

	/**
	 * Methods called from the page's JavaScript. They run on a WebView background thread, which is
	 * why those that touch the view hand their work to mViewPop.post.
	 */
	public class MViewPopAPI {
		Context mContext;

		@JavascriptInterface
		public void fnPopJSConfirm() {
			// Values are copied into finals at call time so the Runnable can capture them.
			final String sFMode	= sMode;
			final String sFParam1 = sParam1;
			final String sFParam2 = sParam2;
			final String sFParam3 = sParam3;
			final String sFAppName = sAppName;
			final String sFName	= sName;
			final String sFTitle  = sTitle;
			final String sFMsg = sMsg;
			final String sFLink = sLink;
			final String sFCallType = sCallType;
			final String sFImg = sImg;
			final int nFImgW = nImgW;
			final int nFImgH = nImgH;
			final String sFIcon = sIcon;
			final String sFColor = sColor;

			Log.d("Popup", "fnPopJSConfirm");
			mViewPop.post(new Runnable() {
				@Override
				public void run() {
					// "ver_fail" calls the page's version-check function with the three params.
					// Every other mode calls the message function, inserting the image width and
					// height as quoted numbers without escaping.
					if(sFMode.equals("ver_fail")) {
						mViewPop.loadUrl("javascript:fnPopJSVersionChk('"+fnJsEscape(Cons.APP_ID)+"', '" + fnJsEscape(sFAppName) + "','" + fnJsEscape(sFName) + "','"+fnJsEscape(sFParam1)+"', '"+fnJsEscape(sFParam2)+"', '"+fnJsEscape(sFParam3) +"', '"+ fnJsEscape(sFIcon) +"', '"+ fnJsEscape(sFColor) +"');" );
						mViewPop.setVisibility(View.VISIBLE);
					}else{
						mViewPop.loadUrl("javascript:fnPopJSConfirm('"+fnJsEscape(Cons.APP_ID)+"', '" + fnJsEscape(sFAppName) + "', '"+fnJsEscape(sFName)+"', '"+fnJsEscape(sFTitle)+"', '"+fnJsEscape(sFMsg)+"', '"+fnJsEscape(sFLink) +
								"', '"+fnJsEscape(sFCallType)+"', '"+fnJsEscape(sFImg)+"', '"+nFImgW+"', '"+nFImgH+"', '"+ fnJsEscape(sFIcon) +"', '"+ fnJsEscape(sFColor) +"');" );
						mViewPop.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@JavascriptInterface
		public void fnActiveMain() {
			Log.d("Popup", "fnActiveApp");
			mViewPop.post(new Runnable() {
				@Override
				public void run() {
					// Uses the context given to the constructor, which is this popup. The popup
					// itself stays open.
					Intent intent = new Intent( MViewPopAPI.this.mContext, MainActivity.class );
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MViewPopAPI.this.mContext.startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void fnPopMsgClose(final String sArgLink) {
			mViewPop.post(new Runnable() {
				@Override
				public void run() {
					// A null link skips forwarding and only closes the popup.
					if(sArgLink != null) {
						// Only links on the HTTP host are forwarded to MainActivity, or start it with the
						// link when it is not there yet. Any other link just closes the popup.
						if(sArgLink.startsWith(Cons.SERVER_HOST)) {
							//현재 팝업창 닫고,메인액티비티의 goUrl을통해 해당 url 보여줌
							if(MainActivity.mContext != null) {
								((MainActivity)MainActivity.mContext).goUrl(sArgLink);
							} else {
								// This intent carries the link under "s_url" and has no SINGLE_TOP
								// flag.
								startActivity(new Intent(Popup.this, MainActivity.class).putExtra("s_url", sArgLink));
							}
						}
					}

					finish();
				}
			});
		}

		@JavascriptInterface
		public void fnPopClose(final String sArgLink) {
			// Stored in the outer field before posting, so the Runnable reads sLink rather than
			// the argument.
			sLink = sArgLink;
			mViewPop.post(new Runnable() {
				@Override
				public void run() {
					// "pop-error" closes both this popup and MainActivity through its static
					// finishActivity.
					if("pop-error".equals(sLink)) {
						finish();
						MainActivity.finishActivity();
					} else {
						if(sLink != null) {
							// Example: "push=..." or a link on SERVER_HOST cancels notification
							// nNotiIdx and opens the link. Any other link only closes the popup.
							if(sLink.startsWith(Cons.SERVER_HOST) || sLink.startsWith("push=") ) {
								NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
								nm.cancel(nNotiIdx);
								Boolean bMainInit = false;
								if(MainActivity.mContext != null) {
									bMainInit = ((MainActivity) MainActivity.mContext).bMainInit;
								}
								// If MainActivity is already initialised, the link is handed to it
								// and goWebView shows it. Otherwise a new launch carries md=pop
								// and s_url.
								if(bMainInit) {
									((MainActivity) MainActivity.mContext).sLink = sLink;
									((MainActivity) MainActivity.mContext).goWebView();
								} else {
									Intent intent = new Intent( Popup.this, MainActivity.class );
									intent.putExtra("md", "pop");
									intent.putExtra("s_url", sLink);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
								finish();
							} else {
								finish();
							}
	
						} else {
							finish();
						}
					}
				}
			});
		}
		// 구글 플레이 스토어로 이동
		@JavascriptInterface
		public void fnGoAppUpdate() {
			final String packageName = getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			}
			// Closes both this popup and MainActivity, so only the store page remains.
			finish();
			MainActivity.finishActivity();
		}

		MViewPopAPI(Context c) {
			mContext = c;
		}
	}

	@Override
	public void onDestroy() {
		Log.d("Popup", "onDestory");
		if(mViewPop != null) {
			// Releases the Cordova web view and its plugins before the activity itself is
			// destroyed.
			mViewPopCW.handleDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		Log.d("Popup", "onPause");	     		  
	    super.onPause();
	}

	@Override
	protected void onResume() 
	{
		Log.d("Popup", "onResume");
	    super.onResume();
	}
	@Override
	protected void onRestart() 
	{
		Log.d("Popup", "onRestart");
	    super.onRestart();
	}

	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that comes back without a data intent is ignored.
		if(data == null) {
			return;
		}
		Bundle bData = data.getExtras();
		if(bData != null) {
			bData.getString("s_url");
		}
	}
}
