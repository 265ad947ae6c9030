/*
 * Shows a settings screen of six preference rows and routes taps on them. initFindViews looks up
 * the rows by id, fills in their titles through initViewsValue, and gives each row the shared
 * listener eClick plus the same Folme touch feedback. eClick picks an action by the tapped view's
 * id. One row clears the cache on a background executor and another opens an in-app link. The
 * other four start ACTION_VIEW activities inside this app's own package. The row fields are
 * assigned only in initFindViews, and eClick reads them, so that method must run before any tap
 * arrives.
 */
package com.pritenor.video.feature.mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.feature.account.UserUriBuilder;
import com.pritenor.video.feature.detail.AsyncClearCacheTask;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;

public class SettingFragment extends CoreFragment {

    /**
     * Each row field is set once in initFindViews and then read by both initViewsValue and eClick;
     * all six are null until then.
     */
    private PreferenceView vClearCahcePreference;
    private PreferenceView vUserAgreement;
    private PreferenceView vAbout;
    private PreferenceView vPushSettingPreference;
    private PreferenceView vContentPreference;
    private PreferenceView vUserPrivacyCondition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutResId() {
        // The layout must contain the six v_* ids that initFindViews casts to PreferenceView, or
        // those casts fail.
        return R.layout.layout_video_setting;
    }

    private void clearCache(){
        // Runs the task on the shared thread-pool executor instead of AsyncTask's default serial
        // one, so it does not wait behind other queued AsyncTasks.
        new AsyncClearCacheTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initFindViews() {
        vClearCahcePreference = (PreferenceView)findViewById(R.id.v_clear_cache);
        vAbout = (PreferenceView)findViewById(R.id.v_about);
        vPushSettingPreference = (PreferenceView)findViewById(R.id.v_push_setting);
        vContentPreference = (PreferenceView)findViewById(R.id.v_content_setting);
        vUserAgreement = (PreferenceView)findViewById(R.id.v_user_agreement);
        vUserPrivacyCondition = (PreferenceView)findViewById(R.id.v_user_privacy_condition);
        // This call must follow the six assignments above because it dereferences every row;
        // calling it earlier would throw a NullPointerException.
        initViewsValue();
        // All six rows share one listener, which tells them apart only by view id.
        vClearCahcePreference.setOnClickListener(eClick);
        vAbout.setOnClickListener(eClick);
        vUserAgreement.setOnClickListener(eClick);
        vUserPrivacyCondition.setOnClickListener(eClick);
        vPushSettingPreference.setOnClickListener(eClick);
        vContentPreference.setOnClickListener(eClick);

        // A scale of 1f keeps the row at its size while pressed, so the feedback is only the
        // background tint. The empty AnimConfig array adds no extra configuration, and the same
        // block repeats for each row.
        Folme.useAt(vClearCahcePreference).touch().setScale(1f)
                .setBackgroundColor(0.08f,0f,0f,0f)
                .handleTouchOf(vClearCahcePreference,true,new AnimConfig[0]);

        Folme.useAt(vUserAgreement).touch().setScale(1f)
                .setBackgroundColor(0.08f,0f,0f,0f)
                .handleTouchOf(vUserAgreement,true,new AnimConfig[0]);

        Folme.useAt(vAbout).touch().setScale(1f)
                .setBackgroundColor(0.08f,0f,0f,0f)
                .handleTouchOf(vAbout,true,new AnimConfig[0]);

        Folme.useAt(vUserPrivacyCondition).touch().setScale(1f)
                .setBackgroundColor(0.08f,0f,0f,0f)
                .handleTouchOf(vUserPrivacyCondition,true,new AnimConfig[0]);

        Folme.useAt(vPushSettingPreference).touch().setScale(1f)
                .setBackgroundColor(0.08f,0f,0f,0f)
                .handleTouchOf(vPushSettingPreference,true,new AnimConfig[0]);

        Folme.useAt(vContentPreference).touch().setScale(1f)
                .setBackgroundColor(0.08f,0f,0f,0f)
                .handleTouchOf(vContentPreference,true,new AnimConfig[0]);
    }

    @Override
    public void initViewsValue() {
        // Only the clear-cache row hides its image; the other rows keep whatever image visibility
        // the layout gives them.
        vClearCahcePreference.setImgVisible(View.GONE);
        vClearCahcePreference.setTitle(getString(R.string.clear_all_cache));
        vPushSettingPreference.setTitle(getString(R.string.push_setting));
        vAbout.setTitle(getString(R.string.about_title));
        vUserAgreement.setTitle(getString(R.string.account_user_agreement));
        vUserPrivacyCondition.setTitle(getString(R.string.account_login_privacy_condition));
        vContentPreference.setTitle(getString(R.string.content_recommend));
    }

    @Override
    public String getPageName() {
        return "";
    }

    /**
     * The listener is created with the fragment, before any view exists, and reads the row fields
     * only when a tap happens.
     */
    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The branches are tested in order and the first id match wins; a view whose id
            // matches no row does nothing.
            int id = v.getId();
            if (id == vClearCahcePreference.getId()) {
                clearCache();
            } else if (id == vAbout.getId()) {
                // The about page is opened as an in-app link built from two fixed names, with the
                // remaining openLink arguments passed as null and 0.
                String url = CEntitys.createLinkHost("About", "op-mine");
                VUtils.getInstance().openLink(getActivity(), url, null, null, null, 0);
            } else if(id == vUserAgreement.getId()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Limiting the intent to this app's package means only an activity of this app can
                // handle the agreement URI; if none matches, startActivity throws
                // ActivityNotFoundException.
                intent.setPackage(getActivity().getPackageName());
                Uri uri = Uri.parse(UserUriBuilder.getEulaUrl());
                intent.setData(uri);
                getActivity().startActivity(intent);
            } else if(id == vUserPrivacyCondition.getId()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(getActivity().getPackageName());
                Uri uri = Uri.parse(UserUriBuilder.getPrivacyUrl());
                intent.setData(uri);
                getActivity().startActivity(intent);
            } else if (id == vPushSettingPreference.getId()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target activity is named explicitly, so ACTION_VIEW carries no data here and
                // resolution does not depend on intent filters.
                intent.setClass(getActivity(),PushSettingActivity.class);
                intent.setPackage(getActivity().getPackageName());
                getActivity().startActivity(intent);
            } else if (id == vContentPreference.getId()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getActivity(),ContentSettingActivity.class);
                intent.setPackage(getActivity().getPackageName());
                getActivity().startActivity(intent);
            }
        }
    };
}
