/*
 * Section header row of the play history list. onUIRefresh takes a PlayHistoryEntry and shows its
 * group name in a medium-weight font. Any other key or payload leaves the text unchanged. The
 * action listener setter only stores the listener.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIHistoryPlayTitle extends UIRecyclerBase {
    // the TextView which shows the history group name
    private TextView mTimeTv;

    // the listener
    private IActionListener mListener;

    /**
     * The pos argument is passed on to UIRecyclerBase after the fixed title layout.
     */
    public UIHistoryPlayTitle(Context context, ViewGroup parent, int pos) {
        super(context, parent, R.layout.item_play_history_title, pos);
    }

    public void setActionListener(IActionListener listener) {
        mListener = listener;
    }

    @Override
    public void initFindViews() {
        // The lookup goes through the row's root view vView, like the other recycler rows in this
        // package.
        mTimeTv = (TextView) vView.findViewById(R.id.time);
        FontUtils.setTypeface(mTimeTv,FontUtils.MIPRO_MEDIUM);
    }

    @Override
    public void onUIRefresh(String key, int pos, Object data) {
        if (key.equals("ACTION_SET_VALUE")) {
            if (data instanceof PlayHistoryEntry) {
                PlayHistoryEntry playHistoryEntry = (PlayHistoryEntry) data;
                mTimeTv.setText(playHistoryEntry.getGroupName());
            }
        }
    }
}
