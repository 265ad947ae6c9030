/*
 * Shows the logo of the current video source and, when more than one source exists, opens a
 * drop-down PopupWindow listing all sources in a RecyclerView. setData copies the source list and
 * decides whether the view is clickable; open and close rotate the arrow and show or dismiss the
 * popup, whose content view and adapter are built once and refilled from mCPList on each open. A
 * tapped source goes to OnCPSelectListener, which decides whether the logo switches, and its code
 * is stored as the in-memory preference "prefer_source_cp".
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.OnRecyclerViewItemClickListener;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频源选择
 */
public class UICPSelector extends UIBase {

    private OnCPSelectListener mListener;
    private PopupWindow vPopupList;
    private View vContentView;
    private ImageView vCPLogo;
    private ImageView vArrow;
    private RecyclerView vRecyclerView;
    private CPListAdapter mAdapter;
    /**
     * Owned copy of the sources; setData replaces its contents, and the popup, its height and the
     * item click handler all read from it.
     */
    private List<MediaData.CP> mCPList = new ArrayList<>();
    private MediaData.CP mCurCP;

    public UICPSelector(Context context) {
        this(context, null);
    }

    public UICPSelector(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_cp_selector);
        vCPLogo = (ImageView) findViewById(R.id.v_cp_logo);
        vArrow = (ImageView) findViewById(R.id.v_arrow);
    }

    @Override
    public void initViewsEvent() {
    }

    /**
     * cpList must not be null, as addAll would throw; curCP must not be null either, as updateView
     * reads its icon.
     */
    public void setData(List<MediaData.CP> cpList, MediaData.CP curCP) {
        mCPList.clear();
        mCPList.addAll(cpList);
        mCurCP = curCP;
        // With zero or one source the arrow is hidden, the logo loses its right margin and clicks
        // are cleared, so the popup cannot open.
        if (mCPList == null || mCPList.size() <= 1) {
            vArrow.setVisibility(GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vCPLogo.getLayoutParams();
            lp.rightMargin = 0;
            vCPLogo.setLayoutParams(lp);
            this.setOnClickListener(null);
        } else {
            //多个视频源
            vArrow.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vCPLogo.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
            vCPLogo.setLayoutParams(lp);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    open();
                }
            });
        }
        updateView(mCurCP);
    }

    public void open() {
        vArrow.animate().rotation(180).start();
        PopupWindow popupWindow = ensurePopupList();
        popupWindow.showAsDropDown(this);
    }

    public void close() {
        vArrow.animate().rotation(0).start();
        // Also reached through the popup's dismiss listener; the isShowing check keeps that second
        // call from dismissing again.
        if (vPopupList != null && vPopupList.isShowing()) {
            vPopupList.dismiss();
        }
    }

    /**
     * 切换当前源
     */
    public void updateCurrentCp(MediaData.CP cp) {
        mCurCP = cp;
        updateView(mCurCP);
    }

    /**
     * 切换源 且 有相同源可自动切换
     */
    public void updateCurrentCp(String cpCode) {
        // cpCode must not be null; the first source whose cp equals it becomes current, and with
        // no match the current source is left as it was.
        if (mCPList == null || mCPList.size() < 1) return;
        for (MediaData.CP cp : mCPList) {
            if (cpCode.equals(cp.cp)) {
                mCurCP = cp;
                updateView(mCurCP);
                break;
            }
        }
    }


    public MediaData.CP getCurrentCp() {
        return mCurCP;
    }

    public void setOnCPSelectListener(OnCPSelectListener listener) {
        mListener = listener;
    }

    public void updateView(final MediaData.CP cp) {
        // Off the main thread the load is posted to this view, so ImgUtils.load is called only on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ImgUtils.load(vCPLogo, cp.app_icon);
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    ImgUtils.load(vCPLogo, cp.app_icon);
                }
            });
        }
    }

    public PopupWindow ensurePopupList() {
        View contentView = ensureCpListView();
        // The window is created once with a fixed width and these settings; only its content and
        // height are set again on each call.
        if (vPopupList == null) {
            vPopupList = new PopupWindow(
                    getResources().getDimensionPixelSize(R.dimen.dp_130),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            vPopupList.setOutsideTouchable(true);
            vPopupList.setFocusable(true);
            // A background is set so that outside touches can dismiss the popup on older Android
            // versions.
            vPopupList.setBackgroundDrawable(new BitmapDrawable());
            vPopupList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    close();
                }
            });
        }
        vPopupList.setContentView(contentView);
        int dialogHeight = 0;
        if (null != mCPList) {
            // At most three rows are sized: 2 sources give 2 × dp_43 + dp_17, while 5 sources give
            // 3 × dp_43 + dp_17, plus dp_25 since there are more than three.
            dialogHeight = (mCPList.size() < 3 ? mCPList.size() : 3) * getResources().getDimensionPixelSize(R.dimen.dp_43) + getResources().getDimensionPixelSize(R.dimen.dp_17);
            if (mCPList.size() > 3) {
                dialogHeight += getResources().getDimensionPixelSize(R.dimen.dp_25);
            }
        }
        vPopupList.setHeight(dialogHeight);
        return vPopupList;
    }


    public View ensureCpListView() {
        if (vContentView == null) {
            vContentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_cp_selector_content, null);
            vRecyclerView = (RecyclerView) vContentView.findViewById(R.id.recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            vRecyclerView.setLayoutManager(linearLayoutManager);

            mAdapter = new CPListAdapter();
            vRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onRecyclerViewItemClick(View view, int position) {
                    // The popup is closed first, then the position is checked against mCPList
                    // before the listener is asked.
                    close();
                    if (mListener != null && mCPList != null && position < mCPList.size()) {
                        MediaData.CP cp = mCPList.get(position);
                        boolean consume = mListener.onCPSelect(cp);
                        // Only the logo is redrawn here; mCurCP is not changed, so getCurrentCp
                        // returns the previous source until updateCurrentCp is called.
                        if (consume) {
                            updateView(cp);
                        }
                        // Stored whether or not the listener consumed the choice.
                        CPreference.getInstance().setMemoryValue("prefer_source_cp", cp.cp);
                    }
                }
            });
        }

        // Refilled on every call so the list matches mCPList at the moment the popup opens.
        mAdapter.clearItems();
        mAdapter.addAllItems(mCPList);
        return vContentView;
    }


    public static class CPListAdapter extends RecycleViewArrayAdapter<MediaData.CP> {

        class CPListViewHolder extends BaseRecycleViewViewHolder {

            private TextView vName;
            private ImageView vLogo;
            private TextView vRecommend;
            private View vBottom;

            public CPListViewHolder(View view) {
                super(view);
            }

            /**
             * Views are looked up again on each bind; the recommend label shows only for a
             * recommended source whose label text from the layout is not empty, and the bottom
             * view shows only on the last row.
             */
            public void onBindView(MediaData.CP itemData, boolean isLast) {
                vName = (TextView) itemView.findViewById(R.id.v_name);
                vLogo = (ImageView) itemView.findViewById(R.id.v_logo);
                vRecommend = (TextView) itemView.findViewById(R.id.tv_recommend);
                vBottom = itemView.findViewById(R.id.view_bottom);

                vName.setText(itemData.name);

                ImgUtils.load(vLogo, itemData.app_icon);
                vRecommend.setVisibility(itemData.recommend && !TextUtils.isEmpty(vRecommend.getText()) ? View.VISIBLE : View.GONE);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                vBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);
            }
        }

        public CPListAdapter() {
            super();
        }

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder viewHolder, int position) {
            // Skips binding when the position is outside the adapter's items.
            if (this.getItemCount() < 1 || position >= mItems.size()) return;
            if (viewHolder instanceof CPListViewHolder) {
                CPListViewHolder cpListViewHolder = (CPListViewHolder) viewHolder;
                cpListViewHolder.onBindView(mItems.get(position), position == (mItems.size() - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View view = mInflater.inflate(R.layout.ui_detail_action_view_select_cp_item, parent, false);
            return new CPListViewHolder(view);
        }
    }


    /**
     * Returns true when the selection is accepted, which makes the selector show that source's
     * logo.
     */
    public interface OnCPSelectListener {
        boolean onCPSelect(MediaData.CP cp);
    }
}
