// Stand-in for the Kakao SDK (not served): thrown when a link message is given a missing value.
package com.kakao.util;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
