/*
 * Binds the first TinyCardEntity of a FeedRowEntity to a row that shows a title, a "start - end"
 * time range and a button label. It picks a not-started, ended or in-progress state by comparing
 * the card's start and end seconds with the current clock. initFindViews must run before
 * onUIRefresh, because it captures the default text colors that the refresh restores for rows that
 * are not offline. Offline cards are greyed out, and tapping them shows a toast. Other rows tag
 * the layout with the row entity and use mUIClickListener if one is set, otherwise eClick;
 * onThemeChanged then lays theme colors over the restored defaults.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardTitleTimeButton extends UIRecyclerBase {
    protected RelativeLayout vLayout;
    protected TextView vTitle;
    protected TextView vSubTitle;
    protected TextView vBtn;
    private View vLine;
    /**
     * These defaults are captured once in initFindViews. They are restored on every non-offline
     * bind, because a recycled row may still carry the grey color applied to an offline card.
     */
    private ColorStateList mDefaultTitleColors;
    private ColorStateList mDefaultSubTitleColors;
    private ColorStateList mDefaultBtnColors;
    /**
     * This is the fallback row click, used only when mUIClickListener is null. It reads the tag
     * set in onUIRefresh, opens the card's target and target addition, and ignores a tag of any
     * other type.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // The tag is normally the whole FeedRowEntity, so it is unwrapped to its first card
            // before the TinyCardEntity check.
            if (object instanceof FeedRowEntity) {
                object = ((FeedRowEntity) object).get(0);
            }
            if (object instanceof TinyCardEntity) {
                TinyCardEntity feedCardEntity = (TinyCardEntity) object;
                CUtils.getInstance().openLink(mContext, feedCardEntity.getTarget(), feedCardEntity.getTargetAddition(),
                        null, null, 0);
            }
        }
    };

    public UICardTitleTimeButton(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_title_time_button, style);
    }

    @Override
    public void initFindViews() {
        vLayout = (RelativeLayout) findViewById(R.id.v_layout);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        vBtn = (TextView) findViewById(R.id.v_btn);
        vLine = findViewById(R.id.v_line);
        mDefaultTitleColors = vTitle.getTextColors();
        mDefaultSubTitleColors = vSubTitle.getTextColors();
        mDefaultBtnColors = vBtn.getTextColors();
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {

        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                FeedRowEntity rowEntity = (FeedRowEntity) entity;
                if (EntityUtils.isNotNull(rowEntity) && EntityUtils.isNotEmpty(rowEntity.getList(), 0)) {
                    TinyCardEntity tinyCardEntity = rowEntity.get(0);
                    vBtn.setVisibility(View.VISIBLE);
                    vTitle.setText(TxtUtils.isEmpty(tinyCardEntity.getTitle(), ""));
                    // Start and end are stored in seconds and multiplied by the long literal 1000L
                    // to get the milliseconds that formatDate takes; for example, a start of 1500
                    // becomes 1500000 ms. Both ends use the DATE_21 format.
                    vSubTitle.setText(TxtUtils.isEmpty(FormatUtils.formatDate(FormatUtils.DATE_21, tinyCardEntity.getStartTime() * 1000L) + " - " + FormatUtils.formatDate(FormatUtils.DATE_21, tinyCardEntity.getEndTime() * 1000L), ""));
                    // This clears a playing icon left over from an earlier bind. Only the checked
                    // branches below put the icon back.
                    vTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // The current time is in seconds, the same unit as getStartTime and
                    // getEndTime. For example, start 200, end 300 and now 250 falls to the final
                    // else, the in-progress state.
                    long currentTime = System.currentTimeMillis() / 1000L;
                    // A future start disables the title and layout and hides the button that was
                    // made visible just above.
                    if (tinyCardEntity.getStartTime() > currentTime) {
                        vLayout.setEnabled(false);
                        vTitle.setEnabled(false);
                        vBtn.setVisibility(View.GONE);
                    } else if (tinyCardEntity.getEndTime() < currentTime) {
                        vLayout.setEnabled(true);
                        vTitle.setEnabled(true);
                        vBtn.setVisibility(View.VISIBLE);
                        // A checked row is marked selected and gets the playing icon, with the
                        // replaying label; an unchecked row gets the plain replay label.
                        if (rowEntity.isChecked()) {
                            vLayout.setSelected(true);
                            vBtn.setText(R.string.v_livetv_replaying);
                            vTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_livetv_playing, 0, 0, 0);
                        } else {
                            vLayout.setSelected(false);
                            vBtn.setText(R.string.v_livetv_replay);
                        }
                    } else {
                        vLayout.setEnabled(true);
                        vTitle.setEnabled(true);
                        vBtn.setVisibility(View.VISIBLE);
                        // This is the same checked or unchecked split as the ended state, but with
                        // the playing and play labels.
                        if (rowEntity.isChecked()) {
                            vLayout.setSelected(true);
                            vBtn.setText(R.string.v_livetv_playing);
                            vTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_livetv_playing, 0, 0, 0);
                        } else {
                            vLayout.setSelected(false);
                            vBtn.setText(R.string.v_livetv_play);
                        }
                    }

                    // An offline card overrides the state chosen above. It greys all three texts,
                    // removes the playing icon even when the row is checked, and leaves the layout
                    // tag as it was.
                    if (tinyCardEntity.isOffline()) {
                        vBtn.setTextColor(FrameworkApplication.getAppContext().getResources().getColor(R.color.c_black_30));
                        vTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        vTitle.setTextColor(FrameworkApplication.getAppContext().getResources().getColor(R.color.c_black_30));
                        vSubTitle.setTextColor(FrameworkApplication.getAppContext().getResources().getColor(R.color.c_black_30));
                        // Tapping an offline card only shows a toast; no link is opened.
                        vLayout.setOnClickListener(v -> Toast.makeText(FrameworkApplication.getAppContext(), R.string.v_livetv_copyrigth_issues_ban_paly, Toast.LENGTH_SHORT).show());
                    }else {
                        // The defaults are restored first, then onThemeChanged replaces only the
                        // colors the theme entity provides.
                        vTitle.setTextColor(mDefaultTitleColors);
                        vSubTitle.setTextColor(mDefaultSubTitleColors);
                        vBtn.setTextColor(mDefaultBtnColors);
                        onThemeChanged();
                        vLayout.setTag(rowEntity);
                        vLayout.setOnClickListener(mUIClickListener != null ? mUIClickListener : eClick);
                    }
                } else {
                    // With no first card, everything is cleared, clicks are removed and the layout
                    // is disabled, so a recycled row keeps no earlier state.
                    vBtn.setVisibility(View.GONE);
                    vTitle.setText("");
                    vSubTitle.setText("");
                    vBtn.setText("");
                    vLayout.setOnClickListener(null);
                    vLayout.setEnabled(false);
                    vLayout.setSelected(false);
                    vTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // A null theme entity leaves all colors unchanged. Each view is null-checked, so this can
        // run before initFindViews without failing.
        ColorUtils.ColorEntity colorEntity = ColorUtils.getInstance().getColorEntity(getColorKey());
        if (colorEntity == null)
            return;
        if (colorEntity.titleColor != null && vTitle != null) {
            vTitle.setTextColor(colorEntity.titleColor);
        }
        if (colorEntity.descColor != null && vSubTitle != null) {
            vSubTitle.setTextColor(colorEntity.descColor);
        }
        if (colorEntity.btnColor != null && vBtn != null) {
            vBtn.setTextColor(colorEntity.btnColor);
        }
        // A lineColor of 0 counts as unset, and then the divider keeps its current background.
        if (colorEntity.lineColor != 0 && vLine != null) {
            vLine.setBackgroundColor(colorEntity.lineColor);
        }
    }
}
