/*
 * Builds a vertical VIP block made of a title bar, a hidden divider and a body that lists one
 * clickable row per purchased asset. setBodyData rebuilds the body on each call. It clears the old
 * rows, then adds a row for each asset with a thin inset divider between rows, and it shows the
 * top divider only when there are rows. Each row shows the asset name and its end time, and a
 * click opens a detail link built from the asset's merged_id entry.
 */
package com.pritenor.video.feature.mine.vip.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavia.apps.boss.api.UserAsset;
import com.pritenor.video.R;
import com.pritenor.video.framework.utils.FormatUtils;

import java.util.List;

public class SinglePayBlockView extends LinearLayout {

    private VipTitleBar mSinglePayAreaHead;
    private LinearLayout mSinglePayAreaBody;

    /**
     * Package-private divider under the title, shown only while the body has rows.
     */
    View divider;

    public SinglePayBlockView(Context context) {
        this(context, null);
    }

    public SinglePayBlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinglePayBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.c_com_bg_white);
        // The block itself takes no clicks; only the rows handle them.
        setClickable(false);

        mSinglePayAreaHead = new VipTitleBar(getContext());
        mSinglePayAreaHead.setTextColor(R.color.c_orange);
        mSinglePayAreaHead.setTitleText(R.string.single_pay);
        mSinglePayAreaHead.setHeadIcon(R.drawable.ic_danpian);

        addView(mSinglePayAreaHead);

        divider = new View(getContext());
        divider.setBackgroundResource(R.color.c_9);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.divider));

        addView(divider, params);
        // Stays hidden until setBodyData receives at least one asset.
        divider.setVisibility(GONE);

        // Inflated with no parent, so addView gives it the LinearLayout's default layout params
        // instead of any set on the XML root.
        mSinglePayAreaBody = (LinearLayout) View.inflate(getContext(), R.layout.ui_vip_single_pay_body, null);
        addView(mSinglePayAreaBody);
    }

    public void setBodyData(List<UserAsset> datas) {

        // A null or empty list clears earlier rows, hides the divider and returns early.
        if (datas == null || datas.size() == 0) {
            mSinglePayAreaBody.removeAllViews();
            divider.setVisibility(GONE);
            return;
        }

        divider.setVisibility(VISIBLE);

        // One params object, dimen size_2 high and inset by size_50 on both sides, is shared by
        // every inner divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.size_2));

        int marginValue = getResources().getDimensionPixelSize(R.dimen.size_50);
        params.setMargins(marginValue, 0, marginValue, 0);

        // Old rows are removed first, so repeated calls replace the rows instead of adding to
        // them.
        mSinglePayAreaBody.removeAllViews();

        for (int i = 0; i < datas.size(); i++) {
            UserAsset record = datas.get(i);
            SinglePayOrderView view = new SinglePayOrderView(getContext());

            view.setData(record);
            mSinglePayAreaBody.addView(view);

            // Dividers go only between rows: three assets give row, divider, row, divider, row,
            // which is five children.
            if (i < datas.size() - 1) {
                // This local variable shadows the divider field, and the field is not changed
                // here.
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.c_9);

                mSinglePayAreaBody.addView(divider, params);
            }
        }
    }


    public static class SinglePayOrderView extends FrameLayout {

        private View mRoot;
        private TextView mFilmName;
        private TextView mDesc;

        public SinglePayOrderView(Context context) {
            this(context, null);
        }

        public SinglePayOrderView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SinglePayOrderView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }


        private void init() {
            // Attaches the row layout to this frame, so mRoot is the frame itself.
            mRoot = View.inflate(getContext(), R.layout.ui_vip_single_pay_order, this);
            mFilmName = (TextView) mRoot.findViewById(R.id.film_name);
            mDesc = (TextView) mRoot.findViewById(R.id.due_time);

            setClickable(true);
            setFocusable(true);
        }

        public void setData(UserAsset data) {
            String fileName = data.getAssetName();
            String VIP_expire_time = getResources().getString(R.string.vip_expirt_time);

            // The start time plus the duration, both in seconds, gives the end time, and
            // multiplying by 1000L turns it into milliseconds; a start of 100 and a duration of 50
            // become 150000.
            String dueTime = FormatUtils.formatTime(
                    ((data.getStartTime() + data.getDuration()) * 1000L),
                    6);

            String desc = VIP_expire_time + " | " + dueTime;

            mFilmName.setText(fileName);
            mDesc.setText(desc);

            // The link is built once per setData call and captured by the click listener, so a
            // later setData replaces both the link and the listener.
            String vId = data.getExtEntry("merged_id");
            Intent intent = new Intent();
            Uri content_url = Uri.parse("midavia://video/detail?id=" + vId);
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(content_url);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
