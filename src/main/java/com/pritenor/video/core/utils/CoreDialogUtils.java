/*
 * Builds and shows the app's dialogs. Each static method creates a content view, fills it from its
 * arguments and listeners, and wraps it in a Dialog through one of the inherited init helpers:
 * initDialog, initMiddleDialog, initBottomDialog or initDialogNoAnim. It then hands that Dialog to
 * showDialog along with one of the string keys declared at the top of the class. Listeners are
 * always attached before showDialog runs. The two negative-feedback dialogs also hook cancel and
 * show events so they can notify their callback and report exposure. Three methods return the
 * content view or the Dialog, so the caller can keep working with it after it is shown.
 */
package com.pritenor.video.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritenor.video.common.entity.XiGuaFeedBackEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.ui.dialogv11.UIDialogButton;
import com.pritenor.video.common.ui.dialogv11.UIDialogButtonItem;
import com.pritenor.video.common.ui.dialogv11.UIDialogCheck;
import com.pritenor.video.common.ui.dialogv11.UIDialogContent;
import com.pritenor.video.common.ui.dialogv11.UIDialogTitle;
import com.pritenor.video.common.ui.dialogv11.UIDialogV11;
import com.pritenor.video.common.ui.dialogv11.UIDialogV12;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.core.feature.feedback.NegativeFeedbackEntity;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.subscribe.ui.UIUnsubscribeDialog;
import com.pritenor.video.core.ui.UIEditDialog;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.ui.UIFeedbackNegativeDialog;
import com.pritenor.video.core.ui.UIFeedbackNegativeWaterMelonDialog;
import com.pritenor.video.core.ui.UIIconMenuDialog;
import com.pritenor.video.core.ui.UIListMenuDialog;
import com.pritenor.video.core.ui.UIMessageCenterOperateCommentItemDialog;
import com.pritenor.video.core.ui.UIMessageCenterOperatePraiseItemDialog;
import com.pritenor.video.core.ui.UIMoreDialog;
import com.pritenor.video.core.ui.UINegativeFeedbackDialog;
import com.pritenor.video.core.ui.UIOkCancelDialog;
import com.pritenor.video.core.ui.UIRemindUseMobileNetForOfflineDialog;
import com.pritenor.video.core.ui.card.UIImeiDIYCard;
import com.pritenor.video.framework.utils.DialogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

/**
 * Extends DialogUtils so that initDialog, showDialog and dismiss can be called unqualified from
 * these static methods.
 */
public class CoreDialogUtils extends DialogUtils {
    /**
     * Each key is passed as the third argument to showDialog. The same key can be passed by more
     * than one method, as with KEY_SHOWOKCANCEL in showOkCancel and showUserAgree.
     */
    public static final String KEY_SHOWICONMENUS = "showIconMenus";
    public static final String KEY_SHOWLISTMENUS = "showListMenus";
    public static final String KEY_SHOWEDITOKCANCEL = "showEditOkCancel";
    public static final String KEY_SHOWNEGATIVEFEEDBACK = "showNegativeFeedback";
    public static final String KEY_SHOWOFFINEOPTIONVIDEO = "showOfflineOptionVideo";
    public static final String KEY_SHOWOFFINEVIDEO = "showOfflineVideo";
    public static final String KEY_SHOWREMINDUSEMOBILENETFOROFFLINE = "showRemindUseMobileNetForOffline";
    public static final String KEY_H5_MORE = "h5More";
    public static final String KEY_SHOWOKCANCELCHECK = "showOkCancelCheck";
    public static final String KEY_SHOWCLAUSEDIALOG = "showClauseDialog";
    public static final String KEY_SHOWONLINESERVICE = "showOnlineService";
    public static final String KEY_SHOW_OPERATE_MESSAGE_CENTER_COMMENT_ITEM = "showOperateMessageCenterCommentItem";
    public static final String KEY_SHOW_NEGATIVE_FEED_BACK = "shownegativefeedback";
    public static final String KEY_SHOW_ENGINE_MODE_CARD = "showEngineModeCard";
    public static final String KEY_SHOW_CHANNEL_PAGE_DIALOG = "showChannelPageDialog";
    public static final String KEY_SHOW_UNSUBSCRIB_DIALOG = "showUnsubscribDialog";
    public static final String KEY_SHOW_COMPLETET_GROWTH_TASK = "showCompleteGrowthTask";
    public static final String KEY_SHOW_ENGINE_IMEI_DIALOG = "showEngineImeiDialog";
    public static final String KEY_SHOWOKCANCELIMAGE = "showOkCancelImage";
    public static final String KEY_SHOWOKCANCEL = "showOkCancel";
    public static final String KEY_SHOWEPISODELIST = "showEpisodeList";
    public static final String KEY_SHOWEPISODEGRID = "showEpisodeGrid";


    /**
     * Shows an episode-choice grid and returns the UIGridChoice so the caller can update it later.
     * The showMultiple flag goes to the grid's own view setup. initDialog always receives true
     * here, together with the caller's dismiss listener.
     */
    public static UIGridChoice showOfflineVideo(final Context context, final String title, final String subtitle, final MediaData.Media video, boolean showMultiple, final int offsetMargin, final View.OnClickListener onClickListener, final View.OnClickListener onClickListenerVideo, DialogInterface.OnDismissListener onDismissListener) {
        final UIGridChoice gridChoice = new UIGridChoice(context);
        // A negative or zero offset is clamped to 0. For example, -20 gives a top padding of 0,
        // while 48 gives 48.
        gridChoice.setPadding(0, offsetMargin > 0 ? offsetMargin : 0, 0, 0);
        // The null check guards the field reads. The category comparison ignores case, so
        // "Variety" also matches. Either a variety category or videoType 1 collapses the grid to a
        // single column.
        if (EntityUtils.isNotNull(video) && ("variety".equalsIgnoreCase(video.category) || 1 == video.videoType)) {
            gridChoice.setSpanCount(1);
        }
        // The last listener closes the dialog through DialogUtils.dismiss(context), keyed by the
        // context rather than the Dialog instance.
        gridChoice.setChoiceMultipleViews(title, subtitle, video, showMultiple, onClickListener, onClickListenerVideo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(context);
            }
        });
        Dialog dialog = initDialog(context, gridChoice, true, onDismissListener);
        showDialog(context, dialog, KEY_SHOWOFFINEVIDEO);
        return gridChoice;
    }


    /**
     * A null or empty title or info is skipped, so the dialog can consist of the button row alone.
     * The remaining parts are stacked in the order they are added.
     */
    public static void showOkCancel(final Context context, String title, String info, int okResId, int cancelResId, View.OnClickListener okOnClickListener, View.OnClickListener cancelOnClickListener, boolean showMultiple) {
        final UIDialogV11 dialogUI = new UIDialogV11(context);
        if (!TxtUtils.isEmpty(title)) {
            dialogUI.addLayoutUI(new UIDialogTitle(context).setTitle(0, title));
        }
        if (!TxtUtils.isEmpty(info)) {
            dialogUI.addLayoutUI(new UIDialogContent(context).setMultipleContent(0, info));
        }
        UIDialogButtonItem okBtn = new UIDialogButtonItem(context).setButton(okResId, null).setClickListener(okOnClickListener);
        // The ok item comes first in setSingleLineButton and cancel second. Only cancel gets a
        // colour override, dialog_miui_ok_color. Neither listener is wrapped with a dismiss call
        // here.
        dialogUI.addLayoutUI(new UIDialogButton(context).setSingleLineButton(okBtn, new UIDialogButtonItem(context).setButton(cancelResId, null).setButtonColor(0, R.color.dialog_miui_ok_color).setClickListener(cancelOnClickListener)));
        Dialog dialog = initDialog(context, dialogUI, showMultiple);
        showDialog(context, dialog, KEY_SHOWOKCANCEL);
    }

    /**
     * Every text comes from a resource id. The top button runs okOnClickListener and the bottom
     * button runs cancelOnClickListener. The dialog is built with initMiddleDialog and shown under
     * KEY_SHOWOKCANCEL.
     */
    public static void showUserAgree(final Context context, int contentTitle, int content, int content2, int ok, View.OnClickListener okOnClickListener, View.OnClickListener cancelOnClickListener, boolean showMultiple) {
        final UIDialogV12 dialogUI = new UIDialogV12(context);
        dialogUI.setTitle(contentTitle);
        dialogUI.setContent(content, content2);
        dialogUI.setTip(ok);
        dialogUI.setTopButtonClick(okOnClickListener);
        dialogUI.setBottomButtonClick(cancelOnClickListener);
        Dialog dialog = initMiddleDialog(context, dialogUI, showMultiple);
        showDialog(context, dialog, KEY_SHOWOKCANCEL);
    }

    /**
     * Stacks four parts in a fixed order: title, content, a check row whose initial state comes
     * from isChecked, then the buttons. The ok button takes a plain OnClickListener. The cancel
     * button takes an IOnClickWithCheck listener and uses the same colour override as in
     * showOkCancel.
     */
    public static void showClauseDialog(final Context context, int titleResId, int infoResId, String checkInfo, boolean isChecked, int ok, int cancel, View.OnClickListener okOnClickListener, UIDialogButtonItem.IOnClickWithCheck cancelOnClickListener, boolean showMultiple) {
        final UIDialogV11 dialogUI = new UIDialogV11(context);
        dialogUI.addLayoutUI(new UIDialogTitle(context).setTitle(titleResId, null)).addLayoutUI(new UIDialogContent(context).setMultipleContent(infoResId, null)).addLayoutUI(new UIDialogCheck(context).setCheck(0, 0, checkInfo, isChecked)).addLayoutUI(new UIDialogButton(context).setSingleLineButton(new UIDialogButtonItem(context).setButton(ok, null).setClickListener(okOnClickListener), new UIDialogButtonItem(context).setButton(cancel, null).setButtonColor(0, R.color.dialog_miui_ok_color).setClickListener(cancelOnClickListener)));
        Dialog dialog = initDialog(context, dialogUI, showMultiple);
        showDialog(context, dialog, KEY_SHOWCLAUSEDIALOG);
    }

    /**
     * Selects which pair of title and info strings showOnlineService uses.
     */
    public enum DialogOnlineService {
        CLOSE_ONLINESERVICE, OPEN_ONLINESERVICE
    }

    /**
     * Only CLOSE_ONLINESERVICE picks the close strings; any other value, including null, falls
     * through to the open strings. The dialog is created with false as its flag, docked to the
     * bottom at full width, and returned to the caller.
     */
    public static Dialog showOnlineService(final Context context, DialogOnlineService dialogOnlineService, View.OnClickListener okOnClickListener, int ok, View.OnClickListener cancelOnClickListener) {
        final UIOkCancelDialog dialogUI = new UIOkCancelDialog(context);
        int titleResId;
        int infoResId;
        if (DialogOnlineService.CLOSE_ONLINESERVICE == dialogOnlineService) {
            titleResId = R.string.v_onlineservice_close_title;
            infoResId = R.string.v_onlineservice_close_info;
        } else {
            titleResId = R.string.v_onlineservice_open_title;
            infoResId = R.string.v_onlineservice_open_info;
        }

        // When the caller gives no ok listener, one that dismisses by context is substituted. This
        // ensures the ok button always does something.
        if (okOnClickListener == null) {
            dialogUI.setViews(titleResId, infoResId, R.string.v_cancel, ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismiss(context);
                }
            }, cancelOnClickListener);
        } else {
            dialogUI.setViews(titleResId, infoResId, R.string.v_cancel, ok, okOnClickListener, cancelOnClickListener);
        }
        Dialog dialog = initDialog(context, dialogUI, false);
        // The window gravity and the attribute width are changed after initDialog has created the
        // Dialog and before showDialog displays it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        showDialog(context, dialog, KEY_SHOWONLINESERVICE);
        return dialog;
    }


    /**
     * Every menu item shares the single onClickListener, so the listener has to tell items apart
     * from the clicked View.
     */
    public static void showIconMenus(Context context, List<MenuEntity> items, View.OnClickListener onClickListener, boolean showMultiple) {
        UIIconMenuDialog iconMenuv = new UIIconMenuDialog(context);
        iconMenuv.setViews(items, onClickListener);
        Dialog dialog = initDialog(context, iconMenuv, showMultiple);
        showDialog(context, dialog, KEY_SHOWICONMENUS);
    }

    /**
     * Same flow as showIconMenus, but with a titled single-choice list.
     */
    public static void showListMenus(Context context, String title, List<MenuEntity> items, View.OnClickListener onClickListener, boolean showMultiple) {
        UIListMenuDialog listMenuv = new UIListMenuDialog(context);
        listMenuv.setChoiceSingleViews(title, items, onClickListener);
        Dialog dialog = initDialog(context, listMenuv, showMultiple);
        showDialog(context, dialog, KEY_SHOWLISTMENUS);
    }

    /**
     * Built as a bottom dialog. setEditDialog is applied to it before showing. The UIEditDialog is
     * returned so the caller can reach its contents later. The two 0 arguments accompany
     * placeholder and oriination in setViews.
     */
    public static UIEditDialog showEditOkCancel(Context context, String placeholder, String oriination, View.OnClickListener okOnClickListener, View.OnClickListener cancelOnClickListener, boolean showMultiple) {
        UIEditDialog editDialog = new UIEditDialog(context);
        editDialog.setViews(0, placeholder, 0, oriination, okOnClickListener, cancelOnClickListener);
        Dialog dialog = initBottomDialog(context, editDialog, showMultiple);
        setEditDialog(dialog);
        showDialog(context, dialog, KEY_SHOWEDITOKCANCEL);
        return editDialog;
    }

    /**
     * Takes the NegativeFeedbackEntity from the feature.feedback package. This differs from the
     * negativefeedback-package type used by showNegativeFeedbackDialog.
     */
    public static void showNegativeFeedback(Context context, NegativeFeedbackEntity entity, UINegativeFeedbackDialog.OnEventListener eventListener) {
        UINegativeFeedbackDialog dialog = new UINegativeFeedbackDialog(context);
        dialog.setNegativeFeedBackEntity(entity);
        dialog.setEventListener(eventListener);
        Dialog d = initDialog(context, dialog, true);
        showDialog(context, d, KEY_SHOWNEGATIVEFEEDBACK);
    }

    public static void showRemindUseMobileNetForOffline(Context context, UIRemindUseMobileNetForOfflineDialog.OnEventListener eventListener) {
        UIRemindUseMobileNetForOfflineDialog dialog = new UIRemindUseMobileNetForOfflineDialog(context);
        dialog.setEventListener(eventListener);
        Dialog d = initDialog(context, dialog, true);
        showDialog(context, d, KEY_SHOWREMINDUSEMOBILENETFOROFFLINE);
    }

    /**
     * Passes the visibility value, the WebView and both URLs to UIMoreDialog in a single
     * setOperation call, then attaches the caller's click listener.
     */
    public static void showH5MoreOperation(Context context, int menuIconsVisibility, WebView webView, String htmlUrl, String nativeUrl, View.OnClickListener listener) {
        UIMoreDialog moreDialog = new UIMoreDialog(context);
        moreDialog.setOperation(menuIconsVisibility, webView, htmlUrl, nativeUrl);
        moreDialog.setEventClickListener(listener);
        Dialog d = initDialog(context, moreDialog, true);
        showDialog(context, d, KEY_H5_MORE);
    }


    /**
     * The video name, listener and target comment are all set before initDialog wraps the view.
     */
    public static void showOperateMessageCenterCommentItemDialog(Context context, String videoName, Comment comment, UIMessageCenterOperateCommentItemDialog.OnEventListener eventListener) {
        UIMessageCenterOperateCommentItemDialog uiMessageCenterOperateCommentItemDialog = new UIMessageCenterOperateCommentItemDialog(context);
        uiMessageCenterOperateCommentItemDialog.setVideoName(videoName);
        uiMessageCenterOperateCommentItemDialog.setEventListener(eventListener);
        uiMessageCenterOperateCommentItemDialog.setTargetComment(comment);
        Dialog d = initDialog(context, uiMessageCenterOperateCommentItemDialog, true);
        showDialog(context, d, KEY_SHOW_OPERATE_MESSAGE_CENTER_COMMENT_ITEM);
    }

    /**
     * Same wiring as the comment-item dialog, but without a comment. It is shown under
     * KEY_SHOW_OPERATE_MESSAGE_CENTER_COMMENT_ITEM.
     */
    public static void showOperateMessageCenterPraiseItemDialog(Context context, String videoName, UIMessageCenterOperatePraiseItemDialog.OnEventListener eventListener) {
        UIMessageCenterOperatePraiseItemDialog uiMessageCenterOperatePraiseItemDialog = new UIMessageCenterOperatePraiseItemDialog(context);
        uiMessageCenterOperatePraiseItemDialog.setVideoName(videoName);
        uiMessageCenterOperatePraiseItemDialog.setEventListener(eventListener);
        Dialog d = initDialog(context, uiMessageCenterOperatePraiseItemDialog, true);
        showDialog(context, d, KEY_SHOW_OPERATE_MESSAGE_CENTER_COMMENT_ITEM);
    }

    /**
     * No dismiss listener is passed, so only a cancel reports back. On cancel the callback's
     * onPostFeedbackCanceled runs if the callback is not null. Each show event reports exposure
     * for videoType, which the anonymous listener captures.
     */
    public static void showNegativeFeedbackDialog(Context context, int videoType, com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity feedbackEntity, final IFeedbackPostResultCallback postFeedbackCallBack) {
        UIFeedbackNegativeDialog uiFeedbackNegativeDialog = new UIFeedbackNegativeDialog(context, videoType, feedbackEntity, postFeedbackCallBack);
        Dialog d = initDialog(context, uiFeedbackNegativeDialog, true, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (postFeedbackCallBack != null) {
                    postFeedbackCallBack.onPostFeedbackCanceled();
                }
            }
        }, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                CReport.reportNegativeFeedbackExposure(videoType);
            }
        });
        showDialog(context, d, KEY_SHOW_NEGATIVE_FEED_BACK);

    }

    /**
     * Returns without showing anything when the entity or its feedback is null. Otherwise it wires
     * cancel and show exactly as showNegativeFeedbackDialog does, under the same key.
     */
    public static void showWaterMelonNegativeFeedbackDialog(Context context, int videoType, XiGuaFeedBackEntity xiGuaFeedBackEntity, final IFeedbackPostResultCallback postFeedbackCallBack) {
        if (xiGuaFeedBackEntity == null) {
            return;
        }
        if (xiGuaFeedBackEntity.getFeedback() == null) {
            return;
        }
        UIFeedbackNegativeWaterMelonDialog uiFeedbackNegativeDialog = new UIFeedbackNegativeWaterMelonDialog(context, videoType, xiGuaFeedBackEntity, postFeedbackCallBack);
        Dialog d = initDialog(context, uiFeedbackNegativeDialog, true, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (postFeedbackCallBack != null) {
                    postFeedbackCallBack.onPostFeedbackCanceled();
                }
            }
        }, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                CReport.reportNegativeFeedbackExposure(videoType);
            }
        });
        showDialog(context, d, KEY_SHOW_NEGATIVE_FEED_BACK);

    }

    /**
     * The card is filled by refreshInfo before wrapping. The dismiss, cancel and show listeners
     * are all null.
     */
    public static void showEngineModeCardDialog(Context context, UIEngineModeCardInfo.Info info) {
        UIEngineModeCardInfo uiEngineModeCardInfo = new UIEngineModeCardInfo(context);
        uiEngineModeCardInfo.refreshInfo(info);
        Dialog dialog = initDialog(context, uiEngineModeCardInfo, true, null, null, null);
        showDialog(context, dialog, KEY_SHOW_ENGINE_MODE_CARD);

    }


    /**
     * marginOffsetY is applied as the unsubscribe view's top margin. The caller's dismiss and show
     * listeners are forwarded to initDialogNoAnim, and the cancel listener is left null.
     */
    public static void showUnsubscribeDialog(Context context, int marginOffsetY, UIUnsubscribeDialog.OnEventListener eventListener,
                                             DialogInterface.OnDismissListener dismissListener, DialogInterface.OnShowListener showListener) {
        UIUnsubscribeDialog dialog = new UIUnsubscribeDialog(context);
        dialog.setViewUnsubscribeMarginTop(marginOffsetY);
        dialog.setEventListener(eventListener);
        Dialog d = initDialogNoAnim(context, dialog, true, dismissListener, null, showListener);
        showDialog(context, d, KEY_SHOW_UNSUBSCRIB_DIALOG);

    }

    /**
     * Shows the IMEI card through initDialogNoAnim. Only the caller's dismiss listener is
     * attached.
     */
    public static void showEngineImeiDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        UIImeiDIYCard uiImeiDIYCard = new UIImeiDIYCard(context);
        Dialog d = initDialogNoAnim(context, uiImeiDIYCard, true, dismissListener, null, null);
        showDialog(context, d, KEY_SHOW_ENGINE_IMEI_DIALOG);
    }

}
