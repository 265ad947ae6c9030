/*
 * Shows up to four content-provider images from a feed row in fixed slots and opens the tapped
 * item's target link. onUIRefresh sets the default margin, runs the base refresh, stores the row's
 * list and fills the slots in list order. onClick maps the tapped slot back to the same index in
 * that stored list. It reports the click through FReport with the link's name parameter, then
 * opens the target.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.framework.statistics.FReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UICpArea extends UICoreRecyclerBase implements View.OnClickListener{

    private static final String NAME="name";
    /**
     * Number of image slots; list entries beyond this count are not shown.
     */
    private static final int MAX_COUNT=4;

    private ImageView mCpImage0;
    private ImageView mCpImage1;
    private ImageView mCpImage2;
    private ImageView mCpImage3;

    /**
     * List from the last bind, shared with onClick, which indexes it by slot number.
     */
    List<TinyCardEntity> mDataList;

    public UICpArea(Context context, ViewGroup parent, int layoutId) {
        super(context,parent,R.layout.ui_cp_area,layoutId);
    }

    @Override
    public void initFindViews() {
        mCpImage0=(ImageView)findViewById(R.id.cp_image_0);
        mCpImage1=(ImageView)findViewById(R.id.cp_image_1);
        mCpImage2=(ImageView)findViewById(R.id.cp_image_2);
        mCpImage3=(ImageView)findViewById(R.id.cp_image_3);

        mCpImage0.setOnClickListener(this);
        mCpImage1.setOnClickListener(this);
        mCpImage2.setOnClickListener(this);
        mCpImage3.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String action, int tag, Object o) {
        if("ACTION_SET_VALUE".equals(action)&&o instanceof FeedRowEntity){
            FeedRowEntity feedRowEntity=(FeedRowEntity)o;
            // The 16dp dimension is converted to pixels and truncated to int before being passed
            // with 0 to setDefaultMargin on every bind.
            setDefaultMargin(0,(int)mContext.getResources().getDimension(R.dimen.dp_16));
            super.onUIRefresh(action, tag, o);
            mDataList=feedRowEntity.getList();
            // INVISIBLE keeps each slot's space, so the row does not shift; rebinding from four
            // items to two leaves slots 2 and 3 hidden with no stale image showing.
            mCpImage0.setVisibility(View.INVISIBLE);
            mCpImage1.setVisibility(View.INVISIBLE);
            mCpImage2.setVisibility(View.INVISIBLE);
            mCpImage3.setVisibility(View.INVISIBLE);
            if(mDataList!=null){
                int mDataSize=mDataList.size();
                // Clamp to the slot count: a list of 6 fills slots 0 to 3, a list of 2 fills slots
                // 0 and 1.
                if(mDataSize>MAX_COUNT){
                    mDataSize=MAX_COUNT;
                }
                if(mDataSize>0){
                    for(int i=0;i<mDataSize;i++){
                        TinyCardEntity mTinyCardEntity=mDataList.get(i);
                        String imageUrl=mTinyCardEntity.getImageUrl();
                        // All slots are hidden above; only slots with a matching entry are made
                        // visible here.
                        if(i==0){
                            mCpImage0.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(imageUrl).into(mCpImage0);
                        }
                        if(i==1){
                            mCpImage1.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(imageUrl).into(mCpImage1);
                        }
                        if(i==2){
                            mCpImage2.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(imageUrl).into(mCpImage2);
                        }
                        if(i==3){
                            mCpImage3.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(imageUrl).into(mCpImage3);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only visible slots receive taps, and a slot is visible only if the list had an entry at
        // that index when it was bound.
        if(mDataList!=null&&mDataList.size()>0){
            String target="";
            if(v==mCpImage0){
                target=mDataList.get(0).getTarget();
            }else if(v==mCpImage1){
                target=mDataList.get(1).getTarget();
            }else if(v==mCpImage2){
                target=mDataList.get(2).getTarget();
            }else if(v==mCpImage3){
                target=mDataList.get(3).getTarget();
            }
            // The target is parsed into a LinkEntity only to pull out its name parameter for the
            // report map; the raw target string is what gets opened.
            LinkEntity linkEntity = CEntitys.getLinkEntity(target);
            Map<String, String> map = new HashMap<>();
            map.put(NAME,linkEntity.getParams(NAME));
            FReport.reportCpClick(target,map);
            CUtils.getInstance().openLink(mContext,target,null,null,null,0);

        }
    }
}
