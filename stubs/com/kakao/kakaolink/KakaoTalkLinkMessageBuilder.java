// Stand-in for the Kakao SDK (not served): gathers a link message's text, button and image.
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
    String text;
    String appButtonText;
    String imageUrl;
    int imageWidth;
    int imageHeight;

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        this.text = require(text, "text");
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text) throws KakaoParameterException {
        appButtonText = require(text, "button");
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        imageUrl = require(url, "image");
        imageWidth = width;
        imageHeight = height;
        return this;
    }

    private static String require(String value, String name) throws KakaoParameterException {
        if (value == null || value.isEmpty()) {
            throw new KakaoParameterException("missing " + name);
        }
        return value;
    }
}
