/*
 * Shows the first card of a FeedRowEntity as an icon, static or GIF depending on the card, next to
 * a refresh button. The button stores that card as its tag and opens the card's target link when
 * tapped. A network check runs first, and a toast is shown when offline.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class UICardIconRefreshBar extends UIRecyclerBase {
    private ImageView vIcon;
    private ImageView vRefresh;

    public UICardIconRefreshBar(Context context, ViewGroup viewParent, int viewPos) {
        super(context, viewParent, R.layout.ui_card_icon_refresh_bar, viewPos);
    }

    @Override
    public void initFindViews() {
        vIcon = findViewById(R.id.v_icon);
        vRefresh = findViewById(R.id.v_refresh);
    }

    @Override
    public void onUIRefresh(String action, int pos, Object obj) {
        if ("ACTION_SET_VALUE".equals(action) && obj instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) obj;
            // The row must be non-null, have a non-empty list and a non-null first card. Otherwise
            // the tag and listener are cleared so the button does nothing.
            if (EntityUtils.isNotNull(entity)
                    && EntityUtils.isNotEmpty(entity.getList(), 0)
                    && EntityUtils.isNotNull(entity.get(0))) {
                TinyCardEntity item = entity.get(0);
                ImgUtils.load(vIcon, item.getImageUrl(), item.isGif());
                // The card is stored as the view's tag so the shared eClick listener can read it
                // back at click time.
                vRefresh.setTag(item);
                vRefresh.setOnClickListener(eClick);
            } else {
                vRefresh.setTag(null);
                vRefresh.setOnClickListener(null);
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no connection a retry toast is shown and no link is opened.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
                return;
            }

            Object obj = view.getTag();
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity card = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(mContext, card.getTarget(), card.getTargetAddition(), null, null, 0);
            }
        }
    };
}
