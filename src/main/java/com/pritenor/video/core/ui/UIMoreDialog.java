/*
 * Builds a grid of actions for a web page: share targets found on the device, plus local entries
 * that reload the page or enlarge its text. setOperation stores a bit mask, the WebView and the
 * share text, then calls onUIRefresh. onUIRefresh rebuilds mResolveInfos from the mask and hands
 * that list to GridAdapter, which draws an icon and label for each entry. A tap passes the grid
 * position to executeOperation. It reads the same list a moment later and either starts a share
 * chooser or acts on the WebView.
 */
package com.pritenor.video.core.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.settings.BaseGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class UIMoreDialog extends UIBase {
    private static final String TAG = "UIMoreDialog";

    /**
     * Each flag is a single distinct bit, so callers OR them into the operations argument of
     * setOperation to ask for any subset. For example, 6 asks for share and refresh but not font
     * size.
     */
    private static final int MORE_FONTSIZE = 0x00000001;
    private static final int MORE_SHARE = 0x00000002;
    private static final int MORE_REFRESHED = 0x00000004;

    /**
     * Action strings for local intents that are never started. executeOperation and GridAdapter
     * compare against them to tell the refresh and font-size entries apart from real share
     * targets.
     */
    private static final String INTENT_H5_REFRESH = "intent_h5_refresh";
    private static final String INTENT_H5_FONTSIZE = "intent_h5_fontsize";


    private GridView vGridView;
    private TextView vCancel;

    private GridAdapter mAdapter;
    /**
     * Rebuilt on every onUIRefresh. The grid position of a tapped cell is used directly as an
     * index into this list, so the adapter must show exactly this list in the same order.
     */
    private List<SendResolveInfo> mResolveInfos;
    private PackageManager mPackageManager;

    private String mShareUrl;
    private String mTitle;

    private WebView mWebView;
    /**
     * -1 has every bit set in two's complement. Until setOperation runs, all three flag tests in
     * onUIRefresh pass and every entry is offered.
     */
    private int mMoreContent = -1;

    public UIMoreDialog(Context context) {
        super(context);
    }

    public UIMoreDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMoreDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_h5more_dialog);
        vGridView = (GridView) findViewById(R.id.v_content);
        vCancel = (TextView) findViewById(R.id.v_cancel);
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
    }

    public void setEventClickListener(View.OnClickListener listener){
        vCancel.setOnClickListener(listener);
    }

    /**
     * Stores the inputs and then rebuilds the grid at once through onUIRefresh. vGridView and
     * mAdapter must already exist, so initFindViews and initViewsValue must have run first. The
     * refresh and font-size entries act on webview, so it must be non-null when those bits are
     * set.
     */
    public void setOperation(int operations, WebView webview, String shareUrl, String title){
        this.mMoreContent = operations;
        mWebView = webview;
        mShareUrl = shareUrl;
        mTitle = title;

        onUIRefresh("",0,null);
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        // Created once here; each onUIRefresh reuses it and only swaps its data.
        mAdapter = new GridAdapter(getContext());
    }

    @Override
    public void onUIRefresh(String type, int status, Object extra) {
        super.onUIRefresh(type, status, extra);

        // A fresh list on each refresh, so entries from an earlier mask do not pile up.
        mResolveInfos = new ArrayList<SendResolveInfo>();
        mPackageManager = getContext().getPackageManager();
        int mActionFlag = mMoreContent;

        // OR-ing a bit into the mask leaves it unchanged only when that bit is already set. For
        // example, 5 | 2 = 7, which differs from 5, so a mask of 5 skips sharing; 7 | 2 = 7, so a
        // mask of 7 includes it.
        if ((mActionFlag | MORE_SHARE) == mActionFlag) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos != null) {
                for (ResolveInfo info : resolveInfos) {
                    if (TextUtils.equals(info.activityInfo.name, "com.tencent.mobileqq.activity.JumpActivity")
                            || TextUtils.equals(info.activityInfo.name, "com.sina.weibo.composerinde.ComposerDispatchActivity")
                            || TextUtils.equals(info.activityInfo.name, "com.tencent.mm.ui.tools.ShareImgUI")) {
                        mResolveInfos.add(new SendResolveInfo(info, intent));
                    }
                }
            }
        }

        if ((mActionFlag | MORE_REFRESHED) == mActionFlag) {
            // Local entries carry a null ResolveInfo and a bare action intent. They come after any
            // share targets, with refresh before font size.
            mResolveInfos.add(new SendResolveInfo(null, new Intent(INTENT_H5_REFRESH)));
        }

        if((mActionFlag | MORE_FONTSIZE) == mActionFlag){
            mResolveInfos.add(new SendResolveInfo(null, new Intent(INTENT_H5_FONTSIZE)));
        }

        vGridView.setAdapter(mAdapter);
        vGridView.setOnItemClickListener(mOnItemClickListener);
        // setGroup gives the adapter the list just built; the listener routes taps to
        // executeOperation.
        mAdapter.setGroup(mResolveInfos);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            executeOperation(position);
        }
    };


    /**
     * Runs 120 ms later on the UI handler. The entry is looked up by position when the runnable
     * fires, not when the cell is tapped.
     */
    private void executeOperation(final int position){
        AsyncTaskUtils.mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SendResolveInfo sendResolveInfo = mResolveInfos.get(position);
                Intent intent = sendResolveInfo.getResolvedIntent();
                ResolveInfo rl = sendResolveInfo.getResolveInfo();
                // A non-null ResolveInfo marks a share target; null marks one of the local refresh
                // or font-size entries.
                if (rl != null) {
                    // With no share URL, a toast is shown and no activity is started.
                    if (TxtUtils.isEmpty(mShareUrl)){
                        ToastUtils.getInstance().showToast(getContext().getString(R.string.h5_unsharedable));
                    }else {
                        // The text extra is the URL, a space, then the title; a URL "u" and title
                        // "t" give "u t". These changes are made on the intent stored in the
                        // entry, so they remain for a later tap on it. FLAG_ACTIVITY_NEW_TASK lets
                        // startActivity work when getContext() is not an Activity.
                        intent.putExtra(Intent.EXTRA_TEXT, mShareUrl + " " + mTitle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if(TextUtils.equals(rl.activityInfo.name, "com.tencent.mobileqq.activity.JumpActivity")){
                            intent.setType("text/plain");
                        }

                        // The intent is already explicit for the matched activity, and it is
                        // wrapped in a chooser with an empty title.
                        getContext().startActivity(Intent.createChooser(intent, ""));
                    }
                }else{
                    // Refresh reloads the page. Font size adds 5 to the WebView's current default
                    // font size on each tap, so repeated taps keep raising it.
                    if (TxtUtils.equals(intent.getAction(), INTENT_H5_REFRESH)){
                        mWebView.reload();
                    }else if(TxtUtils.equals(intent.getAction(), INTENT_H5_FONTSIZE)){
                        mWebView.getSettings().setDefaultFontSize(mWebView.getSettings().getDefaultFontSize() + 5);
                    }
                }
            }
        }, 120);
    }

    /**
     * Pairs a matched activity with the intent that targets it. Local entries have a null
     * ResolveInfo and only an action.
     */
    class SendResolveInfo {
        private Intent mIntent;
        private ResolveInfo mInfo;

        public SendResolveInfo(ResolveInfo info, Intent sendIntent) {
            // With a null sendIntent both fields stay null.
            if (sendIntent != null) {
                // The copy keeps setComponent and later extras off the query intent, which every
                // share entry from one query was built from.
                mIntent = new Intent(sendIntent);
                mInfo = info;
                if (info != null) {
                    final ActivityInfo actInfo = info.activityInfo;
                    // Makes the intent explicit, so it goes to exactly the matched activity.
                    mIntent.setComponent(new ComponentName(actInfo.applicationInfo.packageName, actInfo.name));
                }
            }
        }

        public Intent getResolvedIntent() {
            return mIntent;
        }

        public ResolveInfo getResolveInfo() {
            return mInfo;
        }

        @Override
        public String toString() {
            return "SendResolveInfo{" +
                    "mIntent=" + mIntent +
                    ", mInfo=" + mInfo +
                    '}';
        }
    }

    /**
     * Renders each entry as an icon and label chosen by activity class name or local action.
     */
    class GridAdapter extends BaseGroupAdapter<SendResolveInfo> {
        private Context mContext;

        public GridAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches child lookups in a ViewHolder only for new cells; recycled cells
            // reuse the holder from their tag.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_h5more_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.v_icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.v_title);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Resources resources = mContext.getResources();

            String title = null;
            Drawable drawable = null;

            // Share entries are matched by activity class name and local entries by action. A name
            // or action that matches nothing leaves both drawable and title null.
            ResolveInfo info = getItem(position).getResolveInfo();
            if (info != null) {
                String activityName = info.activityInfo.name;
                if (TextUtils.equals(activityName, "com.tencent.mm.ui.tools.ShareImgUI")) {
                    drawable = resources.getDrawable(R.drawable.selected_shared_bg_weixin);
                    title = resources.getString(R.string.shared_weixin);
                } else if (TextUtils.equals(activityName, "com.sina.weibo.composerinde.ComposerDispatchActivity")) {
                    drawable = resources.getDrawable(R.drawable.selected_shared_bg_sina);
                    title = resources.getString(R.string.shared_sina);
                } else if (TextUtils.equals(activityName, "com.tencent.mobileqq.activity.JumpActivity")) {
                    drawable = resources.getDrawable(R.drawable.selected_shared_bg_qq);
                    title = resources.getString(R.string.shared_qq);
                } else if (TextUtils.equals(activityName, "com.xiaomi.channel.share.ui.SystemShareActivity")) {
                    drawable = resources.getDrawable(R.drawable.selected_shared_bg_miliao);
                    title = resources.getString(R.string.shared_miliao);
                }
            }else{
                if (TxtUtils.equals(getItem(position).getResolvedIntent().getAction(), INTENT_H5_REFRESH)) {
                    drawable = resources.getDrawable(R.drawable.selected_shared_bg_h5refresh);
                    title = resources.getString(R.string.h5_refresh);
                } else if (TxtUtils.equals(getItem(position).getResolvedIntent().getAction(), INTENT_H5_FONTSIZE)) {
                    drawable = resources.getDrawable(R.drawable.selected_shared_bg_h5fontsize);
                    title = resources.getString(R.string.h5_fontsize);
                }
            }

            // Setting null here clears any icon or text left from a recycled cell.
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.title.setText(title);

            return convertView;
        }

        class ViewHolder{
            ImageView icon;
            TextView title;
        }
    }
}
