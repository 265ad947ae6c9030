/*
 * Binds a feed row to a completion card that shows the row's first entry as an icon, a title and a
 * subtitle. Tapping the icon or the container opens that entry's target. onUIRefresh fills the
 * views and arms the container's click listener. onUIAttached and onUIDetached add the card to
 * DataUtils' UI registry and remove it again while the card is on screen.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;

public class UICompleteVideo extends UIRecyclerBase {
    protected TinyCardEntity mCompleteEntity;
    protected UIImageView vIcon;
    protected TextView vCompleteTitle;
    private TextView mCompleteSubTitle;

    private RelativeLayout mContainer;
    protected FeedRowEntity mRowEntity;

    /**
     * Delegates to the three-argument constructor, which hands the complete-video layout to the
     * base class.
     */
    public UICompleteVideo(Context context, ViewGroup parent, int layoutId, String channelId) {
        this(context, parent, layoutId);
    }

    public UICompleteVideo(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_complete_video, layoutId);
    }

    /**
     * Passes layoutId to the base as its layout together with extras, unlike the other
     * constructors, which always use ui_card_complete_video.
     */
    public UICompleteVideo(Context context, ViewGroup parent, int layoutId, int extras) {
        super(context, parent, layoutId, extras);
    }

    /**
     * Reads mCompleteEntity at tap time, so it opens whichever entry the last successful bind
     * stored; before any bind a tap does nothing.
     */
    protected View.OnClickListener mCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCompleteEntity != null) {
                CUtils.getInstance().openLink(mContext, mCompleteEntity.getTarget(), mCompleteEntity.getTargetAddition(), null, null, 0);
            }
        }
    };

    @Override
    public void initFindViews() {
        vIcon = (UIImageView) findViewById(R.id.v_icon);
        vCompleteTitle = (TextView) findViewById(R.id.v_complete_title);
        mCompleteSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        vIcon.setOnClickListener(mCompleteClickListener);
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void onUIRefresh(String action, int tag, Object o) {
        if ("ACTION_SET_VALUE".equals(action) && o instanceof FeedRowEntity) {
            mRowEntity = (FeedRowEntity) o;
            // An empty or missing list returns early and leaves the previous bind in place,
            // including mCompleteEntity and the container listener.
            if (EntityUtils.isEmpty(mRowEntity.getList())) {
                return;
            }
            mCompleteEntity = mRowEntity.get(0);
            ImgUtils.load(vIcon, mCompleteEntity.getImageUrl());
            vCompleteTitle.setText(mCompleteEntity.getTitle());
            mCompleteSubTitle.setText(mCompleteEntity.getSubTitle());
            // The container listener is attached only after a successful bind, while the icon
            // listener is set once in initFindViews.
            mContainer.setOnClickListener(mCompleteClickListener);
        }
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        DataUtils.getInstance().removeUI(this);
    }

}
