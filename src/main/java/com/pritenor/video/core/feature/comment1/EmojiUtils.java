/*
 * Builds a list of emoji strings from a fixed range of Unicode code points.
 */
package com.pritenor.video.core.feature.comment1;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtils {

    private static String getEmojiFromCode(int code) {
        // These code points are above 0xFFFF, so toChars returns a surrogate pair and each string
        // has length 2.
        char[] emoticonChars = Character.toChars(code);
        return new String(emoticonChars);
    }

    public static List<String> getEmojiList() {
        List<String> list = new ArrayList<>();
        // Both bounds are inclusive, giving 0x40 + 1 = 65 entries in code point order.
        for (int i = 0x1F600; i <= 0x1F640; i++) {
            String emoji = getEmojiFromCode(i);
            if (!TextUtils.isEmpty(emoji)) {
                list.add(emoji);
            }
        }
        return list;
    }
}
