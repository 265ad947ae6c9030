/*
 * Lays out three equal-width text buttons in a row and forwards each click to the listener given
 * to setWebControllerListener; before a listener is set, clicks do nothing.
 */
package com.pritenor.video.core.feature.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;

/**
 * The web page's bottom bar: back, forward and refresh.
 */
public class UIWebController extends LinearLayout {
    public interface IWebControllerListener {
        void goBack();

        void goForward();

        void refresh();
    }

    private IWebControllerListener mListener;

    public UIWebController(Context context) {
        this(context, null);
    }

    public UIWebController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The second argument is the action code that the click handler reads: 0 is back, 1 is
        // forward and any other value is refresh. The call order sets the left-to-right order.
        addButton(R.string.web_controller_back, 0);
        addButton(R.string.web_controller_forward, 1);
        addButton(R.string.web_controller_refresh, 2);
    }

    private void addButton(int textRes, final int action) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(v -> {
            if (mListener == null) {
                return;
            }
            if (action == 0) {
                mListener.goBack();
            } else if (action == 1) {
                mListener.goForward();
            } else {
                mListener.refresh();
            }
        });
        // A width of 0 with weight 1 gives each button an equal third of the row.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setWebControllerListener(IWebControllerListener listener) {
        mListener = listener;
    }
}
