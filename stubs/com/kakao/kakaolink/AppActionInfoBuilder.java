/*
 * Stand-in for the KakaoLink SDK, which no registry here serves: builds the action of one OS
 * (execute and market params) for an app button, as a Bundle.
 */
package com.kakao.kakaolink;

import android.os.Bundle;

public class AppActionInfoBuilder {
    private final Bundle info = new Bundle();

    private AppActionInfoBuilder(String os) {
        info.putString("os", os);
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder("ios");
    }

    public AppActionInfoBuilder setExecuteParam(String executeParam) {
        info.putString("executeparam", executeParam);
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        info.putString("marketparam", marketParam);
        return this;
    }

    public Bundle build() {
        return new Bundle(info);
    }
}
