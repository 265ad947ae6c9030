/*
 * Binds one TinyCardEntity into a horizontal gallery item: poster, title, progress bar, shades,
 * edge padding and a frame-animated icon. onUIRefresh chooses which views are visible from the
 * show type and start time, pads the item by its position in the row, loads the poster and
 * attaches a click handler that opens the entity's target. Any other refresh releases the poster
 * image and drops the handler. The frame animation is taken from vIcon's background once in
 * initFindViews and is started or stopped on each bind.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.VideoPosterUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;

public class UICardGalleryTitleItem extends UIRecyclerBase {

    private LinearLayout vLayout;
    private UIImageView vImg ,vIcon;

    private View v_icon_bg;
    private ImageView v_icon_bg_2;

    private ProgressBar vProgress;
    private View vShade1, vShade2;
    private TextView vTitle;

    public static final String DIR_GIF = "gif";
    AnimationDrawable animationDrawable;

    public UICardGalleryTitleItem(Context context, ViewGroup parent, int pos) {
        super(context, parent, R.layout.ui_card_gallerytitle_item, pos);
    }


    @Override
    public void initFindViews() {
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vImg = (UIImageView) findViewById(R.id.v_img);
        vIcon = (UIImageView) findViewById(R.id.v_icon);
        v_icon_bg = findViewById(R.id.v_icon_bg);
        vProgress = (ProgressBar) findViewById(R.id.v_progress);
        vShade1 = findViewById(R.id.v_shade1);
        vShade2 = findViewById(R.id.v_shade2);
        vTitle = (TextView) findViewById(R.id.v_title);
        v_icon_bg_2 = (ImageView) findViewById(R.id.v_icon_bg_2);

        // Read once here, before any bind, so onUIRefresh can apply the padding without looking up
        // resources again.
        paddingWidth13 = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_13);
        paddingWidth1_5 = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_1_5);
        setXml2FrameAnim1();
    }

    private void setXml2FrameAnim1() {
        // The cast below needs down_gif to be a frame animation, since getBackground returns the
        // drawable just set.
        vIcon.setBackgroundResource(R.drawable.down_gif);
        animationDrawable = (AnimationDrawable) vIcon.getBackground();
    }

    private int paddingWidth13,paddingWidth1_5;
    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof TinyCardEntity) {
            mEntity = (TinyCardEntity) data;
            // Resetting on every bind keeps a recycled item from keeping shades shown for a
            // previous entity.
            vShade1.setVisibility(View.INVISIBLE);
            vShade2.setVisibility(View.INVISIBLE);

            // For show types 2 and 3 progress is hidden, and shades appear only after playback has
            // started. Other types show progress.
            if (2 == mEntity.getShowType() || 3 == mEntity.getShowType()) {
                vProgress.setVisibility(View.GONE);
                if (mEntity.getStartTime() > 0) {
                    vShade1.setVisibility(View.VISIBLE);
                    vShade2.setVisibility(View.VISIBLE);
                }
            } else {
                vProgress.setVisibility(View.VISIBLE);
            }

            // Show type 3 shows the animated icon over its background and hides the second
            // background. The isRunning checks keep start and stop from repeating when the item is
            // rebound.
            if (3 == mEntity.getShowType()) {
                v_icon_bg.setVisibility(View.VISIBLE);
                vIcon.setVisibility(View.VISIBLE);
                v_icon_bg_2.setVisibility(View.GONE);
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                v_icon_bg.setVisibility(View.GONE);
                vIcon.setVisibility(View.GONE);
                v_icon_bg_2.setVisibility(View.VISIBLE);
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }


            if (mEntity.isFirst()) { // 第一个项目
                // First items get the wide padding on the left, last items on the right, and
                // middle items get the narrow padding on both sides. An item that is both first
                // and last takes the first-item padding.
                vLayout.setPadding(paddingWidth13,0,paddingWidth1_5,0);
            } else if (mEntity.isLast()) {
                vLayout.setPadding(paddingWidth1_5,0,paddingWidth13,0);
            }else {
                vLayout.setPadding(paddingWidth1_5,0,paddingWidth1_5,0);
            }

            VideoPosterUtils videoPosterUtils = new VideoPosterUtils();
            videoPosterUtils.loadPoster(mContext, vImg, mEntity.getImageUrl(), mEntity.getType());
            // Percent of start over end, computed before the int cast. Example: start 30 and end
            // 120 give 30*100/120 = 25. An end of zero or less gives 0, which avoids dividing by
            // zero.
            vProgress.setProgress(mEntity.getEndTime() <= 0 ? 0 : (int) ((mEntity.getStartTime() * 100) / mEntity.getEndTime()));


            // For show type 2, a start time of 0 shows the subtitle. A positive start time shows
            // the title followed by all_content_nums formatted with start + 1, so a start of 4
            // formats 5. A negative start time leaves the title text from the previous bind.
            if (2 == mEntity.getShowType()) {
                if (0 == mEntity.getStartTime()) {
                    vTitle.setText(mEntity.getSubTitle());
                } else if (mEntity.getStartTime() > 0) {
                    String title = mEntity.getTitle();
                    String all_content_nums = mContext.getResources().getString(R.string.all_content_nums, mEntity.getStartTime() + 1);
                    vTitle.setText(title + all_content_nums);
                }
            } else {
                vTitle.setText(mEntity.getTitle());
            }

            vLayout.setOnClickListener(eClick);
        } else {
            // Reached for any other action or data type; mEntity keeps the last bound entity.
            AppUtils.onDestoryViewWithImage(vImg);
            vLayout.setOnClickListener(null);
        }
    }

    private TinyCardEntity mEntity;
    /**
     * Reads mEntity when the click happens, so it opens the most recently bound entity, passing
     * its desc in the bundle under "offline_video_cp".
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("offline_video_cp", mEntity.getDesc());
            CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), bundle, null, 0);
        }
    };

}
