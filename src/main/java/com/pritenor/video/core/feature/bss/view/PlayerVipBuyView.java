/*
 * Overlay with a title, subtitle, label and button, shown over the player for payable episodes.
 * setVideoDetail decides visibility from the media, episode and cp. The first time the view
 * becomes visible, initText fills the texts from a JSON string in Settings. Text sizes, button
 * padding, background, margin and height switch between portrait and landscape values at
 * construction and on every configuration change.
 */
package com.pritenor.video.core.feature.bss.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerVipBuyView extends LinearLayout {

    private static final String TAG = "PurchaseProductView";

    /**
     * Keys of the JSON object returned by Settings.getNoVipText.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTILE = "subtile";
    private static final String KEY_LABEL = "label";

    private Context mContext;
    private TextView mBtn;
    private TextView mLable;
    private TextView mTitle;
    private TextView mSubTitle;
    private View mBack;

    private MediaData.Media mMedia;
    private MediaData.Episode mEpisode;
    private MediaData.CP mCp;
    /**
     * Set once the texts have been loaded, so initText runs at most once per view.
     */
    private boolean hasInitText = false;

    public PlayerVipBuyView(Context context) {
        this(context, null);
    }

    public PlayerVipBuyView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PlayerVipBuyView(Context context, AttributeSet attrs ,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Fills the parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // lookups below search its children.
        View rootView = inflate(context, R.layout.ui_player_vip_buy_lay, this);
        mBtn = getViewById(rootView, R.id.player_vip_buy_btn);
        mLable = getViewById(rootView,R.id.player_vip_buy_btn_label);
        mTitle = getViewById(rootView, R.id.player_buy_vip_title);
        mSubTitle = getViewById(rootView, R.id.player_buy_vip_sub_title);
        mBack = getViewById(rootView, R.id.player_buy_vip_back);
        mBtn.setOnClickListener(mOnClickListener);
        // The button and the whole view share one listener; giving the view a listener also makes
        // it clickable.
        setOnClickListener(mOnClickListener);

        // Sizes are applied now for the starting orientation; onConfigurationChanged applies them
        // again later.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutPortrait();
        } else {
            layoutLand();
        }
    }

    /**
     * Unchecked cast to whatever view type the caller assigns to; a wrong type fails with a
     * ClassCastException at the assignment.
     */
    private <T extends View> T getViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public void setVideoDetail(MediaData.Media media, MediaData.Episode episode, MediaData.CP cp) {
        // A null media or episode returns before any field changes, leaving the earlier state and
        // visibility.
        if (media == null || episode == null) {
            return;
        }

        mMedia = media;
        mEpisode = episode;
        mCp = cp;

        // Not payable or no payloads hides the view. With exactly one payload, it shows only if cp
        // has no positive preview_time and the media has at most one episode. For example, one
        // payload, preview_time 0 and one episode shows it, while the same with three episodes
        // hides it. With two or more payloads, visibility is left as it was.
        if (!episode.payable) {
            setVisibility(GONE);
            return;
        }

        if (mMedia.payloads == null || mMedia.payloads.size() <= 0) {
            setVisibility(GONE);
            return;
        }

        if (mMedia.payloads.size() == 1) {
            if ((cp != null) && (cp.preview_time > 0)) {
                setVisibility(GONE);
            } else {
                if (media.episodes.size() > 1) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Text is loaded lazily on the first change to visible, not at construction.
        if (visibility == View.VISIBLE && !hasInitText) {
            initText();
        }
    }

    private void initText() {
        String txt = Settings.getNoVipText(getContext());
        String title = null;
        String sub_title = null;
        String label = null;

        // An empty setting leaves all three values null, which keeps the layout's own title and
        // subtitle and hides the label.
        if (!TextUtils.isEmpty(txt)) {
            try {
                JSONObject obj = new JSONObject(txt);
                // getString throws on a missing key, so a missing key leaves it and every later
                // key null.
                title = obj.getString(KEY_TITLE);
                sub_title = obj.getString(KEY_SUBTILE);
                label = obj.getString(KEY_LABEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Marked done even when parsing failed, so a bad setting is not retried.
        hasInitText = true;

        setText(title, sub_title, label);
    }

    private void setText(String title, String subTitle, String lable) {
        // An empty title or subtitle keeps whatever text the view already has, while an empty
        // label hides the label view.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }

        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setText(subTitle);
        }

        if (!TextUtils.isEmpty(lable)) {
            mLable.setText(lable);
            mLable.setVisibility(VISIBLE);
        } else {
            mLable.setVisibility(GONE);
        }
    }

    public void setBackListener(OnClickListener onClickListener) {
        mBack.setOnClickListener(onClickListener);
    }

    final View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutPortrait();
        } else {
            layoutLand();
        }
    }

    private void layoutPortrait(){
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_15));
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_12));
        mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dp_13));
        mBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_30),0,getResources().getDimensionPixelSize(R.dimen.dp_30),0);
        mBtn.setBackground(getResources().getDrawable(R.drawable.vip_buy_button_bg));
        // The cast requires the button's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtn.getLayoutParams();
        params.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.dp_18),0,0);
        params.height = getResources().getDimensionPixelOffset(R.dimen.dp_34);
        mLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_10));
    }

    /**
     * Same steps as layoutPortrait, using the larger landscape dimensions and the landscape
     * background.
     */
    private void layoutLand(){
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_17));
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_13));
        mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dp_15));
        mBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_33),0,getResources().getDimensionPixelSize(R.dimen.dp_33),0);
        mBtn.setBackground(getResources().getDrawable(R.drawable.vip_buy_button_bg_land));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtn.getLayoutParams();
        params.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.dp_20),0,0);
        params.height = getResources().getDimensionPixelOffset(R.dimen.dp_38);
        mLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_11));
    }

}
