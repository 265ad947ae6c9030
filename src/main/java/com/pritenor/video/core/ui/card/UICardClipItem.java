/*
 * Binds one clip card, with its image, title, bottom hint and an optional trailing spacer, and
 * opens the card's target link when the card is tapped.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardClipItem extends UIRecyclerBase {

    private RelativeLayout vLayout;
    private ImageView vImg;
    private TextView vHintBottom;
    private TextView vTitle;
    private View vRightEmpty;
    public UICardClipItem(Context context, ViewGroup parent, int resLayoutId) {
        super(context, parent, R.layout.ui_item_clip, resLayoutId);
    }

    @Override
    public void initFindViews() {
        vLayout = (RelativeLayout) findViewById(R.id.v_layout);
        vImg = (ImageView) findViewById(R.id.v_img);
        vHintBottom = (TextView) findViewById(R.id.v_hint_bottom);
        vTitle = (TextView) findViewById(R.id.v_title);
        vRightEmpty = itemView.findViewById(R.id.v_right_empty);
        // With a font scale above 1.05, such as 1.15, the title is limited to one line; at the
        // default scale of 1.0 it may use two lines.
        if(itemView.getResources().getConfiguration().fontScale > 1.05){//大字号设置
            vTitle.setMaxLines(1);
        }else{
            vTitle.setMaxLines(2);
        }
    }

    @Override
    public void onUIRefresh(String action, int flag, Object object) {
        if("ACTION_SET_VALUE".equals(action)) {
            if(object instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) object;
                // Only an entry flagged as last shows the right-hand spacer. All other entries
                // hide it, which matters when a view is rebound to a different entry.
                if(entity.isLast()) {
                    vRightEmpty.setVisibility(View.VISIBLE);
                }else {
                    vRightEmpty.setVisibility(View.GONE);
                }
                ImgUtils.load(vImg, entity.getImageUrl(), R.drawable.bg_default_tiny_image);
                vTitle.setText(TxtUtils.isEmpty(entity.getTitle(), ""));
                vHintBottom.setText(entity.getHintBottom());

                // The entity is stored as the view's tag so that the single shared click listener
                // can read back whichever entry is bound at tap time.
                vLayout.setTag(entity);
                vLayout.setOnClickListener(eClick);
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // Any tag that is not a TinyCardEntity makes the tap do nothing.
            if(object instanceof TinyCardEntity){
                TinyCardEntity entity = (TinyCardEntity)object;
                CUtils.getInstance().openLink(mContext, entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }

        }
    };
}
