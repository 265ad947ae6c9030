/*
 * Resolution picker popup that lists OnlineEpisodeSource entries from a ResolutionListAdapter in a
 * translucent, centered content area with the title hidden. The adapter holds both the source list
 * and the current source, and the setters and getters here delegate to it. A row click reports the
 * position and source to OnSourceSelectListener and then marks that source current. show scrolls
 * the list to the current source.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.OnlineEpisodeSource;
import com.pritenor.videoplayer.ui.adapter.ResolutionListAdapter;

import java.util.List;

public class ResolutionPopup extends BaseMenuPopup implements AdapterView.OnItemClickListener {
    private ResolutionListAdapter mAdapter;
    private OnSourceSelectListener mListener;

    public ResolutionPopup(Context context, int screenOrientation,ResolutionListAdapter adapter) {
        super(context);
        mAdapter = adapter;
        initView();
    }

    private void initView() {
        configRootView();
        setOnClickListener(mDismissClick);
        // init runs before the lines below touch mTitleLayout and mContentView.
        init();


        mTitleLayout.setVisibility(GONE);
        mContentView.setGravity(Gravity.CENTER);
        // A click listener on the content area makes it consume taps, so only taps outside it
        // reach the root's mDismissClick.
        mContentView.setOnClickListener(mInvalidClick);
        mContentView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70_transparent));

        mAbsListView = new ListView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mAbsListView.setLayoutParams(lp);

        mContentView.addView(mAbsListView);

        mAbsListView.setAdapter(mAdapter);
        mAbsListView.setOnItemClickListener(this);
        mAbsListView.setVerticalScrollBarEnabled(false);
    }


    public void setSources(List<OnlineEpisodeSource> sources) {
        mAdapter.setGroup(sources);
    }

    public void setCurrentSource(OnlineEpisodeSource source) {
        mAdapter.setCurrentSource(source);
    }

    public OnlineEpisodeSource getCurrentSource() {
        return mAdapter.getCurrentSource();
    }
    public List<OnlineEpisodeSource> getSources() {
        return mAdapter.getGroup();
    }


    public void setOnSourceSelectListener(OnSourceSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof check skips positions whose item is not a source. The current source is
        // only updated when a listener is set, and only after that listener has been notified.
        if (parent != null && parent.getItemAtPosition(position) instanceof OnlineEpisodeSource) {
            if(mListener!=null){
                mListener.onSourceSelect(position,(OnlineEpisodeSource)parent.getItemAtPosition(position));
                setCurrentSource((OnlineEpisodeSource) parent.getItemAtPosition(position));

            }

        }
    }

    @Override
    public void show(ViewGroup parent) {
        super.show(parent);
        // Without a current source the list is not scrolled. Otherwise the first row whose item
        // equals it is selected: if the current source is at index 2, setSelection(2) brings that
        // row into view. With no match, nothing changes.
        if(mAdapter.getCurrentSource()!=null)
        for (int i = 0; i < mAdapter.getCount(); i++) {
            OnlineEpisodeSource source=mAdapter.getItem(i);
            if (mAdapter.getCurrentSource().equals(source)) {
                mAbsListView.setSelection(i);
                break;
            }
        }
    }

    public interface OnSourceSelectListener {
        void onSourceSelect(int position, OnlineEpisodeSource source);
    }
}
