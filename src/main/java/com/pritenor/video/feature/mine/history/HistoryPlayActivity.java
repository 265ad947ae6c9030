/*
 * Runs the play-history screen: it hosts HistoryPlayFragment and keeps two edit bars in step with
 * the shared HistoryPlayEditor singleton, which holds the check count, the shown total and the
 * edit-mode flag. Taps on the title bar's edit icon, the cancel, select-all and delete bars, and
 * the back key become action strings sent to the fragment's runAction. The fragment answers
 * through onUIRefresh, and that is what slides the bars in or out and updates their title,
 * select-all icon and enabled state. mFragment is assigned in initViewsValue, and every handler
 * that calls it expects it to be set by then.
 */
package com.pritenor.video.feature.mine.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.feature.mine.history.utils.HistoryPlayConstants;
import com.pritenor.video.feature.mine.history.utils.HistoryPlayEditor;
import com.pritenor.video.feature.mine.history.widget.UIEditBottomBar;
import com.pritenor.video.feature.mine.history.widget.UIEditTopBar;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

/**
 * Play history screen (link History): hosts HistoryPlayFragment and its edit bars. The fragment
 * reports edit-mode changes through onUIRefresh; the bars send their taps back to it.
 */
public class HistoryPlayActivity extends CoreOnlineAppCompatActivity {
    private UITitleSwitcherBar vUITitleBar;
    private UIEditTopBar vEditTopBar;
    private UIEditBottomBar vEditBottomBar;
    private HistoryPlayFragment mFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, HistoryPlayActivity.class);
    }

    /**
     * pageFrom "2" marks an entry from the Mine page (HistoryStatics.FROM_PAGE_PERSONAL).
     */
    public static Intent createIntent(Context context, String pageFrom) {
        Intent intent = createIntent(context);
        // The link extra is the History link host with the page source appended, so a pageFrom of
        // "2" makes the extra end in "&page_from=2".
        intent.putExtra("link", CEntitys.createLinkHost("History", "op-mine") + "&page_from=" + pageFrom);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
    }

    @Override
    public void initFindViews() {
        vUITitleBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        vEditTopBar = (UIEditTopBar) findViewById(R.id.ui_selectallbar);
        vEditBottomBar = (UIEditBottomBar) findViewById(R.id.v_edit_bottombar);
    }

    @Override
    public void initViewsValue() {
        vUITitleBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).setTitle(R.string.v_play_history, null);
        vUITitleBar.setImgRight(R.drawable.ic_history_edit, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is only requested here; the bars appear when the fragment calls back
                // with KEY_EDIT_MODE_OPEN.
                mFragment.runAction("KEY_EDIT_MODE_OPEN", 0, null);
            }
        });
        // Only the first call creates and attaches the fragment. replace leaves this one instance
        // as the container's only fragment.
        if (mFragment == null) {
            mFragment = new HistoryPlayFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.v_fragment_layout, mFragment).commit();
        }
    }

    @Override
    public void initViewsEvent() {
        vEditTopBar.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.runAction("KEY_EDIT_MODE_EXIT", 0, null);
            }
        });
        vEditTopBar.setChoseAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // what is 1 to select everything and 0 to clear it. For example, with 3 of 3 rows
                // checked, isAllChecked is true and 0 is sent.
                mFragment.runAction("KEY_EDIT_EVENT_CHOSE_ALL", isAllChecked() ? 0 : 1, null);
            }
        });
        vEditBottomBar.setEventListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, the tap only shows a toast and the fragment never gets a
                // delete request.
                if (HistoryPlayEditor.getInstance().getCheckCount() == 0) {
                    ToastUtils.getInstance().showToast(R.string.history_check_nothing);
                    return;
                }
                mFragment.runAction("KEY_EDIT_EVENT_DELETE", 0, null);
            }
        });
    }

    private boolean isAllChecked() {
        HistoryPlayEditor editor = HistoryPlayEditor.getInstance();
        // The count > 0 term stops an empty list (0 of 0) from counting as all checked. The >=
        // test also counts a check count above the shown total as all checked.
        return editor.getCheckCount() > 0 && editor.getCheckCount() >= editor.getTotalShowAmount();
    }

    @Override
    public void onUIRefresh(String action, int what, Object obj) {
        if ("KEY_EDIT_MODE_OPEN".equals(action)) {
            AnimUtils.animatorTopIn(vEditTopBar, 0, 0, null, null);
            AnimUtils.animatorBottomIn(vEditBottomBar, 0, 0, null, null);
            // The bars are refreshed on open so their title and icon match whatever the editor
            // already holds.
            refreshEditBars();
        } else if ("KEY_EDIT_MODE_EXIT".equals(action)) {
            // Exit only hides the bars; their content is refreshed again on the next open.
            AnimUtils.animatorTopOut(vEditTopBar, 0, 0, null, null);
            AnimUtils.animatorBottomOut(vEditBottomBar, 0, 0, null, null);
        } else if ("KEY_EDIT_MODE_CHECKED_CHANGE".equals(action)) {
            refreshEditBars();
        }
    }

    private void refreshEditBars() {
        int count = HistoryPlayEditor.getInstance().getCheckCount();
        // With 0 checked, the title falls back to the page title; with 3 checked, it is the plural
        // string formatted with 3.
        vEditTopBar.setTitleText(count == 0 ? getString(R.string.v_play_history)
                : getResources().getQuantityString(R.plurals.favor_short_selected_counts, count, count));
        vEditTopBar.setImageResource(isAllChecked() ? R.drawable.ic_plus_chose_all_selected
                : R.drawable.ic_plus_chose_all_unselected);
        // The delete bar is disabled at zero checks, matching the toast guard in its click
        // handler.
        vEditBottomBar.setEnabled(count > 0);
    }

    /**
     * Nothing is handled here; this screen acts only on the fragment's callbacks through
     * onUIRefresh.
     */
    @Override
    public void runAction(String action, int what, Object data) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from a play started with REQUEST_CODE_PLAY, the fragment refreshes its
        // rows whatever the result code is. The null check covers a result that arrives before the
        // fragment exists.
        if (requestCode == HistoryPlayConstants.REQUEST_CODE_PLAY && mFragment != null) {
            mFragment.updateViewAfterPlay();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode; a second back then closes the screen.
        if (HistoryPlayEditor.getInstance().isInEditMode()) {
            mFragment.runAction("KEY_EDIT_MODE_EXIT", 0, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return "播放历史页V3";
    }
}
