/*
 * Binds one Episode into a list row: a thumbnail, a date line, the short name, a trailer or vip
 * badge and the play count; any other value or action is ignored. Choosing an episode turns on the
 * play icon of the custom title view and indents the text so it clears the icon. The root view
 * carries the episode as its tag for the shared click listener.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 剧集列表项
 */
public class UIEpisodeListItem extends UIRecyclerBase {

    private ImageView vImg;
    private UIEpisodeTitleText vTitle;
    private TextView vSubTitle;

    private TextView VTitleUp;

    private ImageView VIcon;

    public UIEpisodeListItem(Context context, ViewGroup group, int finalType) {
        super(context, group, R.layout.ui_episode_list_item,finalType);

    }

    @Override
    public void initFindViews() {
        vImg = (ImageView)findViewById(R.id.v_img);
        vTitle = (UIEpisodeTitleText) findViewById(R.id.v_title);
        vSubTitle = (TextView)findViewById(R.id.v_subtitle);
        VTitleUp = (TextView) findViewById(R.id.v_title_up);
        VIcon = (ImageView) findViewById(R.id.v_icon);
    }

    @Override
    public void onUIRefresh(String type, int position, Object value) {
        if ("ACTION_SET_VALUE".equals(type) && value instanceof MediaData.Episode) {
            MediaData.Episode d = (MediaData.Episode) value;
            ImgUtils.load(vImg, d.himage_url, R.drawable.bg_default_tiny_image);
            // An empty date is shown as empty text, not as the raw value.
            VTitleUp.setText(TxtUtils.isEmpty(d.date) ? "" : d.date);
            if(d.isChoice){
                vTitle.showLeftIcon(true);
                // The four leading spaces leave room for the bitmap that UIEpisodeTitleText paints
                // at its left edge when showLeftIcon is true.
                vTitle.setText("    " + d.getShortName());
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_5));
            }else{
                vTitle.showLeftIcon(false);
                vTitle.setText(d.getShortName());
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
            }
            // Trailer wins over payable. Neither case clears the badge with a null bitmap, so a
            // reused row does not keep an old badge.
            if ("type_trailer".equals(d.type)) {
                VIcon.setImageResource(R.drawable.ic_epi_preview);
            } else if (d.payable) {
                VIcon.setImageResource(R.drawable.ic_epi_vip);
            }else{
                VIcon.setImageBitmap(null);
            }
            vSubTitle.setText((d.play_count));

            vView.setTag(d);
            vView.setOnClickListener(mUIClickListener);
        }
    }

}
