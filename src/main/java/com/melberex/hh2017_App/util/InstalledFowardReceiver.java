package com.melberex.hh2017_App.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLDecoder;
import java.util.HashMap;

public class InstalledFowardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra("referrer")){
            HashMap< String, String > values = new HashMap< String, String >();
            String referrerString = intent.getStringExtra("referrer");
            String[] referrer = referrerString.split("&");

            for(String ref : referrer){
                // A pair without = makes result[1] throw, and the catch skips that pair; a
                // repeated name keeps its last value.
                String[] result = ref.split("=");

                try{
                    //URLEncode 복호하는 코드
                    values.put( URLDecoder.decode(result[0], "UTF-8"), URLDecoder.decode(result[1], "UTF-8"));
                }catch(Exception ex){

                }

            }

            if( values.containsKey("key") ) {
                String actionUrl = values.get("key") + "://kakaolink";
                if (values.containsKey("param")) {
                    String data = values.get("param");
                    if( data!=null && data.length() >0)
                        actionUrl += "?data=" + Uri.encode(data);
                }
                Intent mainIntent = new Intent();
                mainIntent.setAction(Intent.ACTION_VIEW);
                mainIntent.setData(Uri.parse(actionUrl));
                // Limits the VIEW intent to this app's own activities.
                mainIntent.setPackage(context.getPackageName());
                // a receiver context has no task of its own
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        }
    }

}
