/*
 * Fills a dialog with a title, an info text, an optional checkbox and a UIOkCancelBar, through
 * four setViews overloads. The first two overloads take plain strings or string resources and hand
 * the button click listeners straight to the bar. The check variants wrap the bar's buttons so
 * that each click reports the checkbox state to an IOkCancelCheckListener. They also render the
 * info text with links that can be tapped.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIOkCancelDialog extends UIBase {
    private TextView vTitle;
    private TextView vInfo;
    private CheckBox vCheck;
    private UIOkCancelBar vUIOkCancelBar;
    private View vLine;

    public UIOkCancelDialog(Context context) {
        super(context);
    }

    public UIOkCancelDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOkCancelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_okcancel_dialog);
        vTitle = (TextView) findViewById(R.id.v_title);
        vInfo = (TextView) findViewById(R.id.v_info);
        vCheck = (CheckBox) findViewById(R.id.v_check);
        vUIOkCancelBar = (UIOkCancelBar) findViewById(R.id.ui_okcancelbar);
    }

    /**
     * Resolves the resource ids to strings, with an id of 0 or less giving null, and delegates to
     * the string overload, which hides each null part.
     */
    public void setViews(int  titleRes, int infoRes,
                         int okTextRes, int cancelTextRes,
                         final View.OnClickListener okClickListener, final View.OnClickListener cancelClickListener){
        String title = null;
        String info = null;
        if(titleRes > 0){
            title = getContext().getString(titleRes);
        }

        if (infoRes > 0){
            info = getContext().getString(infoRes);
        }

        setViews(title, info, okTextRes,cancelTextRes, okClickListener,cancelClickListener);
    }

    /**
     * A null or empty title or info hides that view. The button ids and listeners pass unchanged
     * to UIOkCancelBar.setViews.
     */
    public void setViews(String title, String info, int okTextRes, int cancelTextRes,
                         final View.OnClickListener okClickListener, final View.OnClickListener cancelClickListener)
    {
        if (!TxtUtils.isEmpty(title)){
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(title);
        }else{
            vTitle.setVisibility(GONE);
        }

        if (!TxtUtils.isEmpty(info)){
            vInfo.setVisibility(VISIBLE);
            vInfo.setText(info);
        }else{
            vInfo.setVisibility(GONE);
        }

        vUIOkCancelBar.setViews(okTextRes, cancelTextRes, okClickListener, cancelClickListener);
    }

    /**
     * The info text is re-styled by SpanText.getSpanNoUnderLine in color c_5, and
     * LinkMovementMethod makes any links in it respond to taps. The checkbox is hidden but still
     * gets the text and state. Since the user cannot toggle it, both callbacks receive the checked
     * value passed in here.
     */
    public void setViews(int title, int info, String checkInfo, boolean checked,
                         int okTextRes, int cancelTextRes,
                         final IOkCancelCheckListener iListener){
        if (title > 0){
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(title);
        }else{
            vTitle.setVisibility(GONE);
        }

        if (info > 0){
            vInfo.setVisibility(VISIBLE);
            vInfo.setText(info);

            CharSequence span = SpanText.getSpanNoUnderLine(getContext(),vInfo.getText(),
                    getResources().getColor(R.color.c_5));
            vInfo.setText(span);
            vInfo.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            vInfo.setVisibility(GONE);
        }


        vCheck.setVisibility(GONE);
        vCheck.setText(checkInfo);
        vCheck.setChecked(checked);


        // The left callback is wired to the bar's OK button and the right callback to its Cancel
        // button; a null listener makes both clicks do nothing.
        vUIOkCancelBar.setViews(okTextRes, cancelTextRes,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != iListener) {
                            iListener.onLeftClick(v, vCheck.isChecked());
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != iListener) {
                            iListener.onRightClick(v, vCheck.isChecked());
                        }
                    }
                });
        // Only this overload colors the Cancel text, using the resource id c_5.
        vUIOkCancelBar.setCancelColor(R.color.c_5);
    }

    /**
     * Unlike the int overload, info is parsed as HTML before the link styling, the checkbox is
     * shown so the user can change it, and the Cancel color is left unchanged.
     */
    public void setViews(String title, String info, String checkInfo, boolean checked,
                         int okTextRes, int cancelTextRes,
                         final IOkCancelCheckListener iListener){
        if (!TxtUtils.isEmpty(title)){
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(title);
        }else{
            vTitle.setVisibility(GONE);
        }

        if (!TxtUtils.isEmpty(info)){
            vInfo.setVisibility(VISIBLE);
            vInfo.setText(Html.fromHtml(info));
            CharSequence span = SpanText.getSpanNoUnderLine(getContext(), vInfo.getText(),
                    getResources().getColor(R.color.c_5));
            vInfo.setText(span);
            vInfo.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            vInfo.setVisibility(GONE);
        }


        vCheck.setVisibility(VISIBLE);
        vCheck.setText(checkInfo);
        vCheck.setChecked(checked);


        vUIOkCancelBar.setViews(okTextRes, cancelTextRes,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != iListener) {
                            iListener.onLeftClick(v, vCheck.isChecked());
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != iListener) {
                            iListener.onRightClick(v, vCheck.isChecked());
                        }
                    }
                });
    }

    /**
     * Both callbacks get the clicked view and the checkbox state read at the moment of the click.
     */
    public interface IOkCancelCheckListener{
        void onLeftClick(View v, boolean checked);
        void onRightClick(View v, boolean checked);
    }
}
