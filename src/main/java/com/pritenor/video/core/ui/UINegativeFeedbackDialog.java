/*
 * Lets the user tick feedback tags for one item and send them. setNegativeFeedBackEntity copies
 * the item's identifiers and tag list, and the list feeds the tag view's adapter. A tap on a tag
 * flips that item's selected state in place. OK joins the selected tag names and passes them, with
 * the stored identifiers, to NegativeFeedbackPresenter before telling the listener. Cancel only
 * tells the listener.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.feedback.NegativeFeedbackContract;
import com.pritenor.video.core.feature.feedback.NegativeFeedbackEntity;
import com.pritenor.video.core.feature.feedback.NegativeFeedbackPresenter;
import com.pritenor.video.core.feature.feedback.NegativeFeedbackTagAdapter;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UITagListView;

import java.util.List;

public class UINegativeFeedbackDialog extends UIBase implements NegativeFeedbackContract.IView {

    /**
     * Selection lives on these items through setSelected, so sendFeedBack reads the state from the
     * same list the taps change.
     */
    List<NegativeFeedbackEntity.NegativeFeedBackItem> mFeedBackItems;
    private NegativeFeedbackTagAdapter mAdapter;
    private String mCategory;
    private String mItemType;
    private String mItemId;
    private String mFeedbackOriginString;

    private UITagListView mTagListView;
    private View mVOk;
    private View mVCancel;

    private OnEventListener mEventListener;
    private NegativeFeedbackPresenter mPresenter;


    public UINegativeFeedbackDialog(Context context) {
        super(context);
    }

    public UINegativeFeedbackDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UINegativeFeedbackDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setEventListener(OnEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * Copies the fields that sendFeedBack later passes to the presenter. It needs mAdapter, so it
     * must be called after initFindViews.
     */
    public void setNegativeFeedBackEntity(NegativeFeedbackEntity negativeFeedBackEntity) {
        this.mCategory = negativeFeedBackEntity.getCategory();
        this.mItemType = negativeFeedBackEntity.getItemType();
        this.mItemId = negativeFeedBackEntity.getItemId();
        this.mFeedbackOriginString = negativeFeedBackEntity.getFeedbackOriginString();
        this.mFeedBackItems = negativeFeedBackEntity.getFeedBackItems();
        mAdapter.setData(mFeedBackItems);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_negative_feedback_dialog);
        // The order matters: views are found first, then the adapter data and presenter are set,
        // then listeners that use all of them are attached.
        initView();
        initValue();
        initEvent();
    }


    private void initView() {
        mTagListView = (UITagListView) findViewById(R.id.ui_tag_list);
        mAdapter = new NegativeFeedbackTagAdapter(null);
        mTagListView.setAdapter(mAdapter);
        mVOk = findViewById(R.id.v_ok);
        mVCancel = findViewById(R.id.v_cancel);
    }

    private void initValue() {
        // The presenter is given this view as its contract view.
        mPresenter = new NegativeFeedbackPresenter(this);
        mAdapter.setData(mFeedBackItems);
    }

    private void initEvent() {
        mTagListView.setOnItemClickListener(new UITagListView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object clickItem) {
                // The guard ignores taps when the list is null or empty, or when the position lies
                // past its end; otherwise the tag's state flips and the tags are redrawn.
                if (null != mFeedBackItems && mFeedBackItems.size() >= 1
                        && position < mFeedBackItems.size()) {
                    boolean selected = mFeedBackItems.get(position).isSelected();
                    mFeedBackItems.get(position).setSelected(!selected);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        mVOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback is sent before onOk. The listener still gets onOk when nothing was sent
                // because the list was null or empty.
                sendFeedBack();
                if (null == mEventListener) {
                    return;
                }
                mEventListener.onOk();

            }
        });
        mVCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends nothing and only notifies the listener, if one is set.
                if (null == mEventListener) {
                    return;
                }
                mEventListener.onCancel();
            }
        });


    }

    /**
     * Sends the names of the selected items joined by commas. For tags A, B and C with A and C
     * selected, the builder holds "A,C,", and the trailing comma is cut to give "A,C". A null or
     * empty list sends nothing. Items with none selected still send, with an empty tag string.
     */
    private void sendFeedBack() {
        if (null == mFeedBackItems || mFeedBackItems.size() < 1) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (NegativeFeedbackEntity.NegativeFeedBackItem feedBackItem :
                mFeedBackItems) {
            if (!feedBackItem.isSelected()) {
                continue;
            }
            stringBuilder.append(feedBackItem.getTagName()).append(",");
        }
        String selectedTags ;
        if (stringBuilder.length() < 1) {
            selectedTags = "";
        } else {
            selectedTags = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        mPresenter.sendFeedback(mCategory,
                selectedTags,
                mItemType,
                mItemId,
                mFeedbackOriginString);
    }


    /**
     * Callbacks for the dialog's OK and Cancel buttons.
     */
    public interface OnEventListener {
        void onCancel();

        void onOk();
    }



}
