/*
 * A list card offering up to three payment options and tracking which one is selected. An
 * ACTION_SET_VALUE refresh carrying a FeedRowEntity fills three fixed slots: icon loaded with
 * Glide, title, and select flag. It also picks the default selection, records the wallet slot and
 * sets tap listeners that move the selection. Callers read the choice through getPayment or
 * getCurrentPayType, and hide or show the wallet slot with updateView or updateDefaultView.
 * initFindViews must have filled the slot arrays before any refresh or update call.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.util.ArrayList;
import java.util.List;

public class UIVipPay extends UIRecyclerBase {

    /**
     * An entry whose getHintType equals this value (1) starts out selected.
     */
    private int SELECT_PAY_STYLE = 1;

    private ImageView[] icons;
    private TextView[] titles;
    private ImageView[] selectFlags;
    private View[] payLayouts;

    /**
     * Starts empty, so getPayment returns "" before the first refresh.
     */
    private List<TinyCardEntity> mItemList = new ArrayList<>();

    /**
     * Indexes both mItemList and the slot arrays. It is 0 until an entry asks to be selected or is
     * tapped.
     */
    private int mCurrentPosition;

    /**
     * Stays -1 until an entry matches MIPAY or MIPAYDEDUCT. updateView and updateDefaultView index
     * the slot arrays with it, and do nothing while it is -1.
     */
    private int mMiWalletPosition = -1;

    public UIVipPay(Context context, ViewGroup parent, int type) {
        super(context, parent, R.layout.ui_vip_pay, type);
    }

    @Override
    public void initFindViews() {
        // Index i means the same slot in all four arrays, so each array needs the same three-item
        // order.
        icons = new ImageView[]{findViewById(R.id.pay_icon), findViewById(R.id.pay_icon_1), findViewById(R.id.pay_icon_2)};
        titles = new TextView[]{findViewById(R.id.pay_title), findViewById(R.id.pay_title_1), findViewById(R.id.pay_title_2)};
        selectFlags = new ImageView[]{findViewById(R.id.pay_select_flag), findViewById(R.id.pay_select_flag_1), findViewById(R.id.pay_select_flag_2)};
        payLayouts = new View[]{findViewById(R.id.pay_layout), findViewById(R.id.pay_layout_1), findViewById(R.id.pay_layout_2)};
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void onUIRefresh(String message, int flags, Object extra) {
        if ("ACTION_SET_VALUE".equals(message) && extra instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) extra;
            List<TinyCardEntity> list = feedRowEntity.getList();
            // A null or empty list keeps the previous items, selection and wallet slot.
            if (list == null || list.size() <= 0) {
                return;
            }
            mItemList = list;
            mCurrentPosition = 0;
            mMiWalletPosition = -1;
            // Only the first three entries are shown; with five entries, the last two get no slot.
            for (int i = 0; i < 3 && mItemList.size() > i; i++) {
                TinyCardEntity tinyCardEntity = mItemList.get(i);
                Glide.with(mContext)
                        .load(tinyCardEntity.getImageUrl())
                        .into(icons[i]);
                titles[i].setText(tinyCardEntity.getTitle());
                selectFlags[i].setImageResource(R.drawable.vip_pay_unselect);
                // If several entries match, the last one becomes mCurrentPosition; for hint types
                // [1, 0, 1] it ends as 2.
                if (tinyCardEntity.getHintType() == SELECT_PAY_STYLE) {
                    mCurrentPosition = i;
                    selectFlags[i].setImageResource(R.drawable.vip_pay_select);
                }
                // An entry counts as the wallet by its subtitle or its topic; the last match wins.
                if ("MIPAY".equals(tinyCardEntity.getSubTitle()) || "MIPAYDEDUCT".equals(tinyCardEntity.getTopic())) {
                    mMiWalletPosition = i;
                }
                // An effectively final copy of i for the anonymous listener to capture.
                final int position = i;
                payLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the slot that is already selected changes nothing.
                        if (mCurrentPosition == position) {
                            return;
                        }
                        selectFlags[mCurrentPosition].setImageResource(R.drawable.vip_pay_unselect);
                        mCurrentPosition = position;
                        selectFlags[mCurrentPosition].setImageResource(R.drawable.vip_pay_select);
                    }
                });
            }
        }
    }

    /**
     * isMiWallet picks the topic, otherwise the subtitle, of the selected entry. The size guard
     * returns "" while the list is still empty.
     */
    public String getPayment(boolean isMiWallet) {
        if (mItemList.size() > mCurrentPosition) {
            TinyCardEntity selectEntity = mItemList.get(mCurrentPosition);
            if (isMiWallet) {
                return selectEntity.getTopic();
            } else {
                return selectEntity.getSubTitle();
            }
        }
        return "";
    }

    /**
     * 更新mi wallet的显示
     */
    public void updateView(boolean hidden) {
        if (mMiWalletPosition < 0) {
            return;
        }
        if (hidden) {
            payLayouts[mMiWalletPosition].setVisibility(View.GONE);
            // Hiding the selected wallet slot moves the selection to slot 0 and marks it.
            if (mCurrentPosition == mMiWalletPosition) {
                mCurrentPosition = 0;
                selectFlags[mCurrentPosition].setImageResource(R.drawable.vip_pay_select);
            }
        } else {
            payLayouts[mMiWalletPosition].setVisibility(View.VISIBLE);
            // On show, the wallet flag is set to unselected unless the wallet is the current
            // selection.
            if (mCurrentPosition != mMiWalletPosition) {
                selectFlags[mMiWalletPosition].setImageResource(R.drawable.vip_pay_unselect);
            }
        }
    }

    /**
     * Hides the mi wallet option if requested.
     */
    public void updateDefaultView(boolean hidden) {
        // Unlike updateView, this never changes the selection.
        if (hidden && mMiWalletPosition >= 0) {
            payLayouts[mMiWalletPosition].setVisibility(View.GONE);
        }
    }

    /**
     * 获得目前选中的pay type
     */
    public int getCurrentPayType() {
        // One-based: slot 0 gives 1 and slot 2 gives 3.
        return mCurrentPosition + 1;
    }
}
