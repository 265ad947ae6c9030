/*
 * Shared base for list screens that can switch into a multi-select edit mode for deleting entries.
 * Subclasses supply the wrapped entries, their adapters, a normal-mode click handler and the
 * delete action. The item click and long-click listeners read a MineEntityWrapper from the clicked
 * view's tag, then either toggle its selection or start and stop edit mode. Edit state lives in
 * mIsInEditMode, in each entry's edit and selected flags, and in mSelectCount, which setInEditMode
 * recounts and setSelectCount mirrors into the select-all bar and the delete menu. initFindViews
 * must run before the edit-mode methods, because they use the views it looks up.
 */
package com.pritenor.video.feature.mine.base;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.mine.ui.UIActionDeleteView;
import com.pritenor.video.feature.mine.unline.SettingsSwitcherUtils;
import com.pritenor.video.framework.unline.OnlineServerStatisticsUtils;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.ui.UIMenuBar;
import com.pritenor.video.ui.UIMenuItem;
import com.pritenor.video.ui.UISelectAllBar;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class MineBaseActivity extends CoreOnlineAppCompatActivity {
    protected TextView vTitle;
    protected LinearLayout vTitleContainer;
    protected TextView vEditButton;
    /**
     * Number of selected entries. Click toggles move it by one, while setInEditMode recounts it
     * from the selected flags.
     */
    protected int mSelectCount = 0;
    /**
     * A long press on an entry already in edit mode leaves edit mode. A long press on any other
     * entry enters edit mode with that entry preselected; for example, pressing one row of five
     * gives a count of 1.
     */
    protected View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object object = v.getTag();
            if (object instanceof MineEntityWrapper) {
                MineEntityWrapper entity = (MineEntityWrapper) object;
                if (entity.isInEditMode()) {
                    if (MineBaseActivity.this.isInEditMode()) {
                        MineBaseActivity.this.exitActionMode();
                    }
                } else {
                    MineBaseActivity.this.startActionMode(entity);
                    MineBaseActivity.this.setSelectCount(mSelectCount);
                }

            }
            return true;
        }
    };
    /**
     * In edit mode a click flips the entry's selection and moves the count by one before the
     * adapters and the bar are redrawn; for example, selecting a second row takes the count from 1
     * to 2. Outside edit mode the click goes to the subclass.
     */
    protected View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof MineEntityWrapper) {
                MineEntityWrapper entity = (MineEntityWrapper) object;
                if (entity.isInEditMode()) {
                    if (entity.isSelected()) {
                        entity.setSelected(false);
                        mSelectCount--;
                    } else {
                        entity.setSelected(true);
                        mSelectCount++;
                    }
                    MineBaseActivity.this.notifyDataSetChanged();
                    MineBaseActivity.this.setSelectCount(mSelectCount);
                } else {
                    MineBaseActivity.this.onItemClickInNormalMode(entity);
                }

            }
        }
    };
    private ImageButton titleTopBack;
    private LinearLayout titleBar;
    private UISelectAllBar mUISelectAllBar;
    private UIMenuBar mUIMenuBar;

    private UIActionDeleteView.Callback mDeleteCallback = new UIActionDeleteView.Callback() {
        @Override
        public void onActionDeleteClick() {
            MineBaseActivity.this.onDelete();
            exitActionMode();
        }

        @Override
        public void onActionSelectAll() {
            setInEditMode(getListEntity(), true, true, null);
        }

        @Override
        public void onActionUnSelectAll() {
            setInEditMode(getListEntity(), true, false, null);
        }

        @Override
        public int getAllCount() {
            List<MineEntityWrapper> entityWrappers = getListEntity();
            return null == entityWrappers ? 0 : entityWrappers.size();
        }
    };
    private UIMenuItem mMenuDelete;

    @Override
    protected void initBase() {

    }

    @Override
    public void initFindViews() {
        vEditButton = (TextView) findViewById(R.id.channel_edit_btn);
        vTitleContainer = (LinearLayout) findViewById(R.id.title_top);
        vTitle = (TextView) findViewById(R.id.title_top_name);
        titleBar = (LinearLayout) findViewById(R.id.title_bar);
        titleTopBack = (ImageButton) findViewById(R.id.title_top_back);
        // The dark title bar color is used only when the stored "isDark" preference equals "1".
        // The default "0" keeps the layout's own color.
        String dark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals(dark, "1")) {
            titleBar.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.dialog_dark_bg));
        }

        initEditorView();
    }

    private void initEditorView() {
        mUISelectAllBar = (UISelectAllBar) findViewById(R.id.ui_selectallbar);
        // The left button leaves edit mode. The right button switches between selecting all and
        // selecting none through mOnSelectAllOrAllNotClickListener.
        mUISelectAllBar.setLeftView(R.string.v_cancel, R.drawable.selector_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActionMode();

            }
        }).setRightView(R.string.v_selectall, R.drawable.selector_btn, mOnSelectAllOrAllNotClickListener);
        mUIMenuBar = (UIMenuBar) findViewById(R.id.ui_menubar);
        mMenuDelete = new UIMenuItem(mContext);

        // This is the single delete item in the bottom menu. setSelectCount enables it only while
        // at least one entry is selected.
        mUIMenuBar.addMenuItem(mMenuDelete.setViews(R.drawable.selector_menu_delete, R.drawable.selector_menu_bg_oval, R.string.v_menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionDeleteClick();
            }
        }));

    }


    @Override
    public void initViewsValue() {
        initActionMode();
    }

    @Override
    public void initViewsEvent() {
        vTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The edit button toggles edit mode. Entering from here passes no entry, so every entry
        // goes into edit mode with nothing selected and the count is 0.
        vEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEditMode()) {
                    exitActionMode();
                } else {
                    startActionMode((MineEntityWrapper) null);
                }
            }
        });
    }

    public void showEdit(boolean isShow) {
        if (null != vEditButton) {
            vEditButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the edit button exists in the layout and is currently visible, as set through
     * showEdit.
     */
    public boolean isEditModeEnable() {
        return null != findViewById(R.id.channel_edit_btn) && findViewById(R.id.channel_edit_btn).getVisibility() == View.VISIBLE;
    }

    private void initActionMode() {
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onUIRefresh(String action, int value, Object data) {

    }

    @Override
    public void runAction(String action, int value, Object data) {
    }

    /**
     * With no target, every entry gets the given edit and selected flags. With a target, every
     * entry is forced into edit mode but only the target's selection changes, so earlier
     * selections stay; two prior selections plus a newly selected target give a count of 3. A null
     * or empty list resets the count to 0 but leaves the bar and the adapters untouched.
     */
    protected void setInEditMode(List<MineEntityWrapper> mListEntity, boolean isEdit, boolean isSelected, MineEntityWrapper entityWrapper) {
        mSelectCount = 0;
        if (mListEntity != null && mListEntity.size() > 0) {
            if (entityWrapper == null) {
                if (mListEntity.size() > 0) {
                    for (MineEntityWrapper entity : mListEntity) {
                        entity.setInEditMode(isEdit);
                        entity.setSelected(isSelected);
                        if (entity.isSelected()) mSelectCount++;
                    }
                }
            } else {
                for (int i = 0; i < mListEntity.size(); i++) {
                    MineEntityWrapper entity = mListEntity.get(i);
                    entity.setInEditMode(true);
                    if (entity == entityWrapper) {
                        mListEntity.get(i).setSelected(isSelected);
                    }
                    if (entity.isSelected()) mSelectCount++;
                }
            }
            setSelectCount(mSelectCount);
            notifyDataSetChanged();
        }
    }

    private boolean mIsInEditMode = false;
    private CharSequence mEditLabel;

    protected boolean isInEditMode() {
        return mIsInEditMode;
    }

    /**
     * The button's label is saved only on the first entry, so a repeated call, such as a long
     * press while already editing, doesn't overwrite it with the cancel text. The bars animate in,
     * and the passed entry, if any, starts selected.
     */
    protected void startActionMode(MineEntityWrapper entity) {
        if (!mIsInEditMode) {
            mEditLabel = vEditButton.getText();
        }
        mIsInEditMode = true;
        AnimUtils.animatorTopIn(mUISelectAllBar, 0, 0, null, null);
        AnimUtils.animatorBottomIn(mUIMenuBar, 0, 0, null, null);
        vEditButton.setVisibility(View.GONE);
        vEditButton.setText(android.R.string.cancel);
        setInEditMode(getListEntity(), true, entity != null, entity);
    }

    /**
     * Restores the saved label, animates both bars out and clears the edit and selected flags on
     * all entries, which brings the count back to 0.
     */
    protected void exitActionMode() {
        mIsInEditMode = false;
        vEditButton.setVisibility(View.GONE);
        if (mEditLabel != null) {
            vEditButton.setText(mEditLabel);
        }
        AnimUtils.animatorTopOut(mUISelectAllBar, 0, 0, null, null);
        AnimUtils.animatorBottomOut(mUIMenuBar, 0, 0, null, null);

        setInEditMode(getListEntity(), false, false, null);
    }

    /**
     * Redraws every adapter the subclass returns, since the edit and selected flags live in the
     * shared wrappers shown by each list.
     */
    private void notifyDataSetChanged() {
        for (BaseAdapter adapter : getAdapterList()) {
            adapter.notifyDataSetChanged();
        }
    }

    abstract protected List<MineEntityWrapper> getListEntity();

    abstract protected BaseAdapter[] getAdapterList();

    abstract protected void onItemClickInNormalMode(MineEntityWrapper object);

    private boolean mSelectAll;
    /**
     * mSelectAll is flipped first. True means every entry is selected and the bar now offers
     * "select none"; false means the reverse. setSelectCount then sets the flag again from the
     * actual count.
     */
    private View.OnClickListener mOnSelectAllOrAllNotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSelectAll = !mSelectAll;
            if (mSelectAll) {
                setUIUnSelectAll();
                onActionSelectAll();
            } else {
                setUISelectAll();
                onActionUnSelectAll();
            }

        }
    };

    protected void setTitleText(String vGroupTitle) {
        vTitle.setText(vGroupTitle);
    }

    /**
     * Without a network connection, a play history entry whose video finished downloading is
     * played locally and nothing else happens. Otherwise, if the online service setting is off, a
     * dialog asks the user to turn it on. Only confirming calls handleEvent with true and switches
     * the setting on. When the setting is already on, handleEvent runs at once with false.
     */
    protected void performOnlineEvent(final String from, final Object object) {
        if (!NetworkUtils.isNetworkConnected(mContext) && object instanceof PlayHistoryEntry) {
            PlayHistoryEntry item = (PlayHistoryEntry) object;
            if (existOfflineVideo(item.getVid())) {
                playOfflineVideo(item);
                return;
            }
        }

        if (!Settings.isOnlineServerOn(this)) {
            CoreDialogUtils.showOnlineService(this, CoreDialogUtils.DialogOnlineService.OPEN_ONLINESERVICE, null, R.string.comfirm_open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleEvent(true, from, object);
                    SettingsSwitcherUtils.setOnlineServerOn(mContext, true);
                    CoreDialogUtils.dismiss(mContext);
                }
            });
        } else {
            handleEvent(false, from, object);
        }
    }

    /**
     * A video counts as available offline only when a download task exists for the id and its
     * status equals STATUS_SUCCESS.
     */
    protected boolean existOfflineVideo(String vid) {
        OfflineDBManager dbManager = OfflineDBManager.getInstance(mContext);
        OfflineEntity entity = dbManager.getTaskByVid(vid);
        return entity != null && entity.getDownloadStatus() == OfflineConstants.STATUS_SUCCESS;
    }

    protected void playOfflineVideo(PlayHistoryEntry item) {
        String url = CEntitys.createLinkPlayDownloadOffline(item.getEid(), item.getVid(), item.getCp(), item.getCategory());
        CUtils.getInstance().openLink(mContext, url, null, null, null, 0);
    }

    /**
     * The base version only records the switch statistic, and only when the user has just turned
     * the service on. Subclasses can override it to act on the object.
     */
    protected void handleEvent(boolean settingsOpt, final String from, Object object) {
        if (settingsOpt) {
            OnlineServerStatisticsUtils.switchStateInInnernal(from, true);
        }
    }

    /**
     * Back leaves edit mode first. Only a press outside edit mode closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isInEditMode()) {
            exitActionMode();
        } else {
            super.onBackPressed();
        }
    }

    public void onActionDeleteClick() {
        onDelete();
        exitActionMode();
    }

    abstract protected void onDelete();

    /**
     * The label uses the plural resource with mSelectCount, while the button states follow the
     * argument. A value above 0 enables delete, and a value equal to getAllCount offers "select
     * none", as with 4 of 4. A value of 0 disables delete and offers "select all".
     */
    public void setSelectCount(int selectCount) {
        Resources res = mContext.getResources();
        String middle = res.getQuantityString(R.plurals.favor_short_selected_counts, mSelectCount, mSelectCount);
        mUISelectAllBar.setMiddleView(middle);
        if (selectCount > 0) {
            mMenuDelete.setEnabled(true);
            if (selectCount == getAllCount()) {
                setUIUnSelectAll();
            } else {
                setUISelectAll();
            }

        } else {
            mMenuDelete.setEnabled(false);
            setUISelectAll();
        }
    }

    /**
     * With mSelectAll false, the next right-button press selects everything.
     */
    public void setUISelectAll() {
        mSelectAll = false;
        mUISelectAllBar.setRightView(R.string.v_select_all);

    }

    public void setUIUnSelectAll() {
        mSelectAll = true;
        mUISelectAllBar.setRightView(R.string.v_select_none);
    }

    public void onActionSelectAll() {
        setInEditMode(getListEntity(), true, true, null);
    }

    public void onActionUnSelectAll() {
        setInEditMode(getListEntity(), true, false, null);

    }

    /**
     * A null list counts as 0 entries.
     */
    public int getAllCount() {
        List<MineEntityWrapper> entityWrappers = getListEntity();
        return null == entityWrappers ? 0 : entityWrappers.size();
    }
}
