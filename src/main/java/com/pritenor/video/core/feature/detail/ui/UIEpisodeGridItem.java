/*
 * Renders one episode cell in a recycler grid in one of three styles picked by mShowType: a square
 * number tile, a wide title row, or a centred text row for a download-clarity option. onUIRefresh
 * picks the style from the bound value's class: Episode values go to the square or large setup,
 * DownloadClarity values to the centred one, and any other pairing is ignored. Each setup first
 * resets the visibility of both layouts and the badges, because a reused item keeps whatever the
 * previous binding set. It then layers backgrounds and text colours by list kind (the final type)
 * and the episode's choice, check, download and paid flags. The bound object becomes the tapped
 * view's tag so the shared click listener can read it.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.impl.IUIFinalType;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UIEpisodeGridItem extends UIRecyclerBase implements IUIFinalType {

    /**
     * Display styles passed to setShowType; the field defaults to SHOW_SQUARE, and
     * SHOW_LARGE_CENTER only ever renders DownloadClarity values.
     */
    public static final int SHOW_SQUARE = 0;
    public static final int SHOW_LARGE = 1;
    public static final int SHOW_LARGE_CENTER = 2;
    /**
     * Compared with getUIFinalType: TYPE_OFFINE_VIDEO selects the offline-list branch in both
     * Episode layouts, and any other value falls through to the branch driven by
     * episode.getShowType().
     */
    public static final int TYPE_EPISODE = 0;//剧集点播
    public static final int TYPE_OFFINE_VIDEO = 1;//离线视频
    /**
     * Read through getUIFinalType and changed only by setUIFinalType.
     */
    private int mFinalType;
    private RelativeLayout vSquareLayout;
    private TextView vTitle;
    private ImageView vCenter;
    private ImageView vTrailer;
    private RelativeLayout vLargeLayout;
    private ImageView vLargeIcon;
    private TextView vLargeTitle;
    private ImageView vTopLeft;
    /**
     * Read on every onUIRefresh, so setShowType must be called before binding for a non-square
     * style; an Episode under SHOW_LARGE_CENTER, or a DownloadClarity under any other style,
     * leaves the views untouched.
     */
    private int mShowType = SHOW_SQUARE;

    public UIEpisodeGridItem(Context context, ViewGroup group, int finalType) {
        super(context,group,R.layout.ui_episode_grid_item,finalType);
    }

    @Override
    public void initFindViews() {
        vSquareLayout = (RelativeLayout)findViewById(R.id.v_square_layout);
        vTitle = (TextView)findViewById(R.id.v_title);
        vCenter = (ImageView)findViewById(R.id.v_center);
        vTrailer = (ImageView)findViewById(R.id.v_trailer);
        vLargeLayout = (RelativeLayout)findViewById(R.id.v_large_layout);
        vLargeIcon = (ImageView)findViewById(R.id.v_large_icon);
        vLargeTitle = (TextView)findViewById(R.id.v_large_title);
        vTopLeft = (ImageView) findViewById(R.id.v_top_left);
    }

    @Override
    public void onUIRefresh(String type, int position, Object value) {
        if ("ACTION_SET_VALUE".equals(type) && value instanceof MediaData.Episode) {
            MediaData.Episode m = (MediaData.Episode) value;
            if (SHOW_SQUARE == mShowType) {
                setSquareLayout(m);
            } else if (SHOW_LARGE == mShowType) {
                setLargeLayout(m);
            }
        } else if ("ACTION_SET_VALUE".equals(type) && value instanceof MediaData.DownloadClarity){
            MediaData.DownloadClarity me = (MediaData.DownloadClarity) value;
            if (SHOW_LARGE_CENTER == mShowType) {
                setLargeCenterLayout(me);
            }
        }
    }

    /**
     * Later statements override earlier ones, so the order sets priority. Example: an offline list
     * with isChoice true, isChecked false, offlineState equal to STATUS_SUCCESS and downloadState
     * 2 ends with the centre marker visible, transparent text, the downloaded badge and the vip
     * background.
     */
    private void setSquareLayout(MediaData.Episode episode){
        vSquareLayout.setVisibility(View.VISIBLE);
        vLargeLayout.setVisibility(View.GONE);
        vCenter.setVisibility(View.GONE);
        vTopLeft.setVisibility(View.GONE);

        if(TYPE_OFFINE_VIDEO == getUIFinalType()){
            //离线视频列表根据isChoice，isChecked显示状态
            vTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37);
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_black));
            // When the stored "isDark" preference equals "1" the night background replaces the
            // default one; the download-state branches below can still replace it again.
            if(StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0"),"1")){
                vTitle.setBackgroundResource(R.drawable.selector_feedback_night_item);
            }
            // A chosen but unchecked tile shows the centre marker and makes the number
            // transparent, so only the marker is visible.
            if(episode.isChoice && !episode.isChecked){
                //点播剧集选中显示
                vCenter.setVisibility(View.VISIBLE);
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_transparent));
            }else{
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_black));
            }
            // A non-negative offlineState takes the badge branch; a negative one takes the
            // on-demand branch below.
            if(episode.offlineState >= 0){
                //视频下载状态
                //剧集图片显示左上角离线标志
                vTopLeft.setVisibility(View.VISIBLE);
                if(episode.offlineState == OfflineConstants.STATUS_SUCCESS){
                    //下载完成
                    vTopLeft.setImageResource(R.drawable.ic_episode_downloaded);
                }else{
                    vTopLeft.setImageResource(R.drawable.ic_episode_downloading);
                }
                //离线视频VIP剧集显示logo等
                if (2 == episode.downloadState) {
                    vTitle.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if ("type_trailer".equals(episode.type)) {
                    vTitle.setBackgroundResource(R.drawable.bg_episode_preview);
                }

            }else{
                //点播剧集vip状态显示
                if (episode.downloadState == 0) {
                    if (episode.isChoice) {
                        vTitle.setTextColor(mContext.getResources().getColor(R.color.c_transparent));
                    } else {
                        vTitle.setTextColor(mContext.getResources().getColor(R.color.c_black_20));
                    }
                } else if (episode.isChecked) {
                    vTitle.setBackgroundResource(R.drawable.shape_bg_corners_c5);
                    vTitle.setTextColor(mContext.getResources().getColor(R.color.c_white));
                } else if (2 == episode.downloadState) {
                    vTitle.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if("type_trailer".equals(episode.type)){
                    vTitle.setBackgroundResource(R.drawable.bg_episode_preview);
                }
            }
            // Concatenating with an empty string turns the episode value into text whatever its
            // field type.
            vTitle.setText(episode.episode + "");
            vTitle.setTag(episode);
            vTitle.setOnClickListener(mUIClickListener);
        }else if(1 == episode.getShowType()){
            vTitle.setVisibility(View.VISIBLE);
            if(episode.isChoice){
                if (episode.payable) {
                    vTitle.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if("type_trailer".equals(episode.type)){
                    vTitle.setBackgroundResource(R.drawable.bg_episode_preview);
                } else {
                    vTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                }
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_transparent));
                vCenter.setVisibility(View.VISIBLE);
            }else{
                // Unchosen tiles use selector drawables and a colour state list, so their look
                // follows the view's pressed or checked state.
                if (episode.payable) {
                    vTitle.setBackgroundResource(R.drawable.selector_episode_vip);
                } else if("type_trailer".equals(episode.type)){
                    vTitle.setBackgroundResource(R.drawable.selector_episode_preview);
                } else {
                    vTitle.setBackgroundResource(R.drawable.selector_episode_normal);
                }
                vTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_font_episode));
            }
            vTitle.setText(episode.episode + "");
            vTitle.setTag(episode);
            vTitle.setOnClickListener(mUIClickListener);
        }else {
            // INVISIBLE keeps the cell's space in the grid, and clearing the tag and listener
            // makes a tap on it do nothing.
            vTitle.setVisibility(View.INVISIBLE);
            vTitle.setTag(null);
            vTitle.setOnClickListener(null);
        }
    }

    /**
     * Uses the same rules as the square tile, but applies them to the row background and the
     * title. Gravity is reset here because setLargeCenterLayout switches the same title to CENTER
     * on a view that may be reused.
     */
    private void setLargeLayout(MediaData.Episode episode){
        vSquareLayout.setVisibility(View.GONE);
        vLargeLayout.setVisibility(View.VISIBLE);
        vLargeIcon.setVisibility(View.GONE);
        vTopLeft.setVisibility(View.GONE);
        vLargeTitle.setGravity(Gravity.CENTER_VERTICAL);
        if(TYPE_OFFINE_VIDEO == getUIFinalType()){
            //离线视频列表根据isChoice，isChecked显示状态
            vLargeLayout.setBackgroundResource(R.drawable.shape_bg_corners_c37);
            vLargeTitle.setTextColor(mContext.getResources().getColor(R.color.c_black));
            // Unlike the square tile, the title text stays visible and the icon appears beside it.
            if(episode.isChoice && !episode.isChecked){
                //点播剧集选中显示
                vLargeIcon.setVisibility(View.VISIBLE);
            }
            if(episode.offlineState >= 0){
                //视频下载状态
                //剧集图片显示左上角离线标志
                vTopLeft.setVisibility(View.VISIBLE);
                if(episode.offlineState == OfflineConstants.STATUS_SUCCESS){
                    //下载完成
                    vTopLeft.setImageResource(R.drawable.ic_episode_downloaded);
                }else{
                    vTopLeft.setImageResource(R.drawable.ic_episode_downloading);
                }
                //离线视频VIP剧集显示logo等
                if (2 == episode.downloadState) {
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if ("type_trailer".equals(episode.type)) {
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_preview);
                }

            }else{
                //点播剧集vip状态显示
                if (episode.downloadState == 0) {
                    vLargeTitle.setTextColor(mContext.getResources().getColor(R.color.c_black_20));
                } else if (episode.isChecked) {
                    vLargeLayout.setBackgroundResource(R.drawable.shape_bg_corners_c5);
                    vLargeTitle.setTextColor(mContext.getResources().getColor(R.color.c_white));
                } else if (2 == episode.downloadState) {
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if("type_trailer".equals(episode.type)){
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_preview);
                }
            }

            // Short videos show only the name. Other types show "date name" but empty text when
            // date is empty; for example date "d" and name "n" give "d n".
            if("type_shortvideo".equals(episode.type)){
                vLargeTitle.setText(TxtUtils.isEmpty(episode.name,""));
            } else{
                vLargeTitle.setText(TxtUtils.isEmpty(episode.date) ? "" : (episode.date + " " + episode.name));
            }
            vLargeLayout.setTag(episode);
            vLargeLayout.setOnClickListener(mUIClickListener);
        }else if(1 == episode.getShowType()){
            vLargeIcon.setVisibility(View.GONE);
            if (episode.isChoice) {
                if (episode.payable) {
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if("type_trailer".equals(episode.type)){
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_preview);
                } else {
                    vLargeLayout.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                }
                vLargeTitle.setTextColor(mContext.getResources().getColor(R.color.c_5));
                vLargeIcon.setVisibility(View.VISIBLE);
            } else {
                if (episode.payable) {
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_vip);
                } else if("type_trailer".equals(episode.type)){
                    vLargeLayout.setBackgroundResource(R.drawable.bg_episode_preview);
                } else {
                    vLargeLayout.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                }
                vLargeTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_font_episode_large));
            }
            if("type_shortvideo".equals(episode.type)){
                vLargeTitle.setText(TxtUtils.isEmpty(episode.name,""));
            } else{
                vLargeTitle.setText(TxtUtils.isEmpty(episode.date) ? "" : (episode.date + " " + episode.name));
            }
            vLargeLayout.setTag(episode);
            vLargeLayout.setOnClickListener(mUIClickListener);
        }else {
            vLargeLayout.setTag(null);
            vLargeLayout.setOnClickListener(null);
        }
    }

    /**
     * Resets every part it uses, so it can follow either Episode style on a reused item. The tag
     * is the DownloadClarity itself, so the click listener gets a different type than it does from
     * episode rows.
     */
    private void setLargeCenterLayout(MediaData.DownloadClarity me){
        vSquareLayout.setVisibility(View.GONE);
        vLargeLayout.setVisibility(View.VISIBLE);
        vLargeIcon.setVisibility(View.GONE);
        vTopLeft.setVisibility(View.GONE);
        vLargeLayout.setBackgroundResource(R.drawable.shape_bg_corners_c37);
        vLargeTitle.setTextColor(mContext.getResources().getColorStateList(R.color.c_black));
        vLargeTitle.setGravity(Gravity.CENTER);

        vLargeTitle.setText(me.text);
        vLargeLayout.setTag(me);
        vLargeLayout.setOnClickListener(mUIClickListener);
    }

    @Override
    public void setUIFinalType(int finalType) {
        mFinalType = finalType;
    }

    @Override
    public int getUIFinalType() {
        return mFinalType;
    }

    /**
     * Takes effect on the next onUIRefresh; there is no range check, and a value other than the
     * three constants makes onUIRefresh do nothing.
     */
    public void setShowType(int showType) {
        mShowType = showType;
    }
}
