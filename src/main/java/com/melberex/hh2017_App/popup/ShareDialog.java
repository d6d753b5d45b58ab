/*
 * Offers share targets for a page. It reads the title, link, message and image extras from the
 * intent that started it. It then adds at most one KakaoTalk row and at most one SMS row, each
 * only when an installed app that handles plain-text ACTION_SEND matches the package names in
 * Cons. Tapping a row either builds a KakaoLink message through go_kakao or opens the SMS
 * composer, and then finishes; tapping the background also finishes. The panel slides up when it
 * opens and the activity fades out when it finishes.
 */
package com.melberex.hh2017_App.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.melberex.hh2017_App.Cons;
import com.melberex.hh2017_App.R;

import java.net.URLEncoder;
import java.util.List;

public class ShareDialog extends Activity implements View.OnClickListener{
	/**
	 * Set from the appLinkFlag extra; when true, the Kakao message carries an app button instead
	 * of a web button.
	 */
	private boolean isAppLinkFlag = false;
	private LinearLayout contentLayer;
	private String kakaoMsg, kakaoImg, kakaoImgW, kakaoImgH, sTitle, sLink, sMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_share);
		Intent intent = getIntent();
		sTitle = intent.getStringExtra("title");
		sLink = intent.getStringExtra("sLink");
		
		kakaoMsg = intent.getStringExtra("kakaoMsg");
		kakaoImg = intent.getStringExtra("kakaoImg");
		kakaoImgW = intent.getStringExtra("kakaoImgW");
		kakaoImgH = intent.getStringExtra("kakaoImgH");
		
		sMsg = intent.getStringExtra("sMsg");
		String appLinkFlag = intent.getStringExtra("appLinkFlag");
		
		// Either case of Y turns the flag on; a missing or different value leaves it false.
		if(appLinkFlag != null && appLinkFlag.equalsIgnoreCase("Y"))
			isAppLinkFlag = true;
		
		FrameLayout bgLayer = findViewById(R.id.bgLayer);
		// A tap outside the popup closes the activity through onClick.
		bgLayer.setOnClickListener(this);
		
		RelativeLayout popupLayer = findViewById(R.id.popupBase);
		contentLayer = findViewById(R.id.popupContents);
		
		// Rows are added before the slide starts, so the panel animates with its final content.
		shareItem();
	    //애니매션
		AnimationSet animSet = new AnimationSet(true);
	    animSet.setInterpolator(new AccelerateInterpolator());     
	    
		// Moves from one full own height below its place (Y 1.0 of itself) back to its place, so
		// the panel slides up from the bottom over 300 ms; fill-after keeps it at the end
		// position.
		Animation animation = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,        
	    		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    	);
	    	animation.setFillAfter(true);
	    	animation.setDuration(300);
	    
	    	popupLayer.startAnimation(animation);
	}
	
	private void shareItem(){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Lists the installed activities that accept a plain-text ACTION_SEND; only their package
		// names are compared below, so an app without such an activity never gets a row.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
				
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each flag flips on the first match, so several activities from one package still add a
		// single row.
		Boolean bKakaoChk = true, bMMSChk = true;
		
		if (!resInfo.isEmpty()){
			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;

				if( packageName.equalsIgnoreCase(Cons.KAKAO_TALK) && bKakaoChk ){
					bKakaoChk = false;
					LinearLayout view = (LinearLayout) inflater.inflate(R.layout.adapter_share_item, null);
					
					ImageView iconImg = view.findViewById(R.id.iconImg);
					iconImg.setImageResource(R.drawable.share_icon_kakaotalk);
					
					TextView shareDesc = view.findViewById(R.id.shareDesc);
					shareDesc.setText(R.string.txt_kakao_share);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//카카오톡 공유
							ShareDialog.go_kakao(ShareDialog.this, sTitle, kakaoMsg, kakaoImg, kakaoImgW, kakaoImgH, sLink, isAppLinkFlag);
							finish();
						}
					});
					contentLayer.addView(view);
				}
				else{
					// Cons.ANDROID_MMS holds several package names; the break stops at the first
					// match, and bMMSChk keeps later activities from adding a second SMS row.
					for ( String mms : Cons.ANDROID_MMS ){

						if( packageName.equalsIgnoreCase( mms ) && bMMSChk){
							bMMSChk = false;

							LinearLayout view = (LinearLayout) inflater.inflate(R.layout.adapter_share_item, null);
							ImageView iconImg = view.findViewById(R.id.iconImg);
							iconImg.setImageResource(R.drawable.share_icon_sms);

							TextView shareDesc = view.findViewById(R.id.shareDesc);
							shareDesc.setText(R.string.txt_sms_sahre);

							view.setOnClickListener(new View.OnClickListener() {
								@Override
	                            public void onClick(View v) {
	                                // ACTION_SENDTO with a bare sms: address opens a messaging
	                                // composer with no recipient, prefilled through the sms_body
	                                // extra.
	                                Intent send_message = new Intent(Intent.ACTION_SENDTO);
	                                Uri uri = Uri.parse("sms:");
	                                send_message.setData(uri);
	                                send_message.putExtra("sms_body", sMsg) ;
										
	                                startActivity(send_message);
	                                finish();
								}
							});
							contentLayer.addView(view);
                                                        break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.bgLayer ){
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();

		// Swaps the default exit transition for a fade; it must follow super.finish to apply to
		// this closing.
		overridePendingTransition(0, R.anim.fadeout);
	}
	
	/**
	 * Builds and sends a KakaoLink message: the text, an optional image, and either an app button
	 * (isThisApp) or a web button, both pointing at contents. It is static, so any context can
	 * send a message without this activity.
	 */
	public static void go_kakao(
			Context context, 
			String title,
			String msg, 
			String img, 
			String imgW,
			String imgH,
			String contents,
			boolean isThisApp
			){
		int width =0;
		int height =0;
		// Width and height stay 0 when a string is missing or not a number; if only imgH fails,
		// the width already parsed is kept.
		try{
			width = Integer.parseInt(imgW);
			height = Integer.parseInt(imgH);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		KakaoLink kakaoLink = null;
		try {
			kakaoLink = KakaoLink.getKakaoLink(context);
		} catch (KakaoParameterException e1) {
			e1.printStackTrace();
		}

		KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();					
		try {
			//텍스트를 삽입한다.
			kakaoTalkLinkMessageBuilder.addText(msg);
			//이미지를 삽입 한다.. width/height 는 이미지의 해상도 가로, 세로 입니다.
			if( img!=null && img.length() > 0 )
				kakaoTalkLinkMessageBuilder.addImage( img, width, height);
			//현재 앱이동시키려면 ..
			if(isThisApp){
				//웹페이지열기
				kakaoTalkLinkMessageBuilder.addWebLink(context.getString(R.string.txt_go_web), contents);
				
				// The Android action carries contents URL-encoded as its execute parameter, so
				// a?b=1 becomes data=a%3Fb%3D1; the market parameter sends referrer=kakaotalklink
				// with an install from the message.
				kakaoTalkLinkMessageBuilder.addAppButton(
					//버튼 이름
					title,
					(new AppActionBuilder()).addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
						//실행할 activity 데이터
						.setExecuteParam( "data=" + URLEncoder.encode( contents, "UTF-8") )
						
						//앱이 없을때 , 마켓에서 받게하기 위한 데이터
						.setMarketParam("referrer=kakaotalklink")
						.build())
						
					.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
						.setExecuteParam("execparamkey1=1111")
						.build())
					.build()
				);
			}else{
				//그냥 웹페이지 이동 시키기
				kakaoTalkLinkMessageBuilder.addWebButton(
					//타이틀
					context.getString(R.string.txt_go_web),
					//링크경로
					contents
				);
			}
			// Any failure while building or sending is only printed; the row's click handler still
			// finishes the activity.
			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, context);
		} catch (KakaoParameterException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
