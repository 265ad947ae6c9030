/*
 * A row in a list menu that shows a MenuEntity's icon, HTML title and a check box, and marks the
 * entity as chosen when the row is tapped. setChoiceViews binds the entity through setViews and
 * installs the row click handler. onUIRefresh lets a caller later uncheck the box once the bound
 * entity is no longer chosen or checked. The bound entity is shared by the click handler and the
 * refresh path, so it must be bound before either runs.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UIListMenuItem extends UIBase {

    /**
     * Refresh action that re-reads the entity's choice flag.
     */
    public static final String ACTION_CHOICE = "ACTION_CHOICE";
    /**
     * Refresh action that re-reads the entity's checked flag.
     */
    public static final String ACTION_CHECKED = "ACTION_CHECKED";

    private LinearLayout vClick;
    private CheckBox vCheck;
    private ImageView vIcon;
    private TextView vTitle;

    /**
     * Entity bound by the last successful setViews call; it stays null until then.
     */
    private MenuEntity mEntity;

    public UIListMenuItem(Context context) {
        super(context);
    }

    public UIListMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIListMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_listmenu_item);

        vClick = (LinearLayout) findViewById(R.id.v_click);
        vCheck = (CheckBox) findViewById(R.id.v_check);
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
    }

    @Override
    public void onUIRefresh(String action, int value, Object object) {
        // Both branches can only clear the box: they act only when the flag is false, so a flag
        // that became true is never shown here.
        if (ACTION_CHOICE.equals(action)) {
            if (EntityUtils.isNotNull(mEntity) && !mEntity.isChoice()) {
                vCheck.setChecked(mEntity.isChoice());
            }

        } else if (ACTION_CHECKED.equals(action)) {
            if (EntityUtils.isNotNull(mEntity) && !mEntity.isChecked()) {
                vCheck.setChecked(mEntity.isChecked());
            }
        }
    }

    /**
     * Does nothing when entity is null, so the row keeps its earlier binding. The row view carries
     * the entity as its tag, so a listener handed vClick can read which entry was picked.
     */
    public void setChoiceViews(MenuEntity entity, final View.OnClickListener clickListener) {
        if (!setViews(entity)) {
            return;
        }

        vClick.setTag(mEntity);
        if (mEntity.isShowCheckBox()) {
            vCheck.setVisibility(VISIBLE);
        } else {
            vCheck.setVisibility(GONE);
        }
        // The box is not clickable, so only the row click below changes its state, keeping it in
        // step with the entity.
        vCheck.setClickable(false);
        vCheck.setChecked(mEntity.isChoice());

        vClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an entry that is already chosen does nothing and does not reach
                // clickListener; only the first tap sets the choice and notifies.
                if (!mEntity.isChoice()) {
                    mEntity.setChoice(true);
                    vCheck.setChecked(mEntity.isChoice());

                    if (null != clickListener) {
                        clickListener.onClick(vClick);
                    }
                }
            }
        });
    }

    /**
     * Returns false only for a null entity; otherwise it stores the entity and fills the icon and
     * title. A resource id of 0 or less counts as absent.
     */
    private boolean setViews(MenuEntity entity) {
        if (entity == null) {
            return false;
        }

        this.mEntity = entity;
        if (mEntity.getIconRes() > 0) {
            vIcon.setVisibility(VISIBLE);
            vIcon.setImageResource(mEntity.getIconRes());
        } else {
            vIcon.setVisibility(GONE);
            // Also releases the image held by the hidden icon view.
            AppUtils.onDestoryViewWithImage(vIcon);
        }
        if (mEntity.getTitleRes() > 0) {
            vTitle.setVisibility(VISIBLE);
            // The title string resource is parsed as HTML, so markup in it is rendered.
            vTitle.setText(Html.fromHtml(vTitle.getContext().getString(mEntity.getTitleRes())));
        } else {
            vTitle.setVisibility(GONE);
            vTitle.setText("");
        }
        // The dark colour applies only when the shared preference "isDark" is exactly "1"; a
        // missing value defaults to "0". Otherwise the title's text colour is left untouched.
        boolean isDark = StringUtils.equals(VideoPlusCommonSpUtils.getInstance()
                .getSharedPreference("isDark", "0"), "1");
        if (isDark) {
            vTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
        }
        return true;
    }

}
