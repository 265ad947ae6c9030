/*
 * Shows the content text of a MessageEntity carried in a FeedRowEntity's tag, as a separator row
 * in the message-center list.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;

/**
 * <br/>类描述:消息中心分隔条目
 */
public class UICardMessageCenterDelimiterItem extends UIRecyclerBase {

    private TextView mTvContent;

    public UICardMessageCenterDelimiterItem(Context mContext, ViewGroup vGroup, int resourceId) {
        super(mContext, vGroup, R.layout.ui_card_message_center_delimiter, resourceId);
    }

    @Override
    public void initFindViews() {
        mTvContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void onUIRefresh(String action, int resourceId, Object value) {
        // The value must be a non-null FeedRowEntity whatever the action is. Other types throw at
        // this cast.
        FeedRowEntity feedRowEntity = (FeedRowEntity) value;
        Object valueTag = feedRowEntity.getTag();
        // Rows tagged with anything else keep their previous text.
        if (valueTag == null || !(valueTag instanceof MessageCenterListEntity.MessageEntity)) {
            return;
        }
        MessageCenterListEntity.MessageEntity messageEntity = (MessageCenterListEntity.MessageEntity) valueTag;
        mTvContent.setText(messageEntity.getContent());
    }
}
