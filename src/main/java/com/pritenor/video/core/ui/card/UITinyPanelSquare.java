/*
 * Shows a square card for a TinyCardEntity with a poster image, a top-left image, an optional
 * address line, a title, a subtitle and bottom-right text. onUIRefresh binds these only for
 * ACTION_SET_VALUE with an entity; any other input leaves the card as it was. A click opens the
 * entity's target link, but only while the network is connected.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class UITinyPanelSquare extends UIBase {

    private ImageView mPoster;
    private ImageView mLeftTop;
    private TextView mAddress;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mRightBottom;
    /**
     * Holds the last bound entity. The click listener reads this field at click time, so it opens
     * the most recent binding.
     */
    private TinyCardEntity mTinyEntity;

    public UITinyPanelSquare(Context context) {
        super(context);
    }

    public UITinyPanelSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyPanelSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_tiny_card_panel_square);

        // These lookups go through vView, which inflateView must have set before this point.
        mPoster = vView.findViewById(R.id.v_poster);
        mLeftTop = vView.findViewById(R.id.v_left_top);
        mAddress = vView.findViewById(R.id.v_address);
        mTitle = vView.findViewById(R.id.v_title);
        mSubtitle = vView.findViewById(R.id.v_subtitle);
        mRightBottom = vView.findViewById(R.id.v_right_bottom);
    }

    @Override
    public void onUIRefresh(String action, int viewType, Object object) {
        if (ACTION_SET_VALUE.equals(action) && object instanceof TinyCardEntity) {
            mTinyEntity = (TinyCardEntity) object;
            ImgUtils.load(mPoster, mTinyEntity.getImageUrl(), mTinyEntity.isGif());
            // The top hint string is passed to the image loader as the source for the top-left
            // image view.
            ImgUtils.load(mLeftTop, mTinyEntity.getHintTop(), mTinyEntity.isGif());
            // The address line shows only when getImageUrl1 is non-empty; TextUtils.isEmpty treats
            // null and "" the same way.
            if (!TextUtils.isEmpty(mTinyEntity.getImageUrl1())) {
                mAddress.setVisibility(View.VISIBLE);
                mAddress.setText(mTinyEntity.getImageUrl1());
            } else {
                mAddress.setVisibility(View.GONE);
            }
            mTitle.setText(mTinyEntity.getTitle());
            mSubtitle.setText(mTinyEntity.getSubTitle());
            mRightBottom.setText(mTinyEntity.getCornerBottom());

            // Each refresh sets a new listener that replaces the old one. With no network
            // connection it shows a toast and returns without opening the link.
            setOnClickListener(view -> {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.getInstance().showToast(R.string.online_live_no_network);
                    return;
                }
                CUtils.getInstance()
                        .openLink(getContext(), mTinyEntity.getTarget(), mTinyEntity.getTargetAddition(), null, null, 0);
            });
        }
    }
}
