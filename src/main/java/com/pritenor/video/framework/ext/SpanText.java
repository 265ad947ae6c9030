/*
 * Builds spannable text whose ranges get a colour span and, with a listener, a click span without
 * underline. The word forms find every non-overlapping occurrence and colour each one through the
 * range form. The static helpers copy spanned text and swap each URLSpan for a recoloured one at
 * the same range.
 */
package com.pritenor.video.framework.ext;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.List;

/**
 * Text with coloured parts: by position, or each place a word occurs. A part given a click
 * listener also answers taps (with a LinkMovementMethod on its TextView).
 */
public class SpanText extends SpannableString {

    public SpanText(CharSequence source) {
        super(source);
    }

    public void setColor(int start, int length, int color, final View.OnClickListener listener) {
        // Out-of-range requests are ignored: in a 10-character text, start 8 with length 3 ends at
        // 11 and is skipped.
        if (start < 0 || length <= 0 || start + length > length()) return;
        setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (listener != null) {
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the underline is changed here, so the colour comes from the
                    // ForegroundColorSpan set above.
                    ds.setUnderlineText(false);
                }
            }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setColor(List<String> words, int color, View.OnClickListener listener) {
        if (words == null) return;
        setColor(words.toArray(new String[0]), color, listener);
    }

    public void setColor(String[] words, int color, View.OnClickListener listener) {
        if (words == null) return;
        String text = toString();
        for (String word : words) {
            if (word == null || word.isEmpty()) continue;
            int index = text.indexOf(word);
            while (index >= 0) {
                setColor(index, word.length(), color, listener);
                // Searching resumes after the match, so in "aaa" the word "aa" is coloured only at
                // 0; each word is searched in the whole text on its own.
                index = text.indexOf(word, index + word.length());
            }
        }
    }

    /**
     * The text with each link drawn in the given colour and without underline, its URL carrying the
     * context's locale.
     */
    public static CharSequence getSpanNoUnderLine(Context context, CharSequence text, int color) {
        return getSpan(context, text, color, false);
    }

    /** As getSpanNoUnderLine, with the links underlined. */
    public static CharSequence getSpanWithUnderLine(Context context, CharSequence text, int color) {
        return getSpan(context, text, color, true);
    }

    private static CharSequence getSpan(Context context, CharSequence text, int color, final boolean underLine) {
        // Plain text holds no URLSpans, so it is returned as given.
        if (!(text instanceof Spanned)) return text;
        SpannableString result = new SpannableString(text);
        for (URLSpan span : result.getSpans(0, result.length(), URLSpan.class)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            // The old span is removed so that it and the new one do not both draw the same range.
            result.removeSpan(span);
            URLSpanNoUnderLine noUnderLine = new URLSpanNoUnderLine(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint p) {
                    // The underline flag is set after super so that it wins over whatever super
                    // sets.
                    super.updateDrawState(p);
                    p.setUnderlineText(underLine);
                }
            };
            noUnderLine.setColor(color);
            noUnderLine.setLocale(context);
            result.setSpan(noUnderLine, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
