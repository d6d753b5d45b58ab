/*
 * Stand-in for the KakaoLink SDK, which no registry here serves: the exception its calls throw
 * for a missing required value.
 */
package com.kakao.util;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
