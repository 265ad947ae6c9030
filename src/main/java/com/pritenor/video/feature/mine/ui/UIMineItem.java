/*
 * Frame view that shows one grid cell from a MyVideoItem. setItem stores the item and redraws at
 * once. A null item hides the cell but keeps its space; otherwise the icon, name, description and
 * an optional trailing image are filled in. The icon comes from a URL when one is given and from a
 * resource id otherwise, and a trailing image URL takes the description's place.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.feature.mine.MyVideoItem;
import com.pritenor.video.framework.imageloader.ImgUtils;

import java.util.regex.Pattern;

public class UIMineItem extends FrameLayout {

    private Context mContext;
    private View mContentView;

    private View mClickView;
    private ImageView mVideoViewIcon;
    private TextView mVideoViewItem;
    private TextView mVideoViewName;

    private ImageView mVideoViewTailimg;

    private MyVideoItem mMyVideoItem;

    public UIMineItem(Context context) {
        this(context,null);
    }

    public UIMineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init(){
        // Inflating with this view as root attaches the layout as a child, so each lookup below
        // searches the inflated content.
        mContentView = View.inflate(mContext, R.layout.ui_mine_item,this);
        mClickView = mContentView.findViewById(R.id.my_video_click);
        mVideoViewIcon = (ImageView) mContentView.findViewById(R.id.my_video_item_icon);
        mVideoViewItem = (TextView) mContentView.findViewById(R.id.my_video_view_item);
        mVideoViewName = (TextView) mContentView.findViewById(R.id.my_video_view_name);
        mVideoViewTailimg = (ImageView) mContentView.findViewById(R.id.my_video_item_tailimg);
    }

    public void setItem(MyVideoItem item){
        mMyVideoItem = item;
        refresh();
    }

    public MyVideoItem getItem() {
        return mMyVideoItem;
    }

    private void refresh() {
        if (mMyVideoItem == null) {
            // INVISIBLE rather than GONE keeps the cell's size, so an empty slot still holds its
            // place in the grid.
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(mMyVideoItem.itemIconUrl)){
            mVideoViewIcon.setImageResource(mMyVideoItem.itemIconResId);
        }else {
            ImgUtils.load(mVideoViewIcon,mMyVideoItem.itemIconUrl);
        }

        mVideoViewItem.setText(mMyVideoItem.itemName);
        // A description made only of digits whose value is zero, such as "0" or "00", is blanked
        // on the item itself, so the cleared value stays on the MyVideoItem; "12" is kept as is.
        if(mMyVideoItem!=null&&isNumeric(mMyVideoItem.mDesc)
                &&Integer.valueOf(mMyVideoItem.mDesc)==0){
            mMyVideoItem.mDesc = "";
        }
        mVideoViewName.setText(mMyVideoItem.mDesc);

        // Both branches set both visibilities, so calling setItem again with a different item
        // fully switches between trailing image and description.
        if (!TextUtils.isEmpty(mMyVideoItem.itemPressIconUrl)) {
            mVideoViewTailimg.setVisibility(View.VISIBLE);
            mVideoViewName.setVisibility(View.GONE);
            ImgUtils.load(mVideoViewTailimg,mMyVideoItem.itemPressIconUrl);
        } else {
            mVideoViewTailimg.setVisibility(View.GONE);
            mVideoViewName.setVisibility(View.VISIBLE);
        }

        uploadPresentAction();
    }

    private boolean isNumeric(String str){
        if(str==null||str.length()==0)return false;
        // With matches() the whole string must be digits, so "-1", "1.5" or " 1" are not numeric;
        // the empty string is rejected above because this pattern would accept it.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private void uploadPresentAction() {

    }

}
