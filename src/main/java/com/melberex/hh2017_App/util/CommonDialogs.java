/*
 * Defines a constructor that takes a Context and does nothing with it, so instances hold no state.
 */
package com.melberex.hh2017_App.util;

import android.content.Context;

/******************************************************************************
 * CommonDialogs
******************************************************************************
 * 공통 다이얼로그 (WebViewImageUploadHelper 가 만든다)
******************************************************************************/
public class CommonDialogs {
    public CommonDialogs(Context context) {
    }
}
