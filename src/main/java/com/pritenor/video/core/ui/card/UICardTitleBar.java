/*
 * Binds a feed title row: the row's base label becomes the title, and the row's style sets the
 * title and "more" text colors. When the row has list entries, the row's index is advanced and the
 * entity it then shows fills the arrow image. That entity also fills the "more" text when its type
 * is "text_more_link". Both the arrow and the "more" text first notify an optional hook set
 * through setVipClickListener, then open that entity's target. The nested MyTextView is a TextView
 * that measures and draws its laid-out lines itself, using the text's glyph bounds for line
 * height.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 标题行
 */

public class UICardTitleBar extends UICoreRecyclerBase {

    private TextView vTitle;
    private ImageView vArrow;

    /**
     * Fallback colors that setStyle uses when a style gives no title or subtitle color.
     */
    private int mDefaultColor;
    private int mMoreColor;
    private TextView mMoreText;

    private TinyCardEntity mEntity;

    public UICardTitleBar(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_titlebar, viewType);
    }

    @Override
    public void initFindViews() {
        vTitle = findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_DEMIBOLD);
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        vArrow = findViewById(R.id.v_arrow);
        mMoreText = findViewById(R.id.more_txt);
        FontUtils.setTypeface(mMoreText, FontUtils.MIPRO_REGULAR);
        mDefaultColor = Color.parseColor("#676F78");
        // "#80000000" is black with alpha 0x80 (128 of 255), so about half transparent.
        mMoreColor = Color.parseColor("#80000000");
        // Applying getStyle() here sets colors before the first bind; a null style returns early
        // and leaves the layout's colors.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) object;
            setDefaultMargin(0, 0);
            super.onUIRefresh(key, position, object);
            // A null row style keeps the colors from the previous call.
            setStyle(rowEntity.getStyleEntity());

            //默认标题
            String defaultTitle = rowEntity.getBaseLabel();
            vTitle.setText(TxtUtils.isEmpty(defaultTitle, ""));

            if (EntityUtils.isNotEmpty(rowEntity.getList())) {
                vArrow.setVisibility(View.VISIBLE);
                // The row object itself is changed by nextIndex on every bind, before
                // getShowEntity picks the entity that the arrow, the "more" text and both click
                // handlers use.
                rowEntity.nextIndex();
                mEntity = rowEntity.getShowEntity();
                ImgUtils.load(vArrow, mEntity.getImageUrl(), mEntity.isGif());
                vArrow.setOnClickListener(eClick);
                // Only the "text_more_link" type shows the "more" text; any other type hides it.
                if ("text_more_link".equals(mEntity.getType())) {
                    mMoreText.setText(mEntity.getTitle());
                    mMoreText.setVisibility(View.VISIBLE);
                    mMoreText.setOnClickListener(moreClick);
                }else {
                    mMoreText.setVisibility(View.GONE);
                }
            } else {
                // With no entries, the arrow and "more" text are hidden and their listeners
                // removed, but mEntity keeps any value from an earlier bind.
                vArrow.setVisibility(View.GONE);
                vArrow.setOnClickListener(null);
                mMoreText.setVisibility(View.GONE);
                mMoreText.setOnClickListener(null);
            }
        }
    }


    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hook runs before the null check, so it fires even when there is no entity to
            // open.
            if (mNewVipCenterHookClickListener != null) {
                mNewVipCenterHookClickListener.onArrowClick();
            }
            if (EntityUtils.isNotNull(mEntity)) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), null, null, null, 0);
            }
        }
    };

    private View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNewVipCenterHookClickListener != null) {
                mNewVipCenterHookClickListener.onArrowClick();
            }

            if (EntityUtils.isNotNull(mEntity)) {
                // Only the "more" text sends this business event before opening the link; the
                // arrow opens it without tracking.
                Map<String, Object> params = new HashMap<>();
                params.put("type", "feed_tvlist_more");
                TrackerUtils.trackBusiness(params);

                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), null, null, null, 0);
            }
        }
    };

    /**
     * 设置style
     *
     * @param styleEntity style
     */
    private void setStyle(BaseStyleEntity styleEntity) {
        // An empty color string falls back to the defaults. A malformed string throws inside the
        // try, and the exception is caught and printed, so the title color may already have
        // changed while the subtitle color keeps its old value.
        if (styleEntity == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(styleEntity.getTitleColor())) {
                vTitle.setTextColor(Color.parseColor(styleEntity.getTitleColor()));
            } else {
                vTitle.setTextColor(mDefaultColor);
            }
            if (!TextUtils.isEmpty(styleEntity.getSubTitleColor())) {
                mMoreText.setTextColor(Color.parseColor(styleEntity.getSubTitleColor()));
            } else {
                mMoreText.setTextColor(mMoreColor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height is the glyph-bounds height of the whole text times the line count, plus spacing
     * between lines; onDraw then places each line's baseline at that pitch.
     */
    public static class MyTextView extends AppCompatTextView {
        private TextPaint textPaint;
        private String[] lineContents;
        private Rect rect;
        private float line_space_height = 0;//获取行间距
        private float line_space_height_mult = 1f;

        public MyTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            // getPaint returns the TextView's own paint, so the size and color set on it in
            // onMeasure are what onDraw draws with.
            textPaint = getPaint();
            rect = new Rect();
            // Spacing is read once at construction; later setLineSpacing calls do not change these
            // fields.
            line_space_height = getLineSpacingExtra();
            line_space_height_mult = getLineSpacingMultiplier();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Layout layout = getLayout();
            //判断是否成功获取了layout
            if (null != layout) {
                //textView的setMeasuredDimension(int measuredWidth, int measuredHeight)获取高度的参数
                int viewHeight = 0;
                String contents = TextUtils.isEmpty(getText()) ? "" : getText().toString();
                int length = contents.length();
                textPaint.setTextSize(getTextSize());//使用TextView本身的TextSize
                textPaint.setColor(getCurrentTextColor());//同理获取的是TextView的textColor
                // The whole text is measured as one run; rect.top is negative above the baseline,
                // so the line height is rect.bottom minus rect.top.
                textPaint.getTextBounds(contents, 0, length, rect);
                //将文本进行分行
                getTextContentData(layout);
                /**
                 * getTextBounds(contents, 0, length, rect)后，
                 * rect代表文本的边界矩形，高度即 -rect.top + rect.bottom
                 * */
                int lineCount = lineContents.length;
                float lineSpacing = line_space_height * line_space_height_mult;
                // Example: rect.top -30 and rect.bottom 8 give a line height of 38; with 3 lines,
                // extra spacing 4 and multiplier 1, the height is 38*3 + 4*2 = 122.
                viewHeight = (int) Math.ceil((-rect.top + rect.bottom) * lineCount
                        + lineSpacing * Math.max(lineCount - 1, 0));
                //设置TextView的宽和高
                setMeasuredDimension(getMeasuredWidth(), viewHeight);
            }
        }

        /***
         * 将文本内容进行分行
         * @param layout
         */
        private void getTextContentData(Layout layout) {
            //获得TextView文本的行数
            lineContents = new String[layout.getLineCount()];
            // Each entry is the text between the layout's start and end offsets for that line, so
            // it can include a trailing space or newline.
            for (int i = 0; i < layout.getLineCount(); i++) {
                //getlineStart()和getlineEnd()是一对，分别返回每一行的行首字符和行未字符的索引值
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                //每一行的文本内容
                lineContents[i] = getText().subSequence(lineStart, lineEnd).toString();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // This relies on onMeasure having run with a non-null layout; otherwise lineContents
            // is still null and the loop throws.
            float textHeight = -rect.top + rect.bottom;
            float line_spacing = line_space_height * line_space_height_mult;
            for (int i = 0; i < lineContents.length; i++) {
                canvas.drawText(lineContents[i], 0, (textHeight + line_spacing) * i - rect.top, getPaint());
            }
        }
    }

    /**
     * Optional and null by default; both click listeners call it when it is set.
     */
    private IUICardArrowClickListener mNewVipCenterHookClickListener;

    public interface IUICardArrowClickListener {

        void onArrowClick();
    }

    public void setVipClickListener(IUICardArrowClickListener mNewVipCenterHookClickListener) {
        this.mNewVipCenterHookClickListener = mNewVipCenterHookClickListener;
    }
}
