/*
 * Wraps a platform AlertDialog whose view is a custom layout holding a title, a message, an anchor
 * for a custom view and two text buttons, and exposes it as a DialogInterface. Builder collects
 * texts, listeners and flags. Its create() builds the AlertDialog, attaches the content view, and
 * then applies each value that was set. A click on either button reaches onClick, which identifies
 * the button by its view tag, calls the stored listener and then dismisses the dialog.
 * showNetUsageDlg builds a non-cancelable declaration dialog: OK saves the checkbox choice and
 * runs a task, and Cancel finishes the activity.
 */
package com.pritenor.video.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.common.data.Settings;

public class MiVAlertDialog implements View.OnClickListener, DialogInterface {
	/**
	 * Distinct tags set on the two button views; onClick switches on them to tell the buttons
	 * apart.
	 */
	private static final int TAG_POSITIVE_BUTTON = 0x0CA;
	private static final int TAG_NEGATIVE_BUTTON = 0x0C9;
	private Context mContext;
	private View mContentView;
	private AlertDialog mAlertDialog;
	private ViewGroup mCustomizedViewAnchor;
	private TextView mMessage;
    private TextView mNegativeButton;
    private TextView mPositiveButton;
	private TextView mTitle;

	private DialogInterface.OnClickListener mPositiveOnClickListener = null;
	private DialogInterface.OnClickListener mNegativeOnClickListener = null;

	/**
	 * Protected, so instances come from Builder. Until setAlertDialog runs, show, cancel, dismiss,
	 * isShowing and the cancel flags do nothing.
	 */
	protected MiVAlertDialog(Context context) {
	    mContext = context;
	    init();
	}
	
	private void init() {
		// Title, message and buttons keep their layout visibility until the matching setter makes
		// them visible.
		mContentView = View.inflate(mContext, R.layout.miv_alert_dialog_layout, null);
		mTitle = (TextView)mContentView.findViewById(R.id.dlg_title);
		mMessage = (TextView)mContentView.findViewById(R.id.dlg_org_message);
		mCustomizedViewAnchor= (ViewGroup)mContentView.findViewById(R.id.dlg_customized_view_anchor);
		mNegativeButton = (TextView)mContentView.findViewById(R.id.dlg_btn_negative);
		mPositiveButton = (TextView)mContentView.findViewById(R.id.dlg_btn_positive);
	}
	
	private void setAlertDialog(AlertDialog ad) {
		mAlertDialog = ad;
		// Must happen before show so that the dialog displays the custom layout.
		mAlertDialog.setView(mContentView);
	}
	
	public void setTitle(String title) {
		if (title != null) {
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setView(View view) {
		if (view != null) {
			// A custom view replaces the message. A later setMessage would make the message
			// visible again, which is why create() applies the message before the view.
			mMessage.setVisibility(View.GONE);
			mCustomizedViewAnchor.addView(view);
		}
	}
	
	public void setMessage(String message) {
		if (message != null) {
			mMessage.setText(message);
			mMessage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Null text leaves the button untouched, and other button codes are ignored. With a null
	 * listener the button still dismisses the dialog.
	 */
	public void setButton(int whichButton, String btnText, DialogInterface.OnClickListener listener) {
		if (btnText == null) {
			return;
		}
	    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
	    	// A null listener keeps any listener set earlier instead of clearing it.
	    	if (listener != null) {
	    		mPositiveOnClickListener = listener;
	    	}
    		// Every button is routed to this object's onClick, which relies on the tag set next.
    		mPositiveButton.setOnClickListener(this);
    		mPositiveButton.setTag(TAG_POSITIVE_BUTTON);
    		mPositiveButton.setText(btnText);
	    	mPositiveButton.setVisibility(View.VISIBLE);
	    } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
	    	if (listener != null) {
	    		mNegativeOnClickListener = listener;
	    	}
	    	mNegativeButton.setOnClickListener(this);
	    	mNegativeButton.setTag(TAG_NEGATIVE_BUTTON);
	    	mNegativeButton.setText(btnText);
	    	mNegativeButton.setVisibility(View.VISIBLE);
	    }
	}

	public void setCancelable(boolean flag) {
	    if (mAlertDialog != null) {
	    	mAlertDialog.setCancelable(flag);
	    }
	}
	
	public void setCanceledOnTouchOutsize(boolean flag) {
	    if (mAlertDialog != null) {
	    	mAlertDialog.setCanceledOnTouchOutside(flag);
	    }
	}
	
	/**
	 * Exceptions from the platform show are printed and not rethrown, so callers cannot tell
	 * whether the dialog appeared.
	 */
	public void show() {
	    try {
	        if (mAlertDialog != null) {
	            mAlertDialog.show();
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void cancel() {
	    if (mAlertDialog != null) {
	    	mAlertDialog.cancel();
	    }
	}
	
	public void dismiss() {
	    if (mAlertDialog != null) {
	    	mAlertDialog.dismiss();
	    }
	}
	
	public boolean isShowing() {
	    boolean ret = false;
	    if (mAlertDialog != null) {
	        ret = mAlertDialog.isShowing();
	    }
	    return ret;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, and setButton gives each one an Integer
		// tag, so the unboxing cannot fail here.
		int tag = (Integer) v.getTag();
		switch(tag) {
		case TAG_POSITIVE_BUTTON:
			// The listener runs before the dialog is dismissed. It receives this wrapper, so
			// calling dialog.dismiss() inside it closes the wrapped AlertDialog.
			if (mPositiveOnClickListener != null) {
				mPositiveOnClickListener.onClick(this, BUTTON_POSITIVE);
			}
			dismiss();
			break;
		case TAG_NEGATIVE_BUTTON:
			if (mNegativeOnClickListener != null) {
				mNegativeOnClickListener.onClick(this, BUTTON_NEGATIVE);
			}
			dismiss();
			break;
		}
	}

    public static class Builder {
    	private Context mContext;
        private android.app.AlertDialog.Builder mBuilder;
        private String mTitleText = null;
        private String mMessageText = null;
        private View mCustomizedView = null;
        private String mPositiveButtonText = null;
        private String mNegativeButtonText = null;
        private OnClickListener mPositiveOnClickListener = null;
        private OnClickListener mNegativeOnClickListener = null;
        /**
         * By default, a built dialog cannot be cancelled with back or by an outside touch.
         */
        private boolean mCancelable = false;
        private boolean mCanceledOnTouchOutside = false;

        public Builder(Context context) {
        	// Defaults to the light device theme.
        	this(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        public Builder(Context context, int themeResId) {
            mBuilder = new android.app.AlertDialog.Builder(context, themeResId);
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
        	mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        	mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        	mPositiveButtonText = text;
        	mPositiveOnClickListener = listener;
        	return this;
        }

        public Builder setNegativeButton(String text,
                DialogInterface.OnClickListener listener) {
        	mNegativeButtonText = text;
        	mNegativeOnClickListener = listener;
            return this;
        }

        public Builder setTitle(String text) {
        	mTitleText = text;
            return this;
        }

        public Builder setMessage(String text) {
        	mMessageText = text;
            return this;
        }

        public Builder setView(View view) {
        	mCustomizedView = view;
            return this;
        }

        public MiVAlertDialog create() {
        	MiVAlertDialog dialog = new MiVAlertDialog(mContext);
        	// The AlertDialog must be set first; every later step writes into the content view or
        	// calls methods that need mAlertDialog.
        	dialog.setAlertDialog(mBuilder.create());
        	if (mTitleText != null) {
        		dialog.setTitle(mTitleText);
        	}
        	if (mMessageText != null) {
        		dialog.setMessage(mMessageText);
        	}
        	if (mCustomizedView != null) {
        		dialog.setView(mCustomizedView);
        	}
        	if (mPositiveButtonText != null) {
        		dialog.setButton(BUTTON_POSITIVE, mPositiveButtonText, mPositiveOnClickListener);
        	}
        	if (mNegativeButtonText != null) {
        		dialog.setButton(BUTTON_NEGATIVE, mNegativeButtonText, mNegativeOnClickListener);
        	}
        	dialog.setCancelable(mCancelable);
        	dialog.setCanceledOnTouchOutsize(mCanceledOnTouchOutside);
        	return dialog;
        }
    }

	public static MiVAlertDialog showNetUsageDlg(final Activity activity, final Runnable acceptTask) {
	    // Returns null without showing anything when there is no live activity.
	    if (activity == null || activity.isFinishing()) {
	    	return null;
	    }
	    View confirmationView = LayoutInflater.from(activity).inflate(R.layout.vp_declaration_view, null);
	    final CheckBox checkBox = (CheckBox)confirmationView.findViewById(R.id.vp_no_longer_tips);
	    MiVAlertDialog.Builder iev1DialogBuilder = new MiVAlertDialog.Builder(activity, R.style.Theme_Transparent);
	    // The builder is used only for its theme; the texts and buttons are applied directly to
	    // the created dialog.
	    MiVAlertDialog iev1Dialog = iev1DialogBuilder.create();
	    iev1Dialog.setTitle(activity.getString(R.string.vp_declaration));
	    iev1Dialog.setView(confirmationView);
	    iev1Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.v_cancel), new OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    		// Declining finishes the hosting activity.
	    		activity.finish();
	    	}
	    });
	    iev1Dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.v_ok), new OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int which) {
	    		// A checked box stores false for the network alert setting; an unchecked box
	    		// stores true.
	    		Settings.setAlertNetworkOn(activity.getApplicationContext(), !checkBox.isChecked());
	    		Settings.setOneTimeAccept();
	    		dialog.dismiss();
	    		if (acceptTask != null) {
	    			acceptTask.run();
	    		}
	    	}
	    });
	    try {
	    	// Not cancelable, so only the two buttons can close the dialog. An exception here is
	    	// ignored, and the dialog is still returned.
	    	iev1Dialog.setCancelable(false);
	    	iev1Dialog.show();
	    } catch (Exception e) {
	    }
		return iev1Dialog;
	}
}
