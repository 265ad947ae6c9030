/*
 * An abstract clickable span that draws its text in the R.color.black_60_transparent color without
 * an underline; subclasses supply onClick.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.pritenor.video.core.R;

public abstract class ClickTextSpan extends ClickableSpan {

    private Context mContext;

    public ClickTextSpan(Context ctx) {
        super();
        mContext = ctx;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link color and underline first, and the next two lines override both.
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.black_60_transparent));
        ds.setUnderlineText(false);
    }
}
