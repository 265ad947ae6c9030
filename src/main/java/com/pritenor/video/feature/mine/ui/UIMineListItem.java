/*
 * Shows one row of a personal video screen: an icon, a name, a description and an optional tail
 * image, with a horizontal strip of posters below them. setItem stores a MyVideoItem, and refresh
 * binds the header views. It then starts a background task on the serial executor; for an item
 * whose tag is 3, that task loads play history, keeps one entry per eid, and replaces the item's
 * entryWrapList on the main thread. The PosterAdapter deep-copies that list. For download records,
 * it rebuilds the list from the download manager's completed tasks, groups repeated eids and puts
 * an unfinished-download summary first. Lists longer than 15 are cut and end in a "more" cell, and
 * tapping a cell opens the player or a list screen.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.feature.mine.MyVideoItem;
import com.pritenor.video.feature.mine.VideoPosterHelper;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.history.HistoryPlayActivity;
import com.pritenor.video.feature.mine.offline.FinishedOfflineActivity;
import com.pritenor.video.feature.mine.offline.MyOfflineActivity;
import com.pritenor.video.feature.mine.offline.UnfinishedOfflineActivity;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.JavaUtils;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.OfflineDataModule.ActionRecord;
import com.pritenor.video.offline.Utils;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The row view itself. It owns one PosterAdapter for its whole life, and refreshes it each time
 * setItem is called.
 */
public class UIMineListItem extends FrameLayout {
    /**
     * Log tag used when a history cell is tapped for an entry with an empty eid.
     */
    private static final String TAG               = "UIMineListItem";
    private static final String TV = "tv";
    private static final String VARIETY = "variety";
    private Context             mContext;
    private View                mContentView;
    private ImageView           mVideoViewIcon;
    private TextView            mVideoViewItem;
    private TextView            mVideoViewName;
    private RecyclerView        mVideoViewList;
    private ImageView           mVideoViewTailimg;
    private PosterAdapter       mPosterAdapter;
    private MyVideoItem           mMyVideoItem;
    /**
     * Largest number of real posters kept in the strip. setData cuts longer lists to this size and
     * appends one placeholder, so a list of exactly LIST_NUM + 1 always ends in the "more" cell.
     */
    private static final int LIST_NUM = 15;
    /**
     * Threshold on a wrapper's repeat count from filterList. Records at or above it are shown once
     * per eid with a grouped title, and open the finished-offline list instead of playing.
     */
    private static final int WAPPER_COUNT = 3;
    /**
     * Code-only constructor; delegates with null attributes, so both paths run init.
     */
    public UIMineListItem(Context context) {
        this(context, null);
    }

    public UIMineListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Views must exist before setItem, because refresh writes into them without null checks.
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout to this FrameLayout, so the lookups
        // below search its children.
        mContentView = inflate(mContext, R.layout.ui_mine_list_item, this);
        mVideoViewIcon = (ImageView) mContentView.findViewById(R.id.my_video_list_item_icon);
        mVideoViewItem = (TextView) mContentView.findViewById(R.id.my_video_list_view_item);
        mVideoViewName = (TextView) mContentView.findViewById(R.id.my_video_list_view_name);
        mVideoViewTailimg = (ImageView) mContentView.findViewById(R.id.my_video_list_item_tailimg);
        mVideoViewList = (RecyclerView) mContentView.findViewById(R.id.poster_list);
        // The strip stays hidden until onPostExecute finds a non-empty entryWrapList.
        mVideoViewList.setVisibility(View.GONE);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mVideoViewList.setLayoutManager(mLayoutManager);
        // The adapter is built once, and its constructor takes its unfinished-download snapshot
        // now. Later downloads only show up in a new UIMineListItem.
        mPosterAdapter = new PosterAdapter();
        mVideoViewList.setAdapter(mPosterAdapter);
    }

    /**
     * Passing null hides the row through refresh, while keeping its space in the layout.
     */
    public void setItem(MyVideoItem item) {
        mMyVideoItem = item;
        refresh();
    }

    public MyVideoItem getItem(){
        return mMyVideoItem;
    }

    /**
     * Binds the header from mMyVideoItem, then starts the history task. The task is started only
     * when an item is set, so the task's captured item is never null.
     */
    private void refresh() {
        if (mMyVideoItem == null) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            // A URL icon wins over the resource id; the resource is used only when the URL is null
            // or empty.
            if (TextUtils.isEmpty(mMyVideoItem.itemIconUrl)) {
                mVideoViewIcon.setImageResource(mMyVideoItem.itemIconResId);
            } else {
                ImgUtils.load(mVideoViewIcon, mMyVideoItem.itemIconUrl);
            }
            mVideoViewItem.setText(mMyVideoItem.itemName);
            // A description of digits only whose value is zero, such as "0" or "00", is blanked,
            // and this is written back into the item itself. "12" or "abc" stay as they are.
            if(isNumeric(mMyVideoItem.mDesc)&&Integer.valueOf(mMyVideoItem.mDesc)==0){
                mMyVideoItem.mDesc ="";
            }
            mVideoViewName.setText(mMyVideoItem.mDesc);
            // The tail image is shown and loaded only when a press-icon URL is set; otherwise it
            // is removed from the layout.
            if (!TextUtils.isEmpty(mMyVideoItem.itemPressIconUrl)) {
                mVideoViewTailimg.setVisibility(View.VISIBLE);
                ImgUtils.load(mVideoViewTailimg, mMyVideoItem.itemPressIconUrl);
            } else {
                mVideoViewTailimg.setVisibility(View.GONE);
            }
            // Each refresh starts a new task. The serial executor runs them one after another, so
            // results reach the strip in the order the refreshes happened.
            new queryHistoryDataBaseAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            uploadPresentAction();
        }
    }

    /**
     * Wraps each history entry in a MineEntityWrapper, one to one and in the same order. Null
     * input gives null, so the caller can tell "no result" from an empty list.
     */
    private ArrayList<MineEntityWrapper> covertWrap(ArrayList<PlayHistoryEntry> src) {
        if (src == null) {
            return null;
        }
        ArrayList<MineEntityWrapper> result = new ArrayList<MineEntityWrapper>();

        for (PlayHistoryEntry entry : src) {
            MineEntityWrapper wrapper = new MineEntityWrapper(entry);
            result.add(wrapper);
        }
        return result;
    }

    /**
     * 同一个番剧，显示的时候，只显示一个
     */
    private ArrayList<PlayHistoryEntry> getFilterPlayHistoryList(ArrayList<PlayHistoryEntry> playHistoryList) {
        // A null list passes through as null; doInBackground never passes null here.
        if (playHistoryList == null) {
            return null;
        }
        ArrayList<PlayHistoryEntry> result = new ArrayList<PlayHistoryEntry>();

        ArrayList<String> filterList = new ArrayList<String>();
        // The first entry seen for each eid is kept, and later ones are dropped, keeping input
        // order. For example, eids [A, B, A, C] give [A, B, C]. Entries with a null eid also
        // collapse to the first one, since the list's contains matches null.
        for (PlayHistoryEntry entry : playHistoryList) {
            String eid = entry.getEid();
            if (!filterList.contains(eid)) {
                filterList.add(eid);
                result.add(entry);
            }
        }
        return result;
    }

    private void uploadPresentAction() {
    }
    
    
    /**
     * Feeds the poster strip. It holds either PlayHistoryEntry or ActionRecord wrappers, and
     * onBindViewHolder picks the cell layout from the element type and the position.
     */
    class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterHolder> {
        /**
         * Exactly what the RecyclerView shows, including any summary cell at the front and any
         * "more" placeholder at the end.
         */
        private ArrayList<MineEntityWrapper> mList = new ArrayList<>();
        /**
         * Unfinished download tasks read once at construction. Both filterList and
         * onBindViewHolder use this same snapshot to decide whether position 0 is the summary
         * cell.
         */
        private ArrayList<ActionRecord> mOfflineUncompletedEntryList;


        public PosterAdapter() {
            mOfflineUncompletedEntryList = (ArrayList) MVDownloadManager.getInstance(mContext).getAllUnCompleteTask(mContext);
        }

        /**
         * The list is deep-copied first, so the filtering and cutting below never change the
         * caller's list (an item's entryWrapList). A null or empty list returns early and
         * leaves the current contents as they are.
         */
        public void setData(ArrayList<MineEntityWrapper> list) {
            if (list == null || list.isEmpty()) {
                return;
            }

            ArrayList<MineEntityWrapper> wrapperList = null;
            try {
                wrapperList = (ArrayList<MineEntityWrapper>) JavaUtils.deepCopy(list);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the deep copy throws, wrapperList stays null and the adapter keeps what it showed
            // before.
            if (wrapperList == null|| wrapperList.isEmpty()) {
                return;
            }
            mList.clear();
            // Filtering runs on the copy before it is added, so for download records mList ends up
            // holding the rebuilt list, not the copy.
            filterList(wrapperList);
            mList.addAll(wrapperList);
            // Lists of up to 15 are shown whole, with no "more" cell.
            if (mList.size() <= LIST_NUM) {
                notifyDataSetChanged();
                return;
            }


            // Longer lists keep the first 15 and gain a placeholder of the same type as the first
            // element. For example, 20 entries become 15 plus one placeholder, 16 in all, and that
            // size is what onBindViewHolder tests for the "more" cell.
            ArrayList<MineEntityWrapper> subList = new ArrayList<>();
            subList.addAll(mList.subList(0, LIST_NUM));
            mList.clear();
            mList.addAll(subList);
            if (mList.get(0).getData() instanceof PlayHistoryEntry) {
                mList.add(new MineEntityWrapper(new PlayHistoryEntry()));
            } else if (mList.get(0).getData() instanceof ActionRecord) {
                mList.add(new MineEntityWrapper(new ActionRecord()));
            }
            notifyDataSetChanged();
        }

        /**
         * Acts only when the first element is an ActionRecord. History lists are left untouched.
         * The caller guarantees the list is not empty, so get(0) is valid.
         */
        private void filterList(ArrayList<MineEntityWrapper> wrapperList) {
            if(wrapperList.get(0).getData() instanceof ActionRecord) {
                // The incoming download records are thrown away, and the list is rebuilt from
                // every completed task the download manager reports.
                wrapperList.clear();
                ArrayList<ActionRecord> completedList = (ArrayList) MVDownloadManager.getInstance(mContext).getAllCompleteTask(mContext);
                for (ActionRecord vid : completedList) {
                    MineEntityWrapper entityWrapper = new MineEntityWrapper(vid);
                    wrapperList.add(entityWrapper);
                }
                ArrayList<MineEntityWrapper> temp = new ArrayList<>();
                // Each wrapper's count rises once for every other record with the same eid. For
                // example, three completed records sharing one eid each get two increments, while
                // a record with a unique eid gets none.
                for(int i=0;i<wrapperList.size();i++){
                    for(int s=0;s<wrapperList.size();s++ ){
                        if(s!=i){
                            if(TextUtils.equals(((ActionRecord)wrapperList.get(i).getData()).eid, ((ActionRecord)wrapperList.get(s).getData()).eid)) {
                                wrapperList.get(i).IntCount();
                            }
                        }
                    }
                }
                // Wrappers below the threshold are added one by one. Wrappers at or above it are
                // added only if no wrapper with the same eid is already in temp, so a large group
                // shows as its first record.
                for (MineEntityWrapper wrapper : wrapperList) {
                    // Adding stops once temp holds 17 wrappers, which is more than the 15 that
                    // setData keeps.
                    if (temp.size() <= LIST_NUM + 1) {
                        if (wrapper.getCount() < WAPPER_COUNT) {
                            temp.add(wrapper);
                        } else {
                            boolean repeatAdd = false;
                            for (MineEntityWrapper wrapper2 : temp) {
                                if (TextUtils.equals(((ActionRecord) wrapper.getData()).eid, ((ActionRecord) wrapper2.getData()).eid)) {
                                    repeatAdd = true;
                                    break;
                                }
                            }
                            if (!repeatAdd) {
                                temp.add(wrapper);
                            }
                        }
                    }
                }
                wrapperList.clear();
                // If any download is unfinished, its first record goes to position 0, and
                // onBindViewHolder draws that slot as the download summary.
                if (mOfflineUncompletedEntryList.size() > 0) {
                    wrapperList.add(0, new MineEntityWrapper(mOfflineUncompletedEntryList.get(0)));
                }
                wrapperList.addAll(temp);
            }
        }


        @Override
        public PosterHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Not attached here; the RecyclerView attaches the view, while the parent still
            // supplies its layout params.
            View view = LayoutInflater.from(mContext).inflate(R.layout.ui_poster_mine, viewGroup, false);
            return new PosterHolder(view);
        }

        @Override
        public void onBindViewHolder(PosterHolder viewHolder, final int position) {
            final MineEntityWrapper entityWrapper = mList.get(position);
            if(entityWrapper.getData() instanceof PlayHistoryEntry) {
                viewHolder.posterImage.setBackgroundResource(R.drawable.default_poster_media_zhijiao);
                viewHolder.posterImage.setVisibility(View.VISIBLE);
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.playProgress.setVisibility(View.VISIBLE);
                viewHolder.posterDownload.setVisibility(View.GONE);
                viewHolder.downloadProgress.setVisibility(View.GONE);
                viewHolder.posterMore.setVisibility(View.VISIBLE);
                // The placeholder added by setData: only the "more" view is shown, and tapping it
                // opens the play-history screen.
                if (position == mList.size() - 1 && mList.size() == LIST_NUM+1) {
                    viewHolder.posterMore.setVisibility(View.VISIBLE);
                    viewHolder.posterMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = HistoryPlayActivity.createIntent(mContext, "2");
                            mContext.startActivity(intent);
                        }
                    });
                    viewHolder.posterImage.setVisibility(View.GONE);
                    viewHolder.title.setVisibility(View.GONE);
                    viewHolder.playProgress.setVisibility(View.GONE);
                    viewHolder.posterDownload.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                } else {
                    // A normal history cell: title, poster, a click handler and the play progress.
                    viewHolder.posterMore.setVisibility(View.GONE);
                    viewHolder.posterDownload.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                    final PlayHistoryEntry entity = (PlayHistoryEntry) entityWrapper.getData();
                    viewHolder.title.setText(entity.getTitle());
                    VideoPosterHelper posterHelper = new VideoPosterHelper();
                    posterHelper.loadPoster(mContext, entity, viewHolder.posterImage);
                    viewHolder.posterImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Local playback is tried only when the entry has a video URI and
                            // Utils reports it as offline; every other case goes to
                            // playOnLineVideo.
                            if (!TextUtils.isEmpty(entity.getVideo_uri())
                                    && Utils.isOfflineVideo(entity)) {
                                String openId = NewBossManager.getInstance().getOpenId(entity.getCp());
                                String accessToken = NewBossManager.getInstance().getAccessToken(entity.getCp());

                                // Episodes of the same eid are sorted by OnlineEpisode's own
                                // ordering. The start index is the position whose id equals the
                                // entry's vid, with later matches overwriting earlier ones; it
                                // stays 0 when none match.
                                List<OnlineEpisode> episodes = OfflineDBManager.getInstance(mContext).getOnlineEpisodeByEid(entity.getEid());
                                if (episodes != null && episodes.size() > 0) {
                                    int episodeIndex = 0;
                                    Collections.sort(episodes);
                                    for (int i = 0; i < episodes.size(); i++) {
                                        if (TextUtils.equals(episodes.get(i).getId(), entity.getVid())) {
                                            episodeIndex = i;
                                        }
                                    }
                                    // The player may return no intent, in which case the tap does
                                    // nothing.
                                    Intent intent = Player.getPlayOfflineVideoIntent(mContext, episodeIndex, episodes, openId, accessToken);
                                    if (intent != null) {
                                        mContext.startActivity(intent);
                                    }

                                } else {
                                    playOnLineVideo();
                                }
                            } else {
                                playOnLineVideo();
                            }
                        }

                        // Only writes an error log when the entry's eid is empty.
                        private void playOnLineVideo() {
                            if (TextUtils.isEmpty(entity.getEid())) {
                                LogUtils.e(TAG, "eid is empty");
                            }
                        }

                    });
                    // Percent watched in integer arithmetic: an offset of 30 with a duration of
                    // 120 gives 25. A zero duration skips the update, so no division by zero
                    // happens.
                    if (entity.getDuration() != 0) {
                        viewHolder.playProgress.setProgress(entity.getOffset() * 100 / entity.getDuration());
                    }
                    setHolderMargin(viewHolder, position);
                }
            } else if (entityWrapper.getData() instanceof ActionRecord){
                // Download cells also reset both shadow views, which history cells never use.
                viewHolder.posterImage.setVisibility(View.VISIBLE);
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.playProgress.setVisibility(View.VISIBLE);
                viewHolder.posterDownload.setVisibility(View.GONE);
                viewHolder.downloadProgress.setVisibility(View.GONE);
                viewHolder.posterMore.setVisibility(View.VISIBLE);
                viewHolder.posterImageShadow.setVisibility(View.GONE);
                viewHolder.posterShadow.setVisibility(View.INVISIBLE);
                // The summary slot exists only when the adapter's snapshot had unfinished tasks,
                // which matches the record filterList put first.
                if(position == 0 && mOfflineUncompletedEntryList.size() > 0) {
                    viewHolder.posterMore.setVisibility(View.GONE);
                    viewHolder.playProgress.setVisibility(View.GONE);
                    DownloadingWrapper wrapper = getDownloadingNum(mOfflineUncompletedEntryList);
                    // No task is running or pending. The title is set from the status only when
                    // all unfinished tasks share one status; the pause icon is shown either way.
                    if(wrapper.num == 0) {
                        if(isAllStatusUniform(mOfflineUncompletedEntryList)) {
                            updateDesByStatus(mOfflineUncompletedEntryList.get(0).download_status, viewHolder.title);
                        }
                        viewHolder.posterDownload.setVisibility(View.VISIBLE);
                        viewHolder.downloadProgress.setVisibility(View.GONE);
                        viewHolder.posterDownload.setImageDrawable(getResources().getDrawable(R.drawable.icon_download_pause));
                    } else if(wrapper.num == 1) {
                        viewHolder.posterDownload.setVisibility(View.GONE);
                        viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        if(wrapper.record.total_bytes != 0)
                        viewHolder.downloadProgress.setText(String.valueOf(wrapper.record.current_bytes * 100L / wrapper.record.total_bytes) + "%");
                        else
                        viewHolder.downloadProgress.setText(String.valueOf(0) + "%");
                        viewHolder.title.setText(getResources().getString(R.string.offline_downloading, wrapper.title));
                        viewHolder.posterImageShadow.setVisibility(View.VISIBLE);
                    } else if(wrapper.num > 1) {
                        viewHolder.posterShadow.setVisibility(View.VISIBLE);
                        viewHolder.posterDownload.setVisibility(View.VISIBLE);
                        viewHolder.downloadProgress.setVisibility(View.GONE);
                        viewHolder.posterDownload.setImageDrawable(getResources().getDrawable(R.drawable.icon_download));
                        viewHolder.title.setText(getResources().getQuantityString(R.plurals.offline_num, mOfflineUncompletedEntryList.size(),mOfflineUncompletedEntryList.size()));
                    }
                    // The summary always shows the first unfinished record's poster, and opens the
                    // unfinished-downloads screen when tapped.
                    ImgUtils.load(viewHolder.posterImage, mOfflineUncompletedEntryList.get(0).poster);
                    viewHolder.posterImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(UnfinishedOfflineActivity.createIntent(mContext));
                        }
                    });
                    setHolderMargin(viewHolder, position);
                } else if (position == mList.size() - 1 && mList.size() == LIST_NUM+1) {
                    viewHolder.posterMore.setVisibility(View.VISIBLE);
                    viewHolder.posterMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = MyOfflineActivity.createIntent(mContext);
                            mContext.startActivity(intent);
                        }
                    });
                    viewHolder.posterImage.setVisibility(View.GONE);
                    viewHolder.title.setVisibility(View.GONE);
                    viewHolder.playProgress.setVisibility(View.GONE);
                    viewHolder.posterDownload.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                } else {
                    viewHolder.posterMore.setVisibility(View.GONE);
                    viewHolder.posterDownload.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                    final ActionRecord entity = (ActionRecord) entityWrapper.getData();
                    // Grouped records show the title plus a pluralized count taken from the
                    // wrapper's count; single records show their sub-title.
                    if(entityWrapper.getCount() >= WAPPER_COUNT) {
                        String str = entity.title;
                        viewHolder.posterShadow.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(str + getResources().getQuantityString(R.plurals.offline_num_title, entityWrapper.getCount(),entityWrapper.getCount()));
                    } else {
                        viewHolder.title.setText(entity.sub_title);
                    }
                    ImgUtils.loadmineImage(viewHolder.posterImage, entity.poster);
                    viewHolder.posterImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tapped record alone becomes a one-episode list, so playback
                            // starts at index 0 and passes empty openId and accessToken values.
                            List<MineEntityWrapper> wrappers = new ArrayList<MineEntityWrapper>();
                            wrappers.add(entityWrapper);
                            List<OnlineEpisode> list = transformToOnlineEpisode(wrappers);
                            if(entity instanceof ActionRecord) {
                                if(entityWrapper.getCount() < WAPPER_COUNT) {
                                    Intent intent = Player.getPlayOfflineVideoIntent(mContext, 0, list, "", "");
                                    if(intent != null) {
                                        mContext.startActivity(intent);
                                    }
                                }else {
                                    // Grouped records open the finished-offline list for that eid
                                    // instead of playing.
                                    mContext.startActivity(FinishedOfflineActivity.createIntent(mContext, entity.eid));
                                }
                            }
                        }
                    });
                    // Play history is looked up by the vid with any suffix from '@' on removed.
                    // Progress is set only for non-grouped records, using the same integer percent
                    // as history cells.
                    PlayHistoryManager.getInstance(VApplication.getAppContext()).queryPlayHistoryByVid(filterVid(entity.vid), new PlayHistoryManager.IQueryHistoryEntryListener() {
                        @Override
                        public void queryHistoryEntryCallback(PlayHistoryEntry playHistoryEntry) {
                            if(playHistoryEntry!=null) {
                                if (playHistoryEntry.getDuration() != 0 && entityWrapper.getCount() < WAPPER_COUNT) {
                                    viewHolder.playProgress.setProgress(playHistoryEntry.getOffset() * 100 / playHistoryEntry.getDuration());
                                }
                            }
                        }
                    });
                    setHolderMargin(viewHolder, position);
                }
            }
        }

        /**
         * Result of scanning unfinished tasks: how many are active, and the title and record of
         * the first active one.
         */
        private class DownloadingWrapper {
            int num;
            String title;
            ActionRecord record;
        }

        /**
         * A task counts as active when it is running or pending. Only the first active task fills
         * title and record, and both stay null when num is 0.
         */
        private DownloadingWrapper getDownloadingNum(ArrayList<ActionRecord> recordList) {
            DownloadingWrapper wrapper = new DownloadingWrapper();
            for(ActionRecord record : recordList) {
                if(record.download_status == OfflineConstants.STATUS_RUNNING || record.download_status == OfflineConstants.STATUS_PENDING) {
                    wrapper.num ++;
                    if(wrapper.num == 1) {
                        wrapper.title = record.title;
                        wrapper.record = record;
                    }
                }
            }

           return wrapper;
        }

        /**
         * True when every record has the same status as the first. The list must not be empty; the
         * caller only reaches here when the snapshot has entries.
         */
        private boolean isAllStatusUniform(List<ActionRecord> list) {
            boolean isAllUniform = true;
            int status = list.get(0).download_status;
            for(ActionRecord record : list) {
                if(record.download_status != status) {
                    isAllUniform = false;
                }
            }

            return isAllUniform;
        }

        /**
         * Maps a download status to its text. STATUS_WAITING_RETRY shows the same text as a
         * running download, and any unlisted status clears the text.
         */
        private void updateDesByStatus(int status, TextView view) {
            switch (status) {
                case OfflineConstants.STATUS_PENDING:
                    view.setText(R.string.download_queue);
                    break;
                case OfflineConstants.STATUS_PAUSE:
                    view.setText(R.string.download_paused);
                    break;
                case OfflineConstants.STATUS_WAITING_WIFI:
                    view.setText(R.string.download_url_waiting_no_wifi);
                    break;
                case OfflineConstants.STATUS_WAITING_RETRY:
                    view.setText(R.string.download_running);
                    break;
                case OfflineConstants.STATUS_INSUFFICIENT_SPACE:
                    view.setText(R.string.download_insufficient_space);
                    break;
                case OfflineConstants.STATUS_SUCCESS:
                    view.setText(R.string.download_finished);
                    break;
                case OfflineConstants.STATUS_FAIL:
                    view.setText(R.string.download_fail);
                    break;
                case OfflineConstants.STATUS_WAITING_ON_DATA:
                    view.setText(R.string.download_url_waiting_data);
                    break;
                case OfflineConstants.STATUS_STARTING:
                    view.setText(R.string.download_starting);
                    break;
                case OfflineConstants.STATUS_FAIL_LIMIT_VIP:
                    view.setText(R.string.offline_fail_limit_vip);
                    break;
                case OfflineConstants.STATUS_COPYRIGHT_RESTRICT:
                    view.setText(R.string.copyright_restrict);
                    break;
                default:
                    view.setText("");
            }
        }
        
        /**
         * The loop runs over the whole string, and each space found overwrites len, so len ends at
         * the lowest space index. For example, "Show Name 12" becomes "Show", and a title with no
         * space becomes "".
         */
        private String filterTitle(String title) {
            char[] chars = title.toCharArray();
            int i = chars.length - 1;
            int len = 0;
            // 从后到前找到第一个空格
            for (; i >= 0; i--) {
                if (chars[i] == ' ') {
                    len = i;
                }
            }
            title = title.substring(0, len);
            return title;
        }

        /**
         * Returns the part before the first '@', or the whole vid when there is none. For example,
         * "abc@1080" gives "abc".
         */
        private String filterVid(String vid) {
            char[] chars = vid.toCharArray();
            int len = chars.length;
            int i = 0;
            for(; i< len; i++) {
                if(chars[i] == '@'){
                    break;
                }
            }
            vid = vid.substring(0, i);
            return vid;
        }

        /**
         * Only the first cell gets the left inset, and every cell gets the right spacing. This is
         * reapplied on each bind because a recycled holder can move between position 0 and other
         * positions.
         */
        private void setHolderMargin(PosterHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            ViewGroup.MarginLayoutParams margins;

            if (params instanceof ViewGroup.MarginLayoutParams) {
                margins = (ViewGroup.MarginLayoutParams) params;
            } else {
                // Params without margin support are copied into MarginLayoutParams, keeping their
                // width and height, so setMargins can be used.
                margins = new ViewGroup.MarginLayoutParams(params);
            }
            if (position == 0) {
                margins.setMargins((int) getResources().getDimension(R.dimen.video_poster_item_left_margin),
                        0, (int) getResources().getDimension(R.dimen.video_poster_right), 0);
            } else {
                margins.setMargins(0, 0, (int) getResources().getDimension(R.dimen.video_poster_right), 0);
            }
            holder.itemView.setLayoutParams(margins);
        }

        @Override
        public int getItemCount() {
            // Counts every cell, including any summary cell at the front and the "more"
            // placeholder.
            return mList.size();
        }

   

        /**
         * Caches the sub-views of one poster cell so that binding does no lookups.
         */
        class PosterHolder extends RecyclerView.ViewHolder {
            FrameLayout posterMore;
            ImageView posterDownload;
            TextView downloadProgress;
            ImageView posterImage;
            ImageView posterImageShadow;
            TextView title;
            ProgressBar playProgress;
            View posterShadow;

            public PosterHolder(View v) {
                super(v);
                posterMore = (FrameLayout) v.findViewById(R.id.v_poster_more);
                posterDownload = (ImageView) v.findViewById(R.id.v_poster_download);
                downloadProgress = (TextView) v.findViewById(R.id.v_poster_download_progress);
                posterImage = (ImageView) v.findViewById(R.id.v_poster_image);
                posterImageShadow = (ImageView) v.findViewById(R.id.v_poster_image_shadow);
                playProgress = (ProgressBar) v.findViewById(R.id.v_play_progress);
                title = (TextView) v.findViewById(R.id.poster_title);
                posterShadow = v.findViewById(R.id.poster_shadow);
            }
        }
    }

    /**
     * Loads play history off the main thread for the item captured when it was created, then hands
     * the result to the strip.
     */
    private class queryHistoryDataBaseAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Null until doInBackground has loaded history; onPostExecute then copies it into
         * entryWrapList on the main thread.
         */
        private ArrayList<MineEntityWrapper> mHistoryEntryWrapList;
        /**
         * The item this task was started for, kept so a later setItem does not change what it works on.
         */
        private final MyVideoItem mItem = mMyVideoItem;

        @Override
        protected Void doInBackground(Void... params) {
            // Only an item with tag 3 loads history. For any other item, mHistoryEntryWrapList
            // stays null and onPostExecute shows the item's existing entryWrapList.
            if (mItem.tag != 3) {
                return null;
            }
            ArrayList<PlayHistoryEntry> playHistoryList = PlayHistoryManager.getInstance(VApplication.getAppContext())
                    .queryOrderPlayTimeAllHistoryByDesc();
            if (playHistoryList == null) {
                return null;
            }
            if (playHistoryList == null) {
                return null;
            }
            ArrayList<PlayHistoryEntry> filterList = new ArrayList<>();
            for (PlayHistoryEntry node : playHistoryList) {
                // Entries that are null or have no video URI are skipped before deduplication.
                if (node == null || node.getVideo_uri() == null) {
                    continue;
                }
                CipherUtils.MD5(node.getVideo_uri());
                filterList.add(node);
            }
            // Deduplication keeps the first entry per eid in the order the query returned, then
            // each survivor is wrapped for the adapter.
            filterList = getFilterPlayHistoryList(filterList);
            mHistoryEntryWrapList = covertWrap(filterList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // entryWrapList is replaced here on the main thread, so a later refresh's background
            // query never changes it while it is read or copied.
            if (mHistoryEntryWrapList != null) {
                mItem.entryWrapList.clear();
                mItem.entryWrapList.addAll(mHistoryEntryWrapList);
            }
            // An empty list hides the strip. Otherwise the list is handed to setData, which
            // deep-copies it, so the adapter's filtering never changes entryWrapList.
            if (mItem.entryWrapList.size() == 0) {
                mVideoViewList.setVisibility(View.GONE);
            } else {
                mVideoViewList.setVisibility(View.VISIBLE);
                mPosterAdapter.setData(mItem.entryWrapList);
            }
        }
    }

    /**
     * Null or empty gives false. The pattern must match the whole string, so "12" is true while
     * "-1" or "1.5" are false.
     */
    private boolean isNumeric(String str){
        if(str==null||str.length()==0) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Builds one OnlineEpisode per wrapper, in order. Every wrapper must hold an ActionRecord, or
     * the cast below throws; a null list gives an empty result.
     */
    public List<OnlineEpisode> transformToOnlineEpisode(List<MineEntityWrapper> mList) {
        List<OnlineEpisode> list = new ArrayList<OnlineEpisode>();

        if(mList == null || mList.size() < 0) {
            return list;
        }
        for (MineEntityWrapper item : mList) {
            OfflineDataModule.ActionRecord entity = (OfflineDataModule.ActionRecord)item.getData();
            OnlineEpisode episode = new OnlineEpisode();
            episode.setCi(entity.getEpisode());
            episode.setName(entity.sub_title);
            episode.setId(entity.vid);
            episode.setGroupMediaId(entity.eid);
            episode.setOfflineFlag(true);
            episode.setDate(entity.date);
            episode.setOfflineFileName(entity.local_path);
            episode.setOfflineDownloadId(entity.vendor_download_id);
            episode.setOfflineTaskVidJson(entity.download_url);
            episode.setMediaStyle(Player.mapVideoType(entity.category));
            episode.setPosterImage(entity.poster);
            // The plugin id prefers the vendor name and falls back to cp when the vendor name is
            // empty; cps always holds just that record's cp.
            if (TextUtils.isEmpty(entity.vendor_name)) {
                episode.setPluginId(entity.cp);
            } else {
                episode.setPluginId(entity.vendor_name);
            }

            List<String> cpList = new ArrayList<String>();
            cpList.add(entity.cp);
            episode.setCps(cpList);

            list.add(episode);
        }

        return list;
    }

}
