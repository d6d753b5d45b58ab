/*
 * Stand-in for the KakaoLink SDK, which no registry here serves: keeps the parts of a KakaoTalk
 * message (text, image with its size, web link, app button or web button).
 */
package com.kakao.kakaolink;

import android.os.Bundle;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
    final Bundle message = new Bundle();

    KakaoTalkLinkMessageBuilder() {
    }

    private static String required(String name, String value) throws KakaoParameterException {
        if (value == null || value.isEmpty()) {
            throw new KakaoParameterException(name + " is required");
        }
        return value;
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        message.putString("text", required("text", text));
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        message.putString("image", required("image", src));
        message.putInt("image_width", width);
        message.putInt("image_height", height);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebLink(String text, String url) throws KakaoParameterException {
        message.putString("weblink_text", required("web link text", text));
        message.putString("weblink_url", required("web link url", url));
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, Bundle appAction) throws KakaoParameterException {
        message.putString("appbutton_text", required("app button text", text));
        message.putBundle("appbutton_action", appAction);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) throws KakaoParameterException {
        message.putString("webbutton_text", required("web button text", text));
        message.putString("webbutton_url", required("web button url", url));
        return this;
    }
}
