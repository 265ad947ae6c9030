/*
 * Groups local video items under one card. A holder entity collects child entries and can order
 * them by an episode number found in their titles. normalizeData then derives the holder's url,
 * path, title, target and display texts from those children. A holder with more than one child
 * counts as a directory card, and one with a single child mirrors that child, so normalizeData
 * should run after every add and removeAll call. Children get a back reference to the holder and
 * its directory path, and getPath reads that path from a single child.
 */
package com.pritenor.video.entity;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.entity.TinyCardEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalEntity extends TinyCardEntity {

    public long _id;

    public String mediaMimeType;

    public long mediaLastModified;

    public String bucketId;

    public String bucketName;

    private boolean idDeleteed = false;

    private String url;

    /**
     * Children of this holder; add keeps nulls out of it, and entries equal to one already
     * present.
     */
    private ArrayList<LocalEntity> localMediaList = new ArrayList<>();
    public ArrayList<String> mUrlList = new ArrayList<>();
    public ArrayList<String> mTitleList = new ArrayList<>();

    public boolean mIsCamera = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsCamera() {
        mIsCamera = true;
    }

    public int size() {
        return localMediaList.size();
    }

    /**
     * Returns the backing list itself, so changes made by the caller change this holder's
     * children.
     */
    public ArrayList<LocalEntity> getLocalMediaList() {
        return localMediaList;
    }

    /**
     * Clears and refills the shared mUrlList, so a list obtained earlier changes with each later
     * call; order follows localMediaList.
     */
    public ArrayList<String> getUrlList() {

        mUrlList.clear();
        for (LocalEntity localEntity : localMediaList) {
            mUrlList.add(localEntity.getUrl());
        }
        return mUrlList;
    }

    /**
     * Reuses mTitleList the same way getUrlList reuses mUrlList, holding child titles instead.
     */
    public ArrayList<String> getTitleList() {

        mTitleList.clear();
        for (LocalEntity localEntity : localMediaList) {
            mTitleList.add(localEntity.getTitle());
        }
        return mTitleList;
    }

    /**
     * Duplicates are found by equals through contains, so each call scans the whole list.
     */
    public void add(LocalEntity localEntity) {
        if (localEntity != null && !localMediaList.contains(localEntity)) {
            localMediaList.add(localEntity);
        }
    }

    /**
     * Removal also matches by equals; a null argument leaves the list unchanged.
     */
    public void removeAll(List<LocalEntity> entities) {
        if (entities != null) {
            localMediaList.removeAll(entities);
        }
    }

    /**
     * Orders children ascending by episode number. Titles without a marker count as 0 and sort
     * first, and Collections.sort is stable, so their relative order is kept.
     */
    public void sort() {
        Collections.sort(localMediaList, new Comparator<LocalEntity>() {

            @Override
            public int compare(LocalEntity lhs, LocalEntity rhs) {
                return getEpisode(lhs.getTitle()) - getEpisode(rhs.getTitle());
            }

            // Extracts the episode number from a title marker like "第12集"; 0 if absent
            public int getEpisode(String title) {
                Pattern p = Pattern.compile("\\u7b2c[0-9]+\\u96c6");
                Matcher m = p.matcher(title);
                if (m.find()) {
                    String episode = m.group();
                    try {
                        // Drops the one-character marker on each side of the match, so a
                        // four-character match keeps its two middle digits. A digit run too long
                        // for an int makes valueOf throw, which falls back to 0.
                        return Integer.valueOf(episode.substring(1, episode.length() - 1));
                    } catch (Exception e) {
                        return 0;
                    }
                }
                return 0;
            }
        });
    }

    public void normalizeData(Context context) {
        // Read before setUrl changes anything. For a directory it is the first child's url cut at
        // its last separator, e.g. /sdcard/Movies/a.mp4 gives /sdcard/Movies; for one child it is
        // that child's parentPath.
        String dir = getPath();
        if (size() > 1) {
            // A directory card points at its folder and a single-item card at the child's own url;
            // an empty holder keeps its url.
            setUrl(dir);
        } else if (size() == 1) {
            setUrl(localMediaList.get(0).getUrl());
        }
        setPath(dir);
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                // Each child points back to this holder and to dir, the value getPath later reads
                // from a single child.
                localMediaList.get(i).setParent(this);
                localMediaList.get(i).setParentPath(dir);
            }
            // The host is chosen from the child count at this moment; a later add or removeAll
            // leaves it stale until normalizeData runs again.
            setTarget(VEntitys.createLinkHost(localMediaList.size() > 1 ? "local_dir_video" : "local_video"));
            setTitle(getName(context));
            setLeftText(get(0).getLeftText());
            // size() supplies both the plural quantity and the format argument.
            setRightText(context.getResources().getQuantityString(R.plurals.v_video_count, size(), size()));
            setImageUrl(get(0).getImageUrl());
        }
    }

    public LocalEntity get(int index) {
        return localMediaList.get(index);
    }

    /**
     * Returns null when empty instead of throwing as get(0) would.
     */
    public LocalEntity getFirstItem() {
        if (localMediaList.size() > 0) {
            return localMediaList.get(0);
        }
        return null;
    }

    public boolean isDirType() {
        return (localMediaList.size() > 1);
    }

    /**
     * Empty string when there are no children, when the first child is null, or when a directory
     * child's url is empty or has no separator. A single child's parentPath may itself be null.
     */
    public String getPath() {
        String path = "";
        if (localMediaList.size() > 0) {
            LocalEntity item = localMediaList.get(0);
            if (item != null) {
                if (isDirType()) {
                    String itemPath = item.getUrl();
                    if (!TextUtils.isEmpty(itemPath)) {
                        int index = itemPath.lastIndexOf(File.separatorChar);
                        if (index != -1) {
                            path = itemPath.substring(0, index);
                        }
                    }
                } else {
                    path = item.getParentPath();
                }
            }
        }
        return path;
    }

    /**
     * Stored value set by normalizeData, separate from the value getPath derives.
     */
    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathValue() {
        return this.path;
    }

    /**
     * The camera flag wins before any count check. Otherwise one child gives its title and several
     * give the first child's bucketName.
     */
    private String getName(Context context) {
        if (localMediaList.size() > 0) {
            LocalEntity item = localMediaList.get(0);
            if (item != null) {
                if (mIsCamera) {
                    return context.getResources().getString(R.string.v_mycamera);
                }
                if (localMediaList.size() == 1) {
                    return item.getTitle();
                } else {
                    return item.bucketName;
                }
            }
        }
        return "";
    }

    private String leftText;

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    private String rightText;

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    private boolean editmode;


    public boolean isEditmode() {
        return editmode;
    }

    public void setEditmode(boolean editmode) {
        this.editmode = editmode;
    }


    private boolean isselect;

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }


    /**
     * Set by the holding entity's normalizeData.
     */
    private LocalEntity parent;

    public LocalEntity getParent() {
        return parent;
    }

    public void setParent(LocalEntity parent) {
        this.parent = parent;
    }

    private String parentPath;

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

}
