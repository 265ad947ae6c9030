/*
 * A login chooser that lays out the available login channels as a grid of icons, with a close
 * button and a clause text with clickable links. initViewsValue creates the adapter, so it must
 * run before setViews hands over the channel list, the close listener and the selection callback.
 * Tapping a channel hides the grid and the close button, shows the loading indicator and passes
 * the channel to the callback. resetViewStatus puts the grid and the close button back, for
 * example after a failed login.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.LoginChannelEntity;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.settings.BaseGroupAdapter;

import java.util.List;

public class UILoginDialog extends UIBase {
    private static final String TAG = "UILoginDialog";
    private View vClose;
    private View vLoading;
    private GridView vGridView;

    private TextView vLoginClause;

    /**
     * The same list is given to the adapter, so a grid position indexes it directly.
     */
    private List<LoginChannelEntity> mEntityList;
    private LoginAdapter mLoginAdapter;
    private SelectorCallback mSelectorLoginCallback;

    public UILoginDialog(Context context) {
        super(context);
    }

    public UILoginDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILoginDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_login_dialog);
        vClose = findViewById(R.id.v_cancel);
        vLoading = findViewById(R.id.v_loading);
        vGridView = (GridView) findViewById(R.id.v_login_selector);
        vLoginClause = (TextView) findViewById(R.id.v_login_clause);
    }

    @Override
    public void initViewsEvent() {
        vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: ");
                vGridView.setVisibility(GONE);
                vClose.setVisibility(GONE);
                vLoading.setVisibility(VISIBLE);

                if (mEntityList != null) {
                    // The grid is already hidden at this point, and it stays hidden until
                    // resetViewStatus is called.
                    mSelectorLoginCallback.onCallback(mEntityList.get(position));
                }
            }
        });
    }

    @Override
    public void initViewsValue() {
        vLoading.setVisibility(GONE);
        // The clause string is parsed as HTML first, so any links in it become spans. The second
        // setText then wraps that text with an underline in the checked colour.
        vLoginClause.setText(Html.fromHtml(getResources().getString(R.string.account_login_clause)));
        vLoginClause.setText(SpanText.getSpanWithUnderLine(getContext(), vLoginClause.getText(),
                getResources().getColor(R.color.checked_color)));
        // The link movement method lets taps on the link spans in the clause act as clicks.
        vLoginClause.setMovementMethod(LinkMovementMethod.getInstance());

        mLoginAdapter = new LoginAdapter(getContext());
        vGridView.setAdapter(mLoginAdapter);
    }

    public void setViews(OnClickListener closeListener, List<LoginChannelEntity> entityList, SelectorCallback selectorCallback) {
        vClose.setOnClickListener(closeListener);

        mEntityList = entityList;

        // At most four login channels per row
        if (mEntityList.size() > 3) {
            // For example, 6 channels give 4 columns in two rows, while 2 channels give 2 columns.
            vGridView.setNumColumns(4);
        } else {
            vGridView.setNumColumns(mEntityList.size());
        }

        mLoginAdapter.setGroup(entityList);
        mSelectorLoginCallback = selectorCallback;
    }

    public void resetViewStatus() {
        vLoading.setVisibility(GONE);
        vGridView.setVisibility(VISIBLE);
        vClose.setVisibility(VISIBLE);
    }

    /**
     * Builds each grid cell from ui_login_item and reuses recycled cells through a ViewHolder
     * stored in the view's tag. Only the icon is filled, taken from the entity's bitmap.
     */
    class LoginAdapter extends BaseGroupAdapter<LoginChannelEntity> {
        public LoginAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_login_item, null);
                holder = new ViewHolder();
                holder.v_icon = (ImageView) getViewById(convertView, R.id.v_login);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LoginChannelEntity entity = getItem(position);

            holder.v_icon.setImageBitmap(entity.getBitmap());

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView v_icon;
        TextView v_title;

    }

    /**
     * Receives the channel the user tapped, once per tap.
     */
    public interface SelectorCallback {
        void onCallback(LoginChannelEntity entity);
    }
}
