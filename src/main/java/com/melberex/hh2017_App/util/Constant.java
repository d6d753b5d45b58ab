package com.melberex.hh2017_App.util;

import android.os.Environment;

/******************************************************************************
 * Constant
******************************************************************************
 * 공통 상수
******************************************************************************/
public class Constant {
    /** 카메라 촬영 사진 저장 폴더 */
    public static final String DIRECTORY_PHOTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
}
