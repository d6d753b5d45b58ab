/*
 * Rewrites the complete Hangul syllables of a name as their initial consonants, but only when the
 * search keyword is made of initial consonants alone. The caller can then match a consonant-only
 * search with a plain substring check. Any other keyword gets the name back unchanged.
 */
package com.melberex.hh2017_App.util;

/******************************************************************************
 * HangulUtils
******************************************************************************
 * 한글 초성 검색
******************************************************************************/
public class HangulUtils {
    /** 한글 음절의 초성 19자 (유니코드 순서) */
    private static final String INITIAL_SOUNDS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final char HANGUL_BEGIN = '\uAC00';
    private static final char HANGUL_END = '\uD7A3';
    /** 중성 21 x 종성 28 : 초성 하나가 차지하는 음절 수 */
    private static final int SYLLABLES_PER_INITIAL = 21 * 28;

    /**
     * 검색어가 초성으로만 되어 있으면 이름의 한글 음절을 초성으로 바꾸어 돌려주고,
     * 아니면 이름을 그대로 돌려준다. 호출하는 쪽은 결과에서 검색어를 찾는다.
     */
    public static String getHangulInitialSound(String value, String searchKeyword) {
        // A null name becomes an empty string, so callers can always run a substring search on the
        // result.
        if (value == null || searchKeyword == null || searchKeyword.isEmpty()) {
            return value == null ? "" : value;
        }
        // One non-consonant character, as in "ㄱ수", leaves the name as it is, so mixed keywords
        // match only literal text.
        for (char c : searchKeyword.toCharArray()) {
            if (INITIAL_SOUNDS.indexOf(c) < 0) {
                return value;
            }
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
                // The offset divided by 588 is the initial's index. For example, '김' is 0xAE40,
                // and 0x240 is 576; 576 / 588 = 0 gives 'ㄱ'.
                sb.append(INITIAL_SOUNDS.charAt((c - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
