/*
 * Shows a small popup holding a CopyView next to a comment view, offering copy and, optionally,
 * delete for one CommentEntity. The window and its view are built on the first show and reused
 * afterwards. Each show stores the entity and sets the delete row's visibility from the flag given
 * to showDeleteView. Choosing copy or delete reports the stored entity to the ActionListener and
 * closes the window, and every dismissal, including a touch outside, calls the listener's dismiss.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.entity.CommentEntity;

public class CopyPopupWindow {

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private ActionListener mListener;
    private CopyView mCopyView;
    private CommentEntity mEntity;
    /**
     * Read from R.dimen.dp_40 and used as the popup's height when working out the vertical offsets
     * in show.
     */
    private int mCopyViewHeight;

    /**
     * Attached to the window, so it runs on every dismissal: after copy, after delete and after a
     * touch outside.
     */
    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (mListener != null) {
                mListener.dismiss();
            }
        }
    };

    private boolean mShowDeleteView;

    public CopyPopupWindow(Activity activity) {
        mActivity = activity;
        mCopyViewHeight = (int) mActivity.getResources().getDimension(R.dimen.dp_40);
    }

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    private PopupWindow createWindow() {
        mCopyView = createCopyView();
        PopupWindow window = new PopupWindow(mActivity);
        window.setContentView(mCopyView);
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(true);
        // An ACTION_OUTSIDE touch closes the window and is consumed; all other events pass through
        // to the content.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        window.setOnDismissListener(mOnDismissListener);
        window.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.transparent)));

        return window;
    }

    private CopyView createCopyView() {
        CopyView view = new CopyView(mActivity);
        view.setActionListener(new CopyView.ActionListener() {
            @Override
            public void copy() {
                if (mListener != null) {
                    // The listener receives the entity before the window closes, so copy (or
                    // delete) always reaches it before its dismiss callback.
                    mListener.copy(mEntity);
                }
                dismiss();
            }

            @Override
            public void delete() {
                if (mListener != null) {
                    mListener.delete(mEntity);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * The flag takes effect at the next show; returns this so calls can be chained.
     */
    public CopyPopupWindow showDeleteView(boolean deleteView) {
        mShowDeleteView = deleteView;
        return this;
    }

    public void show(View parent, int offsetX, int offsetY, CommentEntity entity) {
        mEntity = entity;
        if (mPopupWindow == null) {
            mPopupWindow = createWindow();
        }

        if (mShowDeleteView) {
            mCopyView.showDeleteView();
        } else {
            mCopyView.hideDeleteView();
        }

        // When both offsets are below the popup height, the popup is centered on the parent: with
        // a 200px parent and a 120px popup, the y offset is -100-60=-160 from the parent's bottom,
        // which puts the popup's center at the parent's middle.
        if (offsetX < mCopyViewHeight && offsetY < mCopyViewHeight) {
            mPopupWindow.showAsDropDown(parent, 0,
                    -parent.getHeight() / 2 - mCopyViewHeight / 2);
        }else {
            // Otherwise the popup sits directly above the parent when offsetX is larger, and
            // directly below it in all other cases.
            if (offsetX > offsetY) {
                mPopupWindow.showAsDropDown(parent, 0, -parent.getHeight() - mCopyViewHeight);
            } else{
                mPopupWindow.showAsDropDown(parent, 0, 0);
            }
        }
    }

    public boolean isShowing() {
        // Returns false if no window has been created yet.
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    private void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public interface ActionListener {
        void copy(CommentEntity entity);
        void delete(CommentEntity entity);
        void dismiss();
    }

}
