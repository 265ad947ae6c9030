/*
 * Contract for a hint painter driven by a host view: style and text setters, hint bounds supplied
 * from layout, draw called from the host's onDraw, and a start call that begins cycling through
 * the hints.
 */
package com.pritenor.video.feature.channel.view;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.widget.EditText;

import java.util.List;

public interface IFlipperHelper {
    void setEditText(EditText editText);
    void setHintTextColor(int color);
    void setHintTextSize(int textSize);
    void setTypeFace(Typeface typeFace);
    void setGravity(int alignment);
    void setHintBounds(int viewLeft,int viewRight, int viewTop, int viewBottom);
    void draw(Canvas canvas);
    void setHintTextList(List<String> hintTextList);
    void startTextVerticalScroll();
    void setAnimationInterval(long arg0);
}
