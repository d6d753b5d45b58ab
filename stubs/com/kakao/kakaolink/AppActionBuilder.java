/*
 * Stand-in for the KakaoLink SDK, which no registry here serves: gathers the actions of an app
 * button, each under its OS.
 */
package com.kakao.kakaolink;

import android.os.Bundle;

public class AppActionBuilder {
    private final Bundle action = new Bundle();

    public AppActionBuilder addActionInfo(Bundle actionInfo) {
        action.putBundle(actionInfo.getString("os"), actionInfo);
        return this;
    }

    public Bundle build() {
        return new Bundle(action);
    }
}
