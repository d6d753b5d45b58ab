/*
 * Decides at launch whether the app may go on to MainActivity. On Android M and later, onCreate
 * checks READ_PHONE_STATE and requests it when it is missing. It then checks connectivity through
 * isNetwork. Offline, it shows a dialog whose close button finishes the activity. Online, it
 * starts MainActivity and finishes when the permission is held or the OS is older than M.
 * Otherwise onRequestPermissionsResult does this after a grant, or shows a toast and finishes
 * after a denial. A static reference to the current instance lets finishActivity close this screen
 * from other classes.
 */
package com.melberex.hh2017_App;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.animation.Animation;
import android.widget.Toast;

/******************************************************************************
 * IntroActivity
******************************************************************************
 * 앱 초기 실행시 화면
******************************************************************************/
public class IntroActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * request.
     */
    private static final int REQUEST_PHONE_STATE = 0;
    /**
     * Static, so it keeps its value for the life of the process. It is only updated on Android M
     * and later, so the launch check also tests the SDK level.
     */
    private static boolean hasPermissionReadPhoneState = false;

    /**
     * Set in onCreate and read by finishActivity, so other classes can close this screen without
     * holding a reference to it.
     */
    private static IntroActivity activity = null;

    Animation slideLeft;

    /**
     * onCreate
     * Activity 생성
     **/
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {

        // The array has one entry, so the loop makes at most one request, which matches the
        // single-result check in onRequestPermissionsResult.
        String[] permissions = new String[] { android.Manifest.permission.READ_PHONE_STATE };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 마시멜로 이상 버전이면
            for (String permission : permissions) {
                int result = PermissionChecker.checkSelfPermission(this, permission);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    hasPermissionReadPhoneState = true;
                }
                else {
                    hasPermissionReadPhoneState = false;
                    // The request is asynchronous: onCreate keeps running, and the user's answer
                    // arrives later in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_PHONE_STATE);
                }
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // Published after the layout is set, so finishActivity can reach this instance.
        activity = IntroActivity.this;

        // 네트워크 체크
        if(!isNetwork()){
            // With no network the app closes when the dialog is dismissed. The permission request
            // above has already been sent; its grant does not start MainActivity while offline.
            new AlertDialog.Builder(IntroActivity.this)
                    .setTitle(R.string.txt_network)
                    .setMessage(R.string.stc_unconnect_network)
                    .setNegativeButton(R.string.txt_close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
            // Returning here means MainActivity is never started from onCreate while there is no
            // network.
            return;
        }

        // 마시멜로 이상(권한 사용 가능한) 버전에서만 권한이 있지 여부를 확인해야 한다.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissionReadPhoneState) {
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            // SINGLE_TOP reuses MainActivity if it is already at the top of the task instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so pressing back in MainActivity
            // does not return here.
            finish();
		}
    }

    /**
     * mHandler
     * Activity 실행
    **/
    private Handler mHandler = new Handler() {
        // Starts MainActivity and closes this screen whenever a message reaches this handler,
        // using the same steps as the direct launch in onCreate.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PHONE_STATE) {
            // Needs exactly one result, matching the single permission requested. An empty array,
            // as when the request is interrupted, counts as a denial and closes the screen.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 권한을 허용 했습니다. Offline, the network dialog stays and closes the app.
                if (!isNetwork())
                    return;
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
            else {
                Toast.makeText(this, "권한 승인을 하셔야만 사용하실 수 있습니다.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * finishActivity
     * IntroActivity 종료
     **/
    public static void finishActivity()
    {
        // Null until onCreate has run at least once, in which case nothing happens.
        if(activity!=null)
            activity.finish();
    }


    /**
     * isNetwork
     * 네트워크 상태 체크 - 접속되어 있지 않은 경우 모두 false를 리턴한다.
     **/
    public boolean isNetwork(){
        // Stays false when there is no active network or the network type is not one of the three
        // accepted below.
        boolean netCheck = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getActiveNetworkInfo() != null){
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Only the type decides the result; the network's connected state is not checked.
            // Mobile, Wi-Fi and WiMAX give true, while any other type, such as Ethernet, reaches
            // the default branch and gives false.
            switch(activeNetwork.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:

                    netCheck =true;

                    break;

                case ConnectivityManager.TYPE_WIFI:

                    netCheck =true;

                    break;
                case ConnectivityManager.TYPE_WIMAX:

                    netCheck =true;

                    break;
                default:

                    netCheck =false;

                    break;
            }
        }
        return netCheck;
    }



}
