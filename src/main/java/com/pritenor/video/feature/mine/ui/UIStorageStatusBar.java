/*
 * Shows how much storage the offline download records use and how much offline space is left, and
 * links to the system cleanup screen. updateData stores the complete and incomplete record lists
 * and calls refresh. refresh hides the bar on non-MIUI builds, and also when both lists are empty.
 * Otherwise it sums the record sizes, asks CacheUtils for the free space and passes both to
 * setStorageInfo. setStorageInfo writes to the text views looked up in initFindViews, so it
 * depends on that lookup having run.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.StorageUtils;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.offline.Utils;

import java.util.ArrayList;

public class UIStorageStatusBar extends UIBase {

    /**
     * The limit is in megabytes, not bytes; setStorageInfo divides the free bytes by 1024*1024
     * before comparing against it.
     */
    private static final long LIMIT_SIZE_500MB = 500;
    private TextView mTvUsed;
    private TextView mTvUnused;
    private TextView mTvHasSdCard;

    /**
     * Both lists start empty so refresh can run before updateData; updateData may later replace
     * them with null, which refresh treats as empty.
     */
    private ArrayList<OfflineDataModule.ActionRecord> completeList = new ArrayList<>();
    private ArrayList<OfflineDataModule.ActionRecord> unCompleteList = new ArrayList<>();

    private TextView mTvClear;

    public UIStorageStatusBar(Context context) {
        super(context);
    }

    public UIStorageStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIStorageStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateData(ArrayList<OfflineDataModule.ActionRecord> completeList, ArrayList<OfflineDataModule.ActionRecord> unCompleteList) {
        // The caller's list references are kept, not copied, so later changes to those lists
        // appear on the next refresh.
        this.completeList = completeList;
        this.unCompleteList = unCompleteList;
        refresh();
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_storage_status_bar);
        mTvUsed = findViewById(R.id.tv_used);
        mTvUnused = findViewById(R.id.tv_unused);
        mTvHasSdCard = findViewById(R.id.tv_has_sd_card);
        mTvClear = findViewById(R.id.tv_clear);
        mTvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CUtils.getInstance().openActionViewLink(getContext(), "miui.intent.action.GARBAGE_CLEANUP",
                        null, null, 0);
                // The report tag comes from matching the context's toString against two activity
                // names; any other host leaves viewId null and reports null.
                String viewId = null;
                if (getContext() != null && getContext().toString().contains("MyOfflineActivity")) {
                    viewId = "MyOffline";
                }else if (getContext() != null && getContext().toString().contains("UnfinishedOfflineActivity")){
                    viewId = "UNFinishedOffline";
                }
                OfflineReport.reportCleanSpaceClick(viewId);
            }
        });

        boolean installed = AppUtils.isPackageInstalled(getContext(), "com.miui.securitycenter");
        // The clean button is hidden on XMS builds and whenever the security center package is
        // absent; it stays visible otherwise.
        if (MiuiUtils.isXMS() || !installed) {
            mTvClear.setVisibility(GONE);
        }
        // Because both lists are still empty at this point, this first refresh hides the bar on
        // MIUI builds until updateData supplies records.
        refresh();
    }

    public void refresh() {
        if (!AppMagicConfig.isForMiUi) {
            setVisibility(View.GONE);
            return;
        }
        boolean completeDataEmpty = completeList == null || completeList.isEmpty();
        boolean unCompleteDataEmpty = unCompleteList == null || unCompleteList.isEmpty();
        // The bar is hidden only when both lists are empty; one non-empty list is enough to show
        // it.
        if (completeDataEmpty && unCompleteDataEmpty) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(VISIBLE);
        // used sums current_bytes over both lists, e.g. 300 MB of finished and 200 MB of partial
        // downloads gives 500 MB; each list is null-checked separately because either may be null
        // while the other is not.
        long used = 0;
        if (completeList != null && completeList.size() > 0) {
            for (OfflineDataModule.ActionRecord record : completeList) {
                used += record.current_bytes;
            }
        }

        if (unCompleteList != null && unCompleteList.size() > 0) {
            for (OfflineDataModule.ActionRecord record : unCompleteList) {
                used += record.current_bytes;
            }
        }
        long unUsed = CacheUtils.getOfflineAvailableSpace(getContext());
        setStorageInfo(used, unUsed);
    }

    public void setStorageInfo(long used, long unUsed) {
        String usedStr = FormatUtils.formatSize(used, FormatUtils.NUMERIAL_1);
        String format = String.format(getResources().getString(R.string.storage_used), usedStr);
        mTvUsed.setText(format);

        String unUsedStr = FormatUtils.formatSize(unUsed, FormatUtils.NUMERIAL_1);
        String unUsedFormat = String.format(getResources().getString(R.string.storage_unused), unUsedStr);

        // Integer division truncates, so 524,287,999 bytes becomes 499 and is shown in red, while
        // 524,288,000 bytes becomes 500 and is not.
        boolean isLessThanSpec = unUsed / (1024 * 1024) < LIMIT_SIZE_500MB;
        if (isLessThanSpec) {
            SpanText spanText = new SpanText(unUsedFormat);
            // The red span covers the last unUsedStr.length() characters of the formatted text,
            // which is the size only when the resource string ends with its placeholder.
            spanText.setColor(unUsedFormat.length() - unUsedStr.length(), unUsedStr.length(), getResources().getColor(R.color.c_red), null);
            mTvUnused.setText(spanText);
        } else {
            mTvUnused.setText(unUsedFormat);
        }

        boolean mounted = StorageUtils.isExternalSdcardMounted(getContext());
        // The SD-card note needs both a mounted external card and the priority-storage setting;
        // otherwise it is hidden.
        if (mounted && Utils.isPriorityStorage(getContext())) {
            mTvHasSdCard.setVisibility(View.VISIBLE);
        } else {
            mTvHasSdCard.setVisibility(View.GONE);
        }
    }
}
