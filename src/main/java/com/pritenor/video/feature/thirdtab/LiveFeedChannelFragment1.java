/*
 * Adapts the shared feed channel fragment for the live page. It pins the channel indicator to the
 * bottom of its parent at a fixed width. After each channel-list refresh it forwards menu data to
 * a parent listener set through setParentActionListener: more-menu entries under
 * KEY_REFRESH_MAIN_BAEICONS, and the first tab-menu image URL under
 * KEY_INIT_BEARER_TAB_MENU_IMAGE. Without a parent listener nothing is forwarded.
 */
package com.pritenor.video.feature.thirdtab;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.pritenor.video.R;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.feed.FeedChannelFragment;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.utils.EntityUtils;

public class LiveFeedChannelFragment1 extends FeedChannelFragment {
    private IActionListener mParentActionListener;

    @Override
    public void initFindViews() {
        super.initFindViews();
        ((RelativeLayout.LayoutParams) vIndicator.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) vIndicator.getLayoutParams()).width =
                (int) getResources().getDimension(R.dimen.dp_250);
    }

    @Override
    public void onUIRefresh(String key, int type, Object data) {
        super.onUIRefresh(key, type, data);
        if (TextUtils.equals(key, "com.pritenor.video.KEY_CHANNEL_LIST")) {
            if (mParentActionListener == null) {
                return;
            }

            if (mData != null && mData.getChannelListEntity() != null &&
                    mData.getChannelListEntity().getList() != null) {
                // The stored current index must lie within the list for this lookup.
                ChannelEntity channelEntity = mData.getChannelListEntity().getList().get(mData.getChannelListEntity()
                        .getCurrentIndex());

                if (EntityUtils.isNotNull(channelEntity)) {
                    // Prefers the current channel's own icon list and falls back to the list-wide
                    // one. The parent ignores an empty fallback and keeps its earlier entries.
                    if (channelEntity.getIconList() != null && !channelEntity.getIconList().isEmpty()) {
                        mParentActionListener.runAction("com.pritenor.video.KEY_REFRESH_MAIN_BAEICONS", 0,
                                channelEntity.getIconList());
                    } else {
                        mParentActionListener.runAction("com.pritenor.video.KEY_REFRESH_MAIN_BAEICONS", 0,
                                mData.getChannelListEntity().getIconList());
                    }

                    if (EntityUtils.isNotEmpty(mData.getChannelListEntity().getTabMenuImgUrl())) {
                        mParentActionListener.runAction(FeedChannelFullScreenFragment.KEY_INIT_BEARER_TAB_MENU_IMAGE,
                                0, mData.getChannelListEntity().getTabMenuImgUrl().get(0));
                    }
                }
            }
        }
    }

    public void setParentActionListener(IActionListener parentActionListener) {
        mParentActionListener = parentActionListener;
    }
}
