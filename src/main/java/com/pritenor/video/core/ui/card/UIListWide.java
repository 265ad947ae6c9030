/*
 * Binds a wide list card that shows an image with title, subtitle, description and name text,
 * taken from either a FeedRowEntity or a TinyCardEntity. initFindViews caches the views, sets
 * typefaces and loads default colors, and onUIRefresh reacts only to "ACTION_SET_VALUE". A row
 * whose tag is a MediaData.Episode becomes a TinyCardEntity, so one display path serves both
 * inputs, and setTitleColor picks the text colors. Episode cards send clicks to the inherited
 * mUIClickListener, while other cards use eClick, which opens the item's target link.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.ui.style.PlaceHolderStyle;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIListWide extends UICoreRecyclerBase {

    private UITinyImageV1 vUIImg;
    private TextView vTitle;
    private TextView vSubtitle;
    private TextView vDesc;
    private View mNameLayout;
    private TextView mNameText;
    private TextView mTvShowEngineDetail;
    private View mDividerView;

    /**
     * Defaults loaded in initFindViews. setTitleColor overwrites them with any non-empty style
     * color and keeps that value for later binds. A recycled holder therefore keeps the last
     * styled color when a later item's style leaves that color empty.
     */
    private int mColorTitle;
    private int mColorSubTitle;
    private int mColorTitleP;

    /**
     * With no network this only shows a toast. Only TinyCardEntity tags open a link; episode tags
     * never get here because episode cards use mUIClickListener.
     */
    private View.OnClickListener eClick = view -> {
        if (!AndroidUtils.isNetworkConncected(mContext.getApplicationContext())) {
            ToastUtils.getInstance().showToast(mContext.getResources().getString(R.string.t_network_error));
            return;
        }

        Object obj = view.getTag();
        if (obj instanceof TinyCardEntity) {
            TinyCardEntity info = (TinyCardEntity) obj;
            CUtils.getInstance().openLink(mContext, info.getTarget(), info.getTargetAddition(), null, null, 0);
        }
    };

    public UIListWide(Context context, ViewGroup root, int engineID) {
        this(context, root, R.layout.ui_card_list_wide, engineID);
    }

    public UIListWide(Context context, ViewGroup root, int layoutID, int engineID) {
        super(context, root, layoutID, engineID);
    }

    @Override
    public void initFindViews() {
        vUIImg = (UITinyImageV1) findViewById(R.id.ui_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubtitle = (TextView) findViewById(R.id.v_subtitle);
        vDesc = (TextView) findViewById(R.id.v_desc);
        mNameText = (TextView) findViewById(R.id.name);
        mNameLayout = findViewById(R.id.name_layout);
        mDividerView = findViewById(R.id.divider);
        mTvShowEngineDetail = (TextView) findViewById(R.id.tv_show_engine_detail);

        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
        FontUtils.setTypeface(mNameText, FontUtils.MIPRO_NORMAL);
        FontUtils.setTypeface(vSubtitle, FontUtils.MIPRO_NORMAL);
        FontUtils.setTypeface(vDesc, FontUtils.MIPRO_NORMAL);

        mColorTitle = mContext.getResources().getColor(R.color.black);
        mColorTitleP = mContext.getResources().getColor(R.color.c_5);
        mColorSubTitle = mContext.getResources().getColor(R.color.black_50_transparent);

        // Runs after the views and default colors above are assigned.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int postion, Object object) {
        if ("ACTION_SET_VALUE".equals(action)) {
            // Base handling runs only for ACTION_SET_VALUE; this card ignores every other action.
            super.onUIRefresh(action, postion, object);
            vUIImg.setImageBackGround(mContext.getResources().getDrawable(R.drawable.bg_default_tiny_image));

            MediaData.Episode episode = null;
            TinyCardEntity item = null;
            if (object instanceof FeedRowEntity) {
                FeedRowEntity row = (FeedRowEntity) object;
                // A row with no Episode tag shows its first list entry. A null or empty list
                // leaves item null, and the card is then cleared below.
                if (row.getTag() == null || !(row.getTag() instanceof MediaData.Episode)) {
                    if (EntityUtils.isNotEmpty(row.getList())) {
                        item = row.get(0);
                    }
                    if (item != null) {
                        setTitleColor(item.getStyleEntity(), false);
                    }
                } else {
                    // Builds a temporary card from the episode's image, name, id, target and
                    // bottom hint, plus the row's style, so the shared code below can render it.
                    // Selection comes from episode.isChoice.
                    episode = (MediaData.Episode) row.getTag();
                    setTitleColor(row.getStyleEntity(), episode.isChoice);

                    item = new TinyCardEntity();
                    item.setImageUrl(episode.imageUrl);
                    item.setTitle(episode.name);
                    item.setId(episode.id);
                    item.setTarget(episode.target);
                    item.setHintBottom(episode.hint_bottom);
                    item.setStyleEntity(row.getStyleEntity());
                }
            } else if (object instanceof TinyCardEntity) {
                item = (TinyCardEntity) object;
                setTitleColor(item.getStyleEntity(), item.isChecked());
            }

            // Clears the image, the texts, the tag and the click listener, so a recycled view
            // keeps no click from its previous item.
            if (item == null) {
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, null);

                vTitle.setText("");
                vSubtitle.setText("");
                vDesc.setText("");
                vView.setTag(null);
                vView.setOnClickListener(null);
            } else {
                // for image
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, item);
                if (TxtUtils.isEmpty(item.getTitle())) {
                    vTitle.setVisibility(View.GONE);
                } else {
                    vTitle.setVisibility(View.VISIBLE);
                    vTitle.setText(item.getTitle());
                    // Max lines change only when the style gives a positive count; otherwise the
                    // value from the layout or an earlier bind stays.
                    if (item.getStyleEntity() != null && item.getStyleEntity().getCellTitleLines() > 0) {
                        vTitle.setMaxLines(item.getStyleEntity().getCellTitleLines());
                    }
                }

                if (TxtUtils.isEmpty(item.getSubTitle())) {
                    vSubtitle.setVisibility(View.GONE);
                } else {
                    vSubtitle.setVisibility(View.VISIBLE);
                    vSubtitle.setText(item.getSubTitle());
                }

                if (TxtUtils.isEmpty(item.getDesc())) {
                    vDesc.setVisibility(View.GONE);
                } else {
                    vDesc.setVisibility(View.VISIBLE);
                    vDesc.setText(item.getDesc());
                }

                // In engine mode, tapping the image opens a dialog with the item's id and engine
                // string. Otherwise the image is not clickable and the detail label is hidden.
                if (FrameworkPreference.getInstance().getIsOpenEngineMode()) {
                    vUIImg.setClickable(true);
                    mTvShowEngineDetail.setVisibility(View.VISIBLE);

                    // The lambda needs an effectively final copy because item is reassigned above.
                    final TinyCardEntity finalItem = item;
                    vUIImg.setOnClickListener(view -> {
                        UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
                        info.vid = finalItem.getId();
                        info.engineStr = finalItem.getEngineStr();
                        CoreDialogUtils.showEngineModeCardDialog(mContext, info);
                    });
                } else {
                    vUIImg.setClickable(false);
                    mTvShowEngineDetail.setVisibility(View.GONE);
                }

                // The divider follows the name text: both are shown or both are hidden.
                if (TextUtils.isEmpty(item.getSubTitle1())) {
                    mNameText.setVisibility(View.GONE);
                    mDividerView.setVisibility(View.GONE);
                } else {
                    mDividerView.setVisibility(View.VISIBLE);
                    mNameText.setVisibility(View.VISIBLE);
                    mNameText.setText(item.getSubTitle1());
                }

                // The name layout hides only when both the name text and the subtitle are gone.
                // For example, a subtitle with an empty subTitle1 keeps the layout visible with
                // just the subtitle.
                mNameLayout.setVisibility(mNameText.getVisibility() == View.GONE
                        && vSubtitle.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);


                // The tag type must match the listener: Episode goes with mUIClickListener, and
                // TinyCardEntity with eClick.
                if (episode != null) {
                    vView.setTag(episode);
                    vView.setOnClickListener(mUIClickListener);
                } else {
                    vView.setTag(item);
                    vView.setOnClickListener(eClick);
                }
            }
        }
    }

    /**
     * A null style reapplies the cached colors. Otherwise each non-empty style color goes through
     * Color.parseColor, which throws IllegalArgumentException on an unparseable string, and is
     * stored in its field. Only a PlaceHolderStyle can change the selected color. Subtitle, name
     * and description share the subtitle color. Example: a plain style with title "#FF0000" and
     * isSelected true gives the title mColorTitleP, but mColorTitle becomes red for later
     * unselected binds.
     */
    private void setTitleColor(BaseStyleEntity style, boolean isSelected) {
        if (style == null) {
            vTitle.setTextColor(isSelected ? mColorTitleP : mColorTitle);
            vSubtitle.setTextColor(mColorSubTitle);
            mNameText.setTextColor(mColorSubTitle);
            vDesc.setTextColor(mColorSubTitle);
            return;
        }

        mColorTitle = TextUtils.isEmpty(style.getCellTitleColor()) ? mColorTitle : Color.parseColor(style.getCellTitleColor());
        mColorSubTitle = TextUtils.isEmpty(style.getCellSubTitleColor()) ? mColorSubTitle : Color.parseColor(style.getCellSubTitleColor());
        if (style instanceof PlaceHolderStyle) {
            mColorTitleP = TextUtils.isEmpty(((PlaceHolderStyle) style).getCellTitleSelectedColor())
                    ? mColorTitleP : Color.parseColor(((PlaceHolderStyle) style).getCellTitleSelectedColor());
        }


        vTitle.setTextColor(isSelected ? mColorTitleP : mColorTitle);
        vSubtitle.setTextColor(mColorSubTitle);
        mNameText.setTextColor(mColorSubTitle);
        vDesc.setTextColor(mColorSubTitle);
    }

    /**
     * The null checks cover calls made before initFindViews has assigned the views. The name text
     * keeps its color, and the next bind's setTitleColor replaces these colors.
     */
    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    /**
     * Same as onStyleDark but with c_0; the name text is again left unchanged.
     */
    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
