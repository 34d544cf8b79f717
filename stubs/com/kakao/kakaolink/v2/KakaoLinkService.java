// Stand-in for the Kakao SDK (not served): the image upload has no server here, so it answers
// with the address of the file itself, or fails when the file isn't there.
package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;

import java.io.File;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void uploadImage(Context context, boolean secureResource, File imageFile, ResponseCallback<ImageUploadResponse> callback) {
        if (imageFile == null || !imageFile.isFile()) {
            callback.onFailure(new ErrorResult("no file: " + imageFile));
        } else {
            callback.onSuccess(new ImageUploadResponse(imageFile.toURI().toString()));
        }
    }
}
