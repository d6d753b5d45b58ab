package com.melberex.hh2017_App;

/******************************************************************************
 * Cons
******************************************************************************
 * 공통용어관리
******************************************************************************/
public class Cons {
    /**
     * Package name held as a constant so it can be compared with or used to target an installed
     * app by package.
     */
    public static final String KAKAO_TALK  = "com.kakao.talk";
    /**
     * Two package names are listed, so callers can check each one in turn.
     */
    public static final String[] ANDROID_MMS = { "com.android.mms","com.pantech.app.mms" };

    /**
     * 서비스 변수
     * APP NAME
     */
    public static final  String APP_NAME = "Demo Store";

    /**
     * 서비스 변수
     * BASE_FD : 서버 폴더명, APP_ID : 앱 식별자
     */
    public static final  String BASE_FD = "happ2";
    public static final  String APP_ID  = "YOUR_APP_ID";

    /** 암호화 Seed Password */
    public static final String CRYPTO_SEED_PASSWORD = "YOUR_CRYPTO_SEED_PASSWORD"  ;

    /** 서버 설정.    */
    public static final String SERVER_HOST      = "http://shop-server.example/" ;         		    // HTTP Domain
    /**
     * The HTTPS host uses a non-default port. The login URLs below are built on it. Popup link
     * checks use SERVER_HOST instead, so links on this host do not match them.
     */
    public static final String SSL_SERVER_HOST  = "https://shop-server.example:447/" ;               // HTTPS Domain
    /**
     * Built from the constants: host + BASE_FD + "/home/index.asp?app_id=" + APP_ID. Changing any
     * of those three changes this URL.
     */
    public static final String SERVER_MAIN_URL  = SERVER_HOST + BASE_FD + "/home/index.asp?app_id=" + APP_ID ;        // 웹 메인 URL
    /**
     * Written out in full rather than built from the constants, so it does not follow changes to
     * SERVER_HOST, BASE_FD or APP_ID.
     */
    public static final String SERVER_INDEX_URL = "http://shop-server.example/happ2/home/index.asp?app_id=YOUR_APP_ID" ;    // 웹뷰 메인 URL
    public static final String SERVER_LOGIN_URL = SSL_SERVER_HOST + BASE_FD + "/config/login.asp?app_id=" + APP_ID ;    // 로그인 URL

    /**
     * Auto-login and join resolve to the same page.
     */
    public static final String SERVER_AUTO_LOGIN_URL =  SSL_SERVER_HOST + BASE_FD  + "/happ_login_cdv.asp" ;
    public static final String SERVER_JOIN_URL =   SSL_SERVER_HOST + BASE_FD  + "/happ_login_cdv.asp" ;

    public static final  String REG_ID      = "reg_id";

    /** 구글 GCM Server Settings   */
    public static final  String SENDER_ID = "YOUR_GCM_SENDER_ID";



    /** 공통 공유하기 내용   */
    public static final String SHARE_MESSAGE = "https://play.google.com/store/apps/details?id=com.melberex.hh2017_App";

}
