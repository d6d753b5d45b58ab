/*
 * Shows a push message as a dialog-style activity that can wake the screen and appear over the
 * lock screen. onCreate reads title, message, link and notiId from the launching intent, renders
 * the title and message as HTML in two text views, and wires two buttons. Confirm cancels the
 * notification and starts MainActivity with the link under "s_url"; cancel only closes the dialog.
 * A local popup.html page is also loaded into the layout's web view.
 */
package com.melberex.hh2017_App;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;

/******************************************************************************
 * PushDialog
******************************************************************************
 * 푸시 메세지를 팝업으로 표시 해주는 화면.
******************************************************************************/

public class PushDialog extends Activity {
	
    private Handler mHandler = new Handler();
    String sDefaultUrl = "file:///android_asset/www/popup.html";
    CordovaWebView mViewPop;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        setContentView(R.layout.dialog_push);
        Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        final String message = intent.getStringExtra("message");
        final String link = intent.getStringExtra("link");
        // -1 when the extra is absent; the confirm button passes this value to nm.cancel.
        final int notiId = intent.getIntExtra("notiId", -1);

        SystemWebView mViewPop = findViewById(R.id.webViewPop);
        mViewPop.loadUrl(sDefaultUrl);
        // Passes fixed string literals to fnJSConfirm. The intent's title and message reach the
        // user through the text views below.
        mViewPop.loadUrl("javascript:fnJSConfirm('sName', 'sTitle', 'sContent', 'sCallback')" );

        // 팝업창의 제목
        TextView push_title = findViewById(R.id.push_title);
        // Html.fromHtml turns tags such as <br/> in the text into styled line breaks instead of
        // showing them literally.
        push_title.setText(Html.fromHtml(title));

        // 팝업의 문구
        TextView push_message = findViewById(R.id.push_message);
        push_message.setText(Html.fromHtml(message));

        // button(확인)
        TextView confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //해당 노티 삭제
                NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                // Removes the notification that opened this dialog, using its id from the intent.
                nm.cancel(notiId);
                Intent intent = new Intent(PushDialog.this, MainActivity.class);
                // The link goes to MainActivity under "s_url", as Popup passes it.
                intent.putExtra("s_url", link);
                // SINGLE_TOP reuses a MainActivity already at the top of the task rather than
                // creating another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });

        // button(취소)
        TextView cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the notification in place and does not start MainActivity.
                finish();
            }
        });
    }
}
