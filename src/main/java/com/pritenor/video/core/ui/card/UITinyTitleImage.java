/*
 * Binds a TinyCardEntity to a small card made of a cover image, optional corner badges, top and
 * bottom hint texts, a gradient mask and one or two title lines. initFindViews inflates the layout
 * and caches the child views, and onUIRefresh then fills them on each refresh. For
 * ACTION_SET_VALUE or ACTION_SET_IMAGE_NULL_BG with entity data, the entity is stored as the
 * view's tag and eClick is installed. eClick reads the tag back to open the entity's target and
 * then runs an optional hook listener. Any other refresh clears images, texts, tag and listener,
 * and onStyleDark and onStyleLight recolor the titles.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.OperatorUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UITinyTitleImage extends UIBase {
    /**
     * Refresh action that binds just like ACTION_SET_VALUE, except the cover is loaded without the
     * R.drawable.d_1 argument.
     */
    public static final String ACTION_SET_IMAGE_NULL_BG = "ACTION_SET_IMAGE_NULL_BG";

    // 字体缩放倍数不小于此值时视为大字体，需调整间距
    private static final float SCALE_FACTOR_BIG = 1.25f;

    public UITinyTitleImage(Context context) {
        super(context);
    }

    public UITinyTitleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyTitleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView vImg;
    private View vMask;
    private TextView vTopLeft;
    private ImageView vTopRight;
    private TextView vBottomLeft;
    private TextView vBottomLeft2;
    private ImageView vBottomRight;
    private LinearLayout vBottomLayout;

    private TextView vTitle;
    private TextView vSubTitle;

    /**
     * Shared click handler that acts only when the clicked view's tag is a TinyCardEntity; the
     * hook runs after openLink, and only in that case.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof TinyCardEntity) {
                TinyCardEntity c = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(getContext(), c.getTarget(), c.getTargetAddition(), null, null, 0);
                if (mHookListener != null) {
                    mHookListener.onClick(v);
                }
            }
        }
    };

    @Override
    public void initFindViews() {
        // Must run before the findViewById calls below, since they look up children of this
        // inflated layout.
        inflateView(R.layout.ui_tiny_title_image);
        vImg = findViewById(R.id.v_img);

        vMask = findViewById(R.id.v_mask);

        vTopLeft = findViewById(R.id.v_topleft);
        vTopRight = findViewById(R.id.v_topright);
        vBottomLeft = findViewById(R.id.v_bottomleft);
        vBottomLeft2 = findViewById(R.id.v_bottomleft2);
        vBottomRight = findViewById(R.id.v_bottomright);
        vBottomLayout = findViewById(R.id.v_bottom_layout);

        vTitle = findViewById(R.id.v_title);
        vSubTitle = findViewById(R.id.v_subtitle);

        // 字大的情况下调整间距
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.d_ui_child_text_margin_left);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.h_ui_title_layout_padding_top);
        // With fontScale 1.3 (at least 1.25) the bottom layout loses its top padding and keeps
        // only the left one; at 1.0 both paddings apply.
        if (getResources().getConfiguration().fontScale >= SCALE_FACTOR_BIG) {
            vBottomLayout.setPadding(marginLeft, 0, 0, 0);
        } else {
            vBottomLayout.setPadding(marginLeft, marginTop, 0, 0);
        }

    }

    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        // Every optional overlay is hidden first and shown again below only if its value is
        // present, so a reused card never keeps hints or badges from an earlier entity.
        vTopLeft.setVisibility(GONE);
        vTopRight.setVisibility(GONE);
        vBottomLeft.setVisibility(GONE);
        vBottomLeft2.setVisibility(GONE);
        vBottomRight.setVisibility(GONE);

        if (("ACTION_SET_VALUE".equals(action) || ACTION_SET_IMAGE_NULL_BG.equals(action)) && (data instanceof TinyCardEntity)) {
            TinyCardEntity c = (TinyCardEntity) data;
            // When checkAndValue(c, 1) holds, the title may wrap to two lines and the subtitle is
            // hidden; otherwise the title is one line with the subtitle shown under it.
            if (OperatorUtils.checkAndValue(c, 1)) {
                vTitle.setMaxLines(2);
                vSubTitle.setVisibility(GONE);
                vTitle.setText(c.getTitle());
                if (getResources().getConfiguration().fontScale >= SCALE_FACTOR_BIG) {
                    // In big-font mode the two-line title gets no extra spacing and a multiplier
                    // of 1.
                    vTitle.setLineSpacing(0, 1);
                }
            } else {
                vTitle.setMaxLines(1);
                vSubTitle.setVisibility(VISIBLE);
                vTitle.setText(c.getTitle());
                vSubTitle.setText(c.getSubTitle());
            }

            if (!TxtUtils.isEmpty(c.getHintTop())) {
                vTopLeft.setVisibility(VISIBLE);
                vTopLeft.setText(c.getHintTop());
            }

            // The hint type picks the bottom-left view: type 1 uses vBottomLeft2 and any other
            // value uses vBottomLeft. The mask is visible only while a bottom hint exists.
            if (!TxtUtils.isEmpty(c.getHintBottom())) {
                if (1 == c.getHintType()) {
                    vBottomLeft2.setVisibility(VISIBLE);
                    vBottomLeft2.setText(c.getHintBottom());
                } else {
                    vBottomLeft.setVisibility(VISIBLE);
                    vBottomLeft.setText(c.getHintBottom());
                }

                vMask.setVisibility(VISIBLE);
            } else {
                vMask.setVisibility(GONE);
            }


            // Logs the badge's size and URL under the tag "xxx" on every bind; width and height
            // read 0 before the view has been laid out.
            final String msg = "getWidth=" + vTopRight.getWidth() + " getHeight"
                    + vTopRight.getHeight() + "  getCornerTop=" + c.getCornerTop();
            LogUtils.trackerLog("xxx", msg);

            // A non-empty badge URL shows the badge and loads it; an empty one hides it and passes
            // it to AppUtils.onDestoryViewWithImage.
            if (!TxtUtils.isEmpty(c.getCornerTop())) {
                vTopRight.setVisibility(VISIBLE);
                ImgUtils.load(vTopRight, c.getCornerTop());
            } else {
                vTopRight.setVisibility(GONE);
                AppUtils.onDestoryViewWithImage(vTopRight);
            }

            if (!TxtUtils.isEmpty(c.getCornerBottom())) {
                vBottomRight.setVisibility(VISIBLE);
                ImgUtils.load(vBottomRight, c.getCornerBottom());
            } else {
                vBottomRight.setVisibility(GONE);
                AppUtils.onDestoryViewWithImage(vBottomRight);
            }

            // ACTION_SET_IMAGE_NULL_BG passes only the URL and gif flag, while ACTION_SET_VALUE
            // also passes R.drawable.d_1.
            if (ACTION_SET_IMAGE_NULL_BG.equals(action)) {
                ImgUtils.load(vImg, c.getImageUrl(), c.isGif());
            } else {
                ImgUtils.load(vImg, c.getImageUrl(), R.drawable.d_1, c.isGif());
            }
            // The mask background is set on every bind, whether or not the mask is visible.
            vMask.setBackgroundResource(R.drawable.bg_card_mask_bottom);
            // eClick reads this tag back when the card is clicked.
            setTag(c);
            setOnClickListener(eClick);

        } else {
            // Reached for any other action or for non-entity data, including null; texts, tag and
            // listener are cleared, so the card neither shows nor opens old content.
            AppUtils.onDestoryViewWithImage(vImg);
            AppUtils.onDestoryViewWithImage(vMask);
            AppUtils.onDestoryViewWithImage(vTopRight);
            AppUtils.onDestoryViewWithImage(vBottomRight);

            vTitle.setText("");
            vSubTitle.setText("");
            setTag(null);
            setOnClickListener(null);
        }
    }

    /**
     * Optional extra listener, where null means none; eClick reads the field at click time, so
     * setting it takes effect without a rebind.
     */
    private View.OnClickListener mHookListener;

    public void setHookListener(View.OnClickListener listener) {
        mHookListener = listener;
    }

    @Override
    public void onStyleDark() {
        // The null checks let style calls arrive before initFindViews has cached the views.
        if (vTitle != null) {
            vTitle.setTextColor(getResources().getColor(R.color.c_3));
        }
        if (vSubTitle != null) {
            vSubTitle.setTextColor(getResources().getColor(R.color.c_4));
        }
    }

    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(getResources().getColor(R.color.c_0));
        }
        if (vSubTitle != null) {
            vSubTitle.setTextColor(getResources().getColor(R.color.c_6));
        }
    }

}
