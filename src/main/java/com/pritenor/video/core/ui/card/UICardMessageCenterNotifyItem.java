/*
 * Binds one notification row of the message center. onUIRefresh takes a
 * MessageCenterListEntity.MessageEntity from the tag of a FeedRowEntity and fills in the optional
 * cover, the title, the formatted time, the content and the optional button text. It then makes
 * the content area open the entity's target link. The view fields are assigned only in
 * initFindViews, so onUIRefresh relies on that having run first.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.FormatUtils;

/**
 * 消息中心 动态通知 item
 */
public class UICardMessageCenterNotifyItem extends UIRecyclerBase {
    private View mLayoutContent;
    private ImageView mIvTop;
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvContentDes;
    private TextView mTvOperate;

    /**
     * The layout is always ui_card_message_center_notify; the caller's layoutId is handed to the
     * base class as its second id.
     */
    public UICardMessageCenterNotifyItem(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, R.layout.ui_card_message_center_notify, layoutId);
    }

    @Override
    public void initFindViews() {
        mLayoutContent = findViewById(R.id.layout_content);
        mIvTop = (ImageView) findViewById(R.id.iv_top);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContentDes = (TextView) findViewById(R.id.tv_content_des);
        mTvOperate = (TextView) findViewById(R.id.tv_operate);
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        // The cast assumes every bound object is a FeedRowEntity; any other type throws
        // ClassCastException.
        Object rowEntity = ((FeedRowEntity) object).getTag();
        // On an early return nothing is rebound, so a recycled view keeps showing the previous
        // row's data.
        if (null == rowEntity || !(rowEntity instanceof MessageCenterListEntity.MessageEntity)) {
            return;
        }

        MessageCenterListEntity.MessageEntity messageEntity = (MessageCenterListEntity.MessageEntity) rowEntity;
        // A null or empty cover URL hides the image with GONE, so the text moves up into its
        // space.
        if (TextUtils.isEmpty(messageEntity.getNotifyCoverUrl())) {
            mIvTop.setVisibility(View.GONE);
        } else {
            mIvTop.setVisibility(View.VISIBLE);
            ImgUtils.load(mIvTop, messageEntity.getNotifyCoverUrl());
        }

        mTvTitle.setText(messageEntity.getNotifyTitle());

        mTvTime.setText(FormatUtils.getStandardDate(messageEntity.getMessageCreateTime()));

        mTvContentDes.setText(messageEntity.getNotifyContent());

        // The button is optional: with no button text it is removed from the layout rather than
        // shown empty.
        if (TextUtils.isEmpty(messageEntity.getNotifyButtonContent())) {
            mTvOperate.setVisibility(View.GONE);
        } else {
            mTvOperate.setVisibility(View.VISIBLE);
            mTvOperate.setText(messageEntity.getNotifyButtonContent());
        }

        // The listener is replaced on every bind, so a recycled view always opens the link of the
        // entity it currently shows.
        mLayoutContent.setOnClickListener(v -> CUtils.getInstance().openLink(mContext, messageEntity.getTarget(),
                messageEntity.getTargetAddition(), null, null, 0));
    }

}
