/*
 * Shows one search suggestion, the row's base label, with any highlight words colored. It forwards
 * show, tap and "use this word" events to the OnEventListener given at construction, and that
 * listener may be null. mAssociativeWord holds the word from the latest bind. The click lambdas
 * read it, along with getAdapterPosition, at tap time, so they always report the current binding
 * and not the one present when they were created.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.market.sdk.utils.CollectionUtils;

import java.util.List;

public class UICardSearchAssociativeWord extends UIRecyclerBase {

    private TextView mTvTitle;
    private View mViewUseSearchAssociativeWord;

    private String mAssociativeWord;

    private OnEventListener mEventListener;

    public UICardSearchAssociativeWord(Context context, ViewGroup parent, int typeView, OnEventListener listener) {
        super(context, parent, R.layout.ui_card_search_associative_word, typeView);

        this.mEventListener = listener;
    }

    @Override
    public void initFindViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mViewUseSearchAssociativeWord = findViewById(R.id.iv_use_search_associative_word);
        // Both listeners are attached once here rather than on each bind, which works because they
        // read the shared field.
        itemView.setOnClickListener(v -> {
            if (mEventListener != null) {
                mEventListener.onItemClicked(mAssociativeWord, getAdapterPosition());
            }
        });
        mViewUseSearchAssociativeWord.setOnClickListener(v -> {
            if (mEventListener != null) {
                mEventListener.onUseSearchAssociativeWordClicked(mAssociativeWord, getAdapterPosition());
            }
        });
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            FeedRowEntity entity = (FeedRowEntity) data;

            mAssociativeWord = entity.getBaseLabel();

            mTvTitle.setVisibility(View.VISIBLE);

            SpanText spanText = new SpanText(mAssociativeWord);
            // Any value under this key that is not a List makes the cast throw. A List holding
            // non-String elements fails later in the loop.
            List<String> highLightWords = (List<String>) entity.getExtra("high_light_words");
            if (!CollectionUtils.isEmpty(highLightWords)) {
                // The words are copied in list order into an array for SpanText.setColor, and each
                // one is painted with c_5.
                String[] highLightWordArray = new String[highLightWords.size()];
                int highLightWordIndex = 0;
                for (String highLightWord : highLightWords) {
                    highLightWordArray[highLightWordIndex] = highLightWord;
                    highLightWordIndex++;
                }
                spanText.setColor(highLightWordArray, mContext.getResources().getColor(R.color.c_5), null);
            }
            mTvTitle.setText(spanText);

            if (mEventListener != null) {
                // onItemShow fires on every bind, so a reused item reports the word again each
                // time it is rebound.
                mEventListener.onItemShow(mAssociativeWord, getAdapterPosition());
            }
        }
    }

    /**
     * The host gets the word and adapter position for three events: the use-word icon tapped, the
     * row tapped and the row bound.
     */
    public interface OnEventListener {
        void onUseSearchAssociativeWordClicked(String associativeWord, int position);
        void onItemClicked(String associativeWord, int position);
        void onItemShow(String associativeWord, int position);
    }
}
