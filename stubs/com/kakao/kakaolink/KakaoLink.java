// Stand-in for the Kakao SDK (not served): sending a message starts a share intent that carries
// the builder's text, button and image, for KakaoTalk or whatever app takes it.
package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;

import com.kakao.util.KakaoParameterException;

public class KakaoLink {
    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("missing context");
        }
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
        if (builder.imageUrl == null && builder.text == null) {
            throw new KakaoParameterException("empty message");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, builder.text);
        intent.putExtra("kakao.button", builder.appButtonText);
        intent.putExtra("kakao.image", builder.imageUrl);
        intent.putExtra("kakao.image.width", builder.imageWidth);
        intent.putExtra("kakao.image.height", builder.imageHeight);
        context.startActivity(intent);
    }
}
