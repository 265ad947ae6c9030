/*
 * Renders two side-by-side ranked search titles, each with a badge showing either a given drawable
 * or its position number. Tapping either half starts a search for its title. setLeftTitle and
 * setRightTitle both go through setViews, which stores the title and position as view tags. The
 * shared click listener reads those tags back, appends the position to the base extras and opens a
 * Search link with the UTF-8-encoded title.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CStrings;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 双标题,热搜标题
 */
public class UIDoubleTitle extends UIBase {

    private TextView vLeftIcon;
    private TextView vLeftTitle;
    private RelativeLayout vLeftLayout;
    private TextView vRightIcon;
    private TextView vRightTitle;
    private RelativeLayout vRightLayout;

    public UIDoubleTitle(Context context) {
        super(context);
    }

    public UIDoubleTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDoubleTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        // The layout is inflated here, before the two halves are looked up.
        inflateView(R.layout.ui_double_title);

        vLeftLayout = (RelativeLayout) findViewById(R.id.v_left_layout);
        vLeftIcon = (TextView) findViewById(R.id.v_icon1);
        vLeftTitle = (TextView) findViewById(R.id.v_title1);

        vRightLayout = (RelativeLayout) findViewById(R.id.v_right_layout);
        vRightIcon = (TextView) findViewById(R.id.v_icon2);
        vRightTitle = (TextView) findViewById(R.id.v_title2);
    }

    public void setLeftTitle(int res, int positon, String title) {
        setViews(vLeftLayout, res, vLeftIcon, vLeftTitle, positon, title);
    }

    public void setRightTitle(int res, int positon, String title) {
        setViews(vRightLayout, res, vRightIcon, vRightTitle, positon, title);
    }

    private void setViews(RelativeLayout rl, int res, TextView icon, TextView title, int position, String titleStr) {
        if (rl == null || icon == null || title == null) {
            return;
        }
        // An empty title hides the half with INVISIBLE, keeping its space, and clears both tags
        // and the listener so a reused view cannot launch a stale search.
        if (TxtUtils.isEmpty(titleStr)) {
            rl.setVisibility(INVISIBLE);
            rl.setTag(null);
            rl.setTag(R.string.tag_index, null);
            rl.setOnClickListener(null);
            return;
        }
        rl.setVisibility(VISIBLE);
        // A positive drawable id replaces the number badge. Otherwise the badge shows the
        // position: 3 or below gets the blue background, and above 3 gets the gray one, or the
        // white circle when the isDark preference is "1".
        if (res > 0) {
            icon.setBackgroundResource(res);
            icon.setText("");
        } else {
            if (position > 3) {
                if(StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"),"1")){
                    icon.setBackgroundResource(R.drawable.white_circle);
                }
                else {
                    icon.setBackgroundResource(R.drawable.bg_search_hot_gray);
                }
            } else {
                icon.setBackgroundResource(R.drawable.bg_search_hot_blue);
            }
            icon.setText("" + position);
        }
        title.setText(titleStr);
        // These tags are the only data eClick receives: the plain tag is the search term and
        // tag_index holds the rank.
        rl.setTag(titleStr);
        rl.setTag(R.string.tag_index, position);

        rl.setOnClickListener(eClick);
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // Halves cleared by setViews carry a null tag and are ignored here.
            if (!(object instanceof String)) {
                return;
            }
            String title = (String) object;
            Bundle bundle = new Bundle();
            StringBuilder extras = new StringBuilder();
            extras.append(getExtras());
            Object position = v.getTag(R.string.tag_index);
            if (position instanceof Integer) {
                // The rank is appended after a comma, so base extras "abc" with position 2 become
                // "abc,2" in tmp_extras.
                extras.append("," + position);
            }
            bundle.putString("tmp_extras", extras.toString());

            // The title is UTF-8 encoded before it becomes the key parameter of the Search link.
            CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHostKeyParam(
                    "Search", CStrings.encoderUTF8(title)), null, bundle, null, 0);
        }
    };
}
