/*
 * Wraps an inline video card: it inflates a layout holding a root FrameLayout and a cover child of
 * type UIInlinePlayVideoState, and drives that cover's visibility. A set-value refresh stores the
 * entity, forwards it to the cover, and normally brings the cover to the front.
 * changeCoverVisibility then shows the cover at once or fades it out. vVideoStat is assigned only
 * in initFindViews, so that must run before the other methods.
 */
package com.pritenor.video.core.ui.inline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

public class UIInlinePlayVideo extends UIBase {
    private FrameLayout vRootView;
    private UIInlinePlayVideoState vVideoStat;
    private TinyCardEntity mEntity;

    /**
     * Fade-out length in milliseconds, as taken by ViewPropertyAnimator.setDuration.
     */
    private static final int ANIMATE_DURATION = 200;

    public UIInlinePlayVideo(Context context) {
        super(context);
    }

    public UIInlinePlayVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIInlinePlayVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_inline_play_video);
        vRootView = findViewById(R.id.inline_play_root_view);
        vVideoStat = findViewById(R.id.ui_video_stat);
    }

    @Override
    public void onUIRefresh(String key, int v, Object obj) {
        if ("ACTION_SET_VALUE".equals(key) && obj instanceof TinyCardEntity) {
            mEntity = (TinyCardEntity) obj;
            // Clicks on the cover are routed to the click listener inherited from UIBase.
            vVideoStat.setOnClickListener(mUIClickListener);
            // The cover always gets v = 0 here, whatever v this method received.
            vVideoStat.onUIRefresh("ACTION_SET_VALUE", 0, mEntity);
            //非 -1000 指令时，把状态子view设置成可见并置顶
            if (v != -1000) {
                // Cancel first, so a fade-out still running cannot finish later and hide the cover
                // being shown here.
                vVideoStat.animate().cancel();
                vVideoStat.setVisibility(View.VISIBLE);
                vVideoStat.bringToFront();
            }
        }
    }

    /**
     * 改变封面状态。
     *
     * @param cover 为true是展示，false为隐藏
     */
    public void changeCoverVisibility(boolean cover) {
        vVideoStat.animate().cancel();
        if (cover) {
            if (vVideoStat.getVisibility() == View.VISIBLE) {
                //不需要动画
                return;
            }
            // Shown instantly with no animation, and the play icon is made visible along with it.
            vVideoStat.setVisibility(View.VISIBLE);
            vVideoStat.setPlayViewVisibility(true);
        } else {
            if (vVideoStat.getVisibility() != View.VISIBLE) {
                //不需要动画
                return;
            }
            // Fades alpha to 0, then hides the view and resets alpha to 1, because the show branch
            // never touches alpha and would otherwise reveal a transparent cover.
            vVideoStat.animate().alpha(0).setDuration(ANIMATE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    vVideoStat.setVisibility(View.INVISIBLE);
                    vVideoStat.setAlpha(1f);
                }
            });

        }
    }

    public TinyCardEntity getEntity() {
        return mEntity;
    }

    public UIInlinePlayVideoState getVideoStatLayout() {
        return vVideoStat;
    }

    /**
     * Null until initFindViews has run.
     */
    public FrameLayout getVideoLayout() {
        return vRootView;
    }
}
