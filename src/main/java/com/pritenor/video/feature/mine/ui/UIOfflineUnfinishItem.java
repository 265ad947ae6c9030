/*
 * List item for a download still in progress or stopped, bound from an
 * OfflineDataModule.ActionRecord on ACTION_SET_VALUE. onUIRefresh sets poster, title, a done/total
 * size line and a percentage bar, then updateStatus picks the status text, text colour and bar
 * drawable from download_status. Only the running status goes through refreshDownloadSpeed, which
 * compares the record with the byte count and timestamp kept from the previous running refresh to
 * show a speed or a loading animation. That sample lives in fields of this view, so speeds depend
 * on successive refreshes of the same view.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.feature.mine.base.UIMineImage;
import com.pritenor.video.framework.ui.PointLoadingView;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.offline.OfflineDataModule;

/**
 * 离线下载--{正在下载}
 */
public class UIOfflineUnfinishItem extends UIBaseMineItem {

    private UIMineImage vImg;
    private TextView vTitle;
    private TextView vSubTitle;
    private TextView vDesc;
    private PointLoadingView vPointLoadingView;
    private ProgressBar vPb;
    private OfflineDataModule.ActionRecord mRecord;

    /**
     * Previous speed sample: the record's dateInt, its current_bytes and the speed in bytes per
     * second computed then; all start at 0 and onUIRefresh does not reset them when a new record
     * is bound.
     */
    private long mLastTime, mLastBytes, mLastSpeed;
    private View vDivider;

    public UIOfflineUnfinishItem(Context context) {
        super(context);
    }

    public UIOfflineUnfinishItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOfflineUnfinishItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setClickListener(OnClickListener listener) {
        // Only the row gets listeners here; unlike the finished items, the selector found in
        // initFindViews receives none.
        setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        setOnLongClickListener(listener);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_offline_item_unfinish);
        vSelector = (UIMediaEditView) findViewById(R.id.v_editmode);
        vImg = (UIMineImage) findViewById(R.id.v_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        vDesc = (TextView) findViewById(R.id.v_desc);
        vPointLoadingView = (PointLoadingView) findViewById(R.id.point_loading);
        vPb = (ProgressBar) findViewById(R.id.v_pb);
        vDivider = findViewById(R.id.v_divider);
    }


    @Override
    public void onUIRefresh(String action, int i, Object obj) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (obj instanceof MineEntityWrapper) {
                mRecord = (OfflineDataModule.ActionRecord) ((MineEntityWrapper) obj).getData();
                vImg.onUIRefresh(action, i, obj);
                vImg.setImage(mRecord.ep_poster);
                vTitle.setText(mRecord.sub_title);
                // buildPreCurrent returns "" for zero bytes, so the size line stays empty until
                // both current and total are non-zero, rather than showing a partial line.
                String current = buildPreCurrent(mRecord.current_bytes, "");
                String total = buildPreCurrent(mRecord.total_bytes, "");
                String sub_title = "";
                if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(total)) {
                    sub_title = current + "/" + total;
                }
                vSubTitle.setText(sub_title);
                int progress = 0;
                if (mRecord.total_bytes > 0) {
                    // The 100L factor makes the product a long, so large byte counts do not
                    // overflow int before dividing; e.g. 50,000,000 of 200,000,000 bytes gives 25.
                    // A zero total leaves the bar at 0.
                    progress = (int) (100L * mRecord.current_bytes / mRecord.total_bytes);
                }
                vPb.setProgress(progress);
                updateStatus(mRecord);
            }
        }
        super.onUIRefresh(action, i, obj);
    }

    private String buildPreCurrent(long bytes, String def) {
        return bytes != 0 ? FormatUtils.formatSize(bytes, FormatUtils.NUMERIAL_1) : def;
    }

    private void updateStatus(OfflineDataModule.ActionRecord record) {
        int download_status = record.download_status;
        // Drawable, colour, loading dots and subtitle are reset before the switch so values set
        // for an earlier status do not carry over; each case then changes only what differs.
        vPb.setProgressDrawable(vPb.getResources().getDrawable(R.drawable.shape_offline_progress));
        vDesc.setTextColor(getResources().getColor(R.color.c_4));
        vPointLoadingView.setVisibility(View.GONE);
        vSubTitle.setVisibility(View.VISIBLE);
        switch (download_status) {
            // Running is the only status whose text comes from refreshDownloadSpeed rather than a
            // fixed string, drawn in colour c_5.
            case OfflineConstants.STATUS_RUNNING://正在下载
                vDesc.setTextColor(getResources().getColor(R.color.c_5));
                refreshDownloadSpeed(record);
                break;
            case OfflineConstants.STATUS_COPYRIGHT_RESTRICT://版权限制
                vDesc.setText(R.string.copyright_restrict);
                break;
            case OfflineConstants.STATUS_SUCCESS://下载完成
                vDesc.setText(R.string.download_finished);
                break;
            case OfflineConstants.STATUS_FAIL:
                vDesc.setText(R.string.download_fail);
                vPb.setProgressDrawable(vPb.getResources().getDrawable(R.drawable.shape_offline_progress_fail));
                vDesc.setTextColor(getResources().getColor(R.color.c_red));
                break;
            // The VIP-limit, no-space, wifi, data and unmounted-storage states hide the size line
            // and leave only the message.
            case OfflineConstants.STATUS_FAIL_LIMIT_VIP:
                vSubTitle.setVisibility(View.GONE);
                vDesc.setText(R.string.offline_fail_limit_vip);
                break;
            case OfflineConstants.STATUS_INSUFFICIENT_SPACE://下载空间不足
                vSubTitle.setVisibility(View.GONE);
                vDesc.setText(R.string.download_insufficient_space);
                break;
            case OfflineConstants.STATUS_WAITING_WIFI://非wifi下不下载
                vSubTitle.setVisibility(View.GONE);
                vDesc.setText(R.string.download_url_waiting_no_wifi);
                break;
            case OfflineConstants.STATUS_WAITING_ON_DATA:
                vSubTitle.setVisibility(View.GONE);
                vDesc.setText(R.string.download_url_waiting_data);
                break;
            case OfflineConstants.STATUS_PAUSE:
                vPb.setProgressDrawable(vPb.getResources().getDrawable(R.drawable.shape_offline_progress_pause));
                vDesc.setText(R.string.download_paused);
                break;
            case OfflineConstants.STATUS_WAITING_RETRY:
                vDesc.setText(R.string.download_running);
                break;
            case OfflineConstants.STATUS_PENDING:
                vDesc.setText(R.string.download_queue);
                break;
            case OfflineConstants.STATUS_STARTING:
                vDesc.setText(R.string.download_starting);
                break;
            case OfflineConstants.STATUS_STORAGE_UNMOUNTED:
                vSubTitle.setVisibility(View.GONE);
                vDesc.setText(R.string.download_storage_invalid);
                break;
            case OfflineConstants.STATUS_CONCAT:
                vDesc.setText(R.string.my_offline_unfinish);
                break;
            // An unknown status clears the text; the bar keeps the progress already set.
            default:
                vDesc.setText("");
                break;
        }
    }

    private void refreshDownloadSpeed(OfflineDataModule.ActionRecord record) {
        // If the record's timestamp has not moved since the last sample, no new speed can be
        // computed; the text is left as it is unless no positive speed is known, in which case the
        // waiting text and dots are shown.
        long time = record.dateInt;
        if (time == mLastTime) {
            if (mLastSpeed <= 0) {
                vDesc.setText(R.string.my_offline_unfinish);
                vPointLoadingView.setVisibility(View.VISIBLE);
            }
            return;
        }
        long bytesIncrease = record.current_bytes - mLastBytes;
        long timeIncrease = time - mLastTime;
        // bytes per millisecond scaled to bytes per second
        long speed = timeIncrease > 0 ? bytesIncrease * 1000L / timeIncrease : 0;
        String content;
        // A zero speed right after a non-zero one reuses the previous speed for this refresh only,
        // since mLastSpeed is overwritten with speed at the end; e.g. 500000, then 0, shows the
        // 500000 figure once, and a second 0 shows the waiting state.
        if (speed == 0 && mLastSpeed != 0) {
            if (mLastSpeed <= 0)
                mLastSpeed = 0;
            content = FormatUtils.formatSize(mLastSpeed, FormatUtils.NUMERIAL_0) + "/s";
        } else {
            // A negative speed, as when current_bytes drops, is set to 0 here, so the waiting
            // state is shown.
            if (speed > 0) {
                mLastSpeed = speed;
            } else {
                mLastSpeed = 0;
            }
            content = FormatUtils.formatSize(mLastSpeed, FormatUtils.NUMERIAL_0) + "/s";
        }
        // mLastBytes is 0 on the first sample, whose interval is measured from a zero mLastTime,
        // and whenever the previous record had no bytes; the waiting text is shown then, as with a
        // non-positive speed.
        if (mLastSpeed <= 0 || mLastBytes == 0) {
            vDesc.setText(R.string.my_offline_unfinish);
            vPointLoadingView.setVisibility(View.VISIBLE);
        } else {
            vDesc.setText(content);
            vPointLoadingView.setVisibility(View.GONE);
        }
        // The sample is saved only after display, and mLastSpeed takes the raw speed, which may be
        // 0 or negative, not the value shown.
        mLastBytes = record.current_bytes;
        mLastTime = time;
        mLastSpeed = speed;
    }

    public void setDividerVisibility(boolean visibility) {
        // false uses GONE, so the divider takes no space at all rather than leaving a gap.
        vDivider.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewsEvent() {
    }

}
