/*
 * The search bar at the top of the user's own page. It holds a search field used as a button, a
 * settings icon and a message icon with an unread badge. Taps open the Search, Setting or
 * MessageCenter links through CUtils, all tagged "op-mine". The search hint is read from the
 * stored search key in CPreference. It is set in initViewsValue and again each time the bar is
 * attached to a window, so a key stored while the bar was away shows on return.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UISearchBarMine extends UIBase implements View.OnClickListener {

    private EditText searchbar;
    private ImageView settings;
    private ImageView message;
    private View mLayoutMessage;
    private TextView mTvMessage;

    public UISearchBarMine(Context context) {
        super(context);
    }

    public UISearchBarMine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISearchBarMine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mTvMessage is assigned only in initFindViews, so this must run after it. The badge is hidden
     * when the unread setting is off, whatever the count.
     */
    public void setMessageCount(int msgCount) {
        if (!CPreference.getInstance().getMessageCenterUnreadSetting()) {
            mTvMessage.setVisibility(View.GONE);
            return;
        }

        // Zero or negative counts hide the badge. From 1 to 99 the number is shown as is, so 5
        // shows "5". At 100 or more the text is capped, so 150 shows "99+".
        if (msgCount < 1) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
            String message;

            if (msgCount < 100) {
                message = msgCount + "";
            } else {
                message = "99+";
            }

            mTvMessage.setText(message);
        }
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_card_searchbar);
        searchbar = (EditText) findViewById(R.id.v_edit);
        message = (ImageView) findViewById(R.id.iv_message);
        settings = (ImageView) findViewById(R.id.v_settings);
        mLayoutMessage = findViewById(R.id.v_message);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void initViewsValue() {
        setSearchHintText(CPreference.getInstance().getSearchKey());
    }

    @Override
    public void initViewsEvent() {
        searchbar.setOnClickListener(this);
        settings.setOnClickListener(this);
        // The click goes on the message container, not the icon, so onClick matches it by
        // R.id.v_message.
        mLayoutMessage.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSearchHintText(CPreference.getInstance().getSearchKey());
    }

    public void setSearchHintText(String text) {
        // An empty stored key falls back to the default hint string resource.
        if (TxtUtils.isEmpty(text)) {
            searchbar.setHint(R.string.v_defaultsearch_name);
        } else {
            searchbar.setHint(text);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The search field only opens the search page. Its left and right edges go in the Bundle,
        // and the current stored key goes in as a link parameter. Then the search start is
        // reported.
        if (i == R.id.v_edit) {
            Bundle bd = new Bundle();
            bd.putInt("search_bar_left", searchbar.getLeft());
            bd.putInt("search_bar_right", searchbar.getRight());
            CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHostTitleParam("Search",
                                                                                 "op-mine",
                                                                                 CPreference.getInstance().getSearchKey()),
                                          null, bd, null, 0);
            CReport.reportSearchStart(1);

        } else if (i == R.id.v_settings) {
            CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHost("Setting", "op-mine"),
                                          null, null, null, 0);

        } else if (i == R.id.v_message) {
            CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHost("MessageCenter",
                                                                       "op-mine"),
                                          null, null, null, 0);

        }
    }

    /**
     * The null checks let this be called before initFindViews has found the icons. The call is
     * then ignored, and the icons keep whatever the layout gives them. isDark true picks the "_w"
     * drawables.
     */
    public void setIconDark(boolean isDark) {
        if (!isDark) {
            if (message != null) {
                message.setImageResource(R.drawable.ic_mine_message);
            }

            if (settings != null) {
                settings.setImageResource(R.drawable.ic_mine_setting_core);
            }

        } else {
            if (message != null) {
                message.setImageResource(R.drawable.ic_mine_message_w);
            }

            if (settings != null) {
                settings.setImageResource(R.drawable.ic_mine_setting_core_w);
            }

        }
    }
}
