package com.pritenor.video.feature.mine.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;

/**
 * Wraps a platform AlertDialog around a custom inflated layout and forwards DialogInterface calls
 * to it. Until an AlertDialog is attached, show, cancel, dismiss, the cancel setters and isShowing
 * do nothing, and isShowing returns false.
 */
public class MiVAlertDialog implements android.view.View.OnClickListener,DialogInterface{

	//button tag
	private static final int TAG_NEGATIVE_BUTTON = 201;
	private static final int TAG_POSITIVE_BUTTON = 202;
	
	//dialog view content
	private View mContentView;	//dialog root view
	private TextView mTitle;		//dialog title	
	private TextView mMessage;	//dialog message
	private ViewGroup mCustomizedViewAnchor;	//dialog customized view
	private TextView mPositiveButton;		
	private TextView mNegativeButton;
	private Context mContext;
	private OnClickListener mPositiveOnClickListener = null;	
	private OnClickListener mNegativeOnClickListener = null;
	
	private AlertDialog mAlertDialog;
	
	/**
	 * Protected so instances come from Builder.create, which attaches the AlertDialog right after
	 * construction.
	 */
	protected MiVAlertDialog(Context pContext){
		mContext = pContext;
		init();
	}
	
	/**
	 * All view lookups happen once here; the setters below assume these ids exist in the layout.
	 */
	private void init(){
		mContentView = View.inflate(mContext, R.layout.miv_alert_dialog_layout, null);
		mTitle = (TextView) mContentView.findViewById(R.id.dlg_title);
		mMessage = (TextView) mContentView.findViewById(R.id.dlg_org_message);
		mCustomizedViewAnchor = (ViewGroup) mContentView.findViewById(R.id.dlg_customized_view_anchor);
		mNegativeButton = (TextView) mContentView.findViewById(R.id.dlg_btn_negative);
		mPositiveButton = (TextView) mContentView.findViewById(R.id.dlg_btn_positive);
	}
	
	private void setAlertDialog(AlertDialog pAlertDialog){
		mAlertDialog = pAlertDialog;
		mAlertDialog.setView(mContentView);
	}
	
	/**
	  * Sets up the dialog title.
	  * @param title the title text
	 */
	public void setTitle(String title){
		// A null title leaves the current text and visibility as they are.
		if(title != null){
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	  * Sets a customized view as the dialog content and hides the message.
	  * @param pView the customized view
	 */
	public void setView(final View pView){
			// Each call adds one more child to the anchor, and the message is hidden as soon as
			// any custom view is set. A view that already has a parent cannot be added here.
			if(pView != null){
				mMessage.setVisibility(View.GONE);
				mCustomizedViewAnchor.addView(pView);
			}
	}
	
	/**
	  * Sets the dialog message (TextView).
	  * @param pMessage the message text
	 */
	public void setMessage(final String pMessage){
		if(pMessage != null){
			mMessage.setText(pMessage);
			mMessage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	  * Sets button text and behavior.
	  * @param buttonType DialogInterface.BUTTON_POSITIVE or DialogInterface.BUTTON_NEGATIVE
	  * @param content the button text
	  * @param listener the click listener
	 */
	
	public void setButton(int buttonType,String content,final OnClickListener listener){
			// A null text leaves the button untouched. Button types other than positive and
			// negative are ignored.
			if(content != null){
				if(buttonType == DialogInterface.BUTTON_POSITIVE){
					// Without a listener the button still gets the click handler, so tapping it
					// dismisses the dialog. The tag is set in the same step as the handler, which
					// is what onClick relies on.
					if(listener != null){
						mPositiveOnClickListener = listener;
					}
					mPositiveButton.setOnClickListener(this);
					mPositiveButton.setTag(TAG_POSITIVE_BUTTON);
					mPositiveButton.setText(content);
					mPositiveButton.setVisibility(View.VISIBLE);
				}else if(buttonType == DialogInterface.BUTTON_NEGATIVE){
					if(listener != null){
						mNegativeOnClickListener = listener;
					}
					mNegativeButton.setOnClickListener(this);
					mNegativeButton.setTag(TAG_NEGATIVE_BUTTON);
					mNegativeButton.setText(content);
					mNegativeButton.setVisibility(View.VISIBLE);
				}
			}
	}
	
	/**
	  * Sets whether the dialog is cancelable by the back key.
	  * @param cancelable
	 */
	public void setCancelable(boolean cancelable){
		if(mAlertDialog != null){
			mAlertDialog.setCancelable(cancelable);
		}
	}
	
	/**
	  * Sets whether the dialog is canceled by a touch outside of it.
	  * @param cancel
	 */
	public void setCanceledOnTouchOutsize(boolean cancel){
		if(mAlertDialog != null){
			mAlertDialog.setCanceledOnTouchOutside(cancel);
		}
	}

	/**
	* Shows the dialog.
	*/
	public void show(){
		// Any exception thrown while showing, for example when the window is no longer valid, is
		// printed and swallowed, so callers never see it.
		try {
			if(mAlertDialog != null){
				mAlertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	* Cancels the dialog.
	*/
	@Override
	public void cancel(){
		if(mAlertDialog != null){
			mAlertDialog.cancel();
		}
	}
	
	/**
	* Dismisses the dialog.
	*/
	@Override
	public void dismiss(){
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}
	}
	
	public boolean isShowing(){
		boolean ret = false;
		if(mAlertDialog != null){
			ret = mAlertDialog.isShowing();
		}
		return ret;
	}
	
	@Override
	public void onClick(View view) {
		// Only the two buttons are registered with this listener, and each gets its Integer tag at
		// the same time, so the unboxing here always finds a tag.
		int tag = (Integer)view.getTag();
		switch (tag) {
		case TAG_POSITIVE_BUTTON:
			if(mPositiveOnClickListener != null){
				// The listener runs before dismiss, so it still sees the dialog showing. The
				// dialog closes after either button whether or not a listener was given.
				mPositiveOnClickListener.onClick(MiVAlertDialog.this,BUTTON_POSITIVE);
			}
			dismiss();
			break;
		case TAG_NEGATIVE_BUTTON:
			if(mNegativeOnClickListener != null){
				mNegativeOnClickListener.onClick(MiVAlertDialog.this,BUTTON_NEGATIVE);
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	  * MiV Alert Dialog Builder
	  */
	public static class Builder {
		private String mTitleText = null;
		private String mMessageText = null;		
		private String mPositiveButtonText = null;
		private String mNegativeButtonText = null;
		private View mCustomizedView = null;	//Customized view
		private Context mContext;
		private android.app.AlertDialog.Builder mBuilder;
		
		private OnClickListener mPositiveOnClickListener = null;
		private OnClickListener mNegativeOnClickListener = null;
		
		/**
		 * Both default to false, so a built dialog ignores the back key and outside touches unless
		 * asked otherwise.
		 */
		private boolean mCancelable = false;
		private boolean mCanceledOnTouchOutside = false;
		
		
		public Builder(Context context){
			mBuilder = new android.app.AlertDialog.Builder(context);
			mContext = context;
		}
		
		/**
		  * Sets whether the dialog is cancelable by the back key.
		  * @param cancelable
		  * @return Builder
		 */
		public Builder setCancelable(boolean cancelable){
			mCancelable = cancelable;
			return this;
		}
		
		/**
		  * Sets whether the dialog is canceled by a touch outside of it.
		  * @param cancel
		  * @return Builder
		 */
		public Builder setCanceledOnTouchOutside(boolean cancel){
			mCanceledOnTouchOutside = cancel;
			return this;
		}
		
		/**
		  * Sets up the dialog positive button.
		  * @param text
		  * @param pListener
		  * @return Builder
		 */
		public Builder setPositiveButton(String text,OnClickListener pListener){
			mPositiveButtonText = text;
			mPositiveOnClickListener = pListener;
			return this;
		}
		
		/**
		  * Sets up the dialog negative button.
		  * @param text
		  * @param pListener
		  * @return Builder
		 */
		public Builder setNegativeButton(String text,OnClickListener pListener){
			mNegativeButtonText = text;
			mNegativeOnClickListener = pListener;
			return this;
		}
		
		/**
		  * Sets up the dialog title.
		  * @param pText
		  * @return Builder
		 */
		public Builder setTitle(String pText){
			mTitleText = pText;
			return this;
		}
		
		/**
		  * Sets up the dialog message (TextView).
		  * @param pText
		  * @return Builder
		 */
		public Builder setMessage(String pText){
			mMessageText = pText;
			return this;
		}
		
		/**
		  * Sets up the dialog view (custom view).
		  * @param pView
		  * @return Builder
		 */
		public Builder setView(View pView){
			mCustomizedView = pView;
			return this;
		}
		
		/**
		 * Each call creates a fresh AlertDialog and inflates a new content view. The AlertDialog
		 * is attached first because setCancelable and setCanceledOnTouchOutsize do nothing without
		 * it. Listeners may be null, but a button whose text is null is not shown at all.
		 */
		public MiVAlertDialog create(){
			MiVAlertDialog miVAlertDialog = new MiVAlertDialog(mContext);
			miVAlertDialog.setAlertDialog(mBuilder.create());
			if(mTitleText != null){
				miVAlertDialog.setTitle(mTitleText);
			}
			if(mMessageText != null){
				miVAlertDialog.setMessage(mMessageText);
			}
			if(mCustomizedView != null){
				miVAlertDialog.setView(mCustomizedView);
			}
			if(mPositiveButtonText != null){
				miVAlertDialog.setButton(BUTTON_POSITIVE, mPositiveButtonText, mPositiveOnClickListener);
			}
			if(mNegativeButtonText != null){
				miVAlertDialog.setButton(BUTTON_NEGATIVE, mNegativeButtonText, mNegativeOnClickListener);
			}
			miVAlertDialog.setCancelable(mCancelable);
			miVAlertDialog.setCanceledOnTouchOutsize(mCanceledOnTouchOutside);
			return miVAlertDialog;
		}
	}

}
