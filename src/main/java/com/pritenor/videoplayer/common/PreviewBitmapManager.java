/*
 * Builds seek-preview thumbnails. A JSON description lists numbered sprite images and a grid size;
 * each image is downloaded through Glide, then decoded and cut into grid tiles on an IO thread. A
 * self-rescheduling poll joins all tiles in image-number order into one list. Callers use the
 * single instance: createBitmaps starts the work, isPrepared turns true once every tile is
 * present, getBitmaps then returns the list from the cache, and destoryBitmaps stops polling and
 * drops the instance. Glide callbacks and the poll share mImageTaskMap under mTaskMapLock, while
 * mLock keeps decoding to one image at a time.
 */
package com.pritenor.videoplayer.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewBitmapManager {

    private static final String TAG = "PreviewBitmapManager";

    private static final String BITMAPS_TAG = "bitmaps";
    /**
     * 预览图图片列表
     */
    private List<Bitmap> mBitmaps = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    private volatile static PreviewBitmapManager sPreviewBitmapManager;
    private Context mContext;
    private ImageDataBean mImageDataBean;
    /**
     * Maps an image number from the JSON to the task handling it. An entry appears only after
     * Glide reports success or failure, so its size counts the downloads that have been answered.
     */
    private LinkedHashMap<String, MyHandleImageTask> mImageTaskMap = new LinkedHashMap<>();
    private LruCache<String, List<Bitmap>> mLruCache;
    /**
     * Written by the poll thread and read by callers, hence volatile.
     */
    private volatile boolean isPrepared = false;
    /**
     * Held for a whole decode-and-split, so at most one image is decoded at a time.
     */
    private final Object mLock = new Object();
    /**
     * Taken by the Glide callbacks, the poll task and destoryBitmaps around mImageTaskMap.
     */
    private final Object mTaskMapLock = new Object();

    private PreviewBitmapManager() {
        initLRUCache();
    }

    private void initLRUCache() {
        //可使用内存为最大内存的八分之一
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Only the BITMAPS_TAG entry is ever stored, and it holds the finished tile list.
        mLruCache = new LruCache<>(cacheSize);
    }

    public static PreviewBitmapManager getInstance() {
        // Double-checked locking on a volatile field. After destoryBitmaps nulls it, the next call
        // builds a fresh manager with an empty cache.
        if (sPreviewBitmapManager == null) {
            synchronized (PreviewBitmapManager.class) {
                if (sPreviewBitmapManager == null) {
                    sPreviewBitmapManager = new PreviewBitmapManager();
                }
            }
        }
        return sPreviewBitmapManager;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public List<Bitmap> getBitmaps() {
        // Null until a preview has been prepared, and again after a new createBitmaps call removes
        // the entry.
        return mLruCache.get(BITMAPS_TAG);
    }

    public void createBitmaps(Context context, String sdkInfo) {
        if (TextUtils.isEmpty(sdkInfo)) {
            return;
        }
        // Discards a completed earlier preview, both the list and its cache entry, before loading
        // a new one.
        if (isPrepared) {
            clearBitmaps();
            mLruCache.remove(BITMAPS_TAG);
            mImageTaskMap.clear();
            isPrepared = false;
        }
        mContext = context;
        mImageDataBean = new ImageDataBean(sdkInfo);
        // Unparsable JSON or an empty image list returns before any download, so the poll never
        // starts and isPrepared stays false.
        if (mImageDataBean.mImageMap == null || mImageDataBean.mImageMap.isEmpty()) {
            return;
        }
        for (String key : mImageDataBean.mImageMap.keySet()) {
            String imageUrl = mImageDataBean.mImageMap.get(key);
            LogUtils.d(TAG, "imageUrl:" + imageUrl);
            // downloadOnly fetches each image to a file. The key captured here is the image number
            // that is later used for ordering.
            Glide.with(mContext).downloadOnly()
                    .load(imageUrl)
                    .into(new CustomTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                            // Decoding moves to an IO thread. The task enters the map after it is
                            // submitted, and the poll waits on its isFinished flag anyway.
                            MyHandleImageTask myHandleImageTask = new MyHandleImageTask(file);
                            AsyncTaskUtils.exeIOTask(myHandleImageTask);
                            synchronized (mTaskMapLock) {
                                if (mImageTaskMap != null) {
                                    mImageTaskMap.put(key, myHandleImageTask);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed download still gets a finished entry, so the poll can reach
                            // its size check; its isLoadDone stays false.
                            MyHandleImageTask failedTask = new MyHandleImageTask(null);
                            failedTask.isFinished = true;
                            synchronized (mTaskMapLock) {
                                if (mImageTaskMap != null) {
                                    mImageTaskMap.put(key, failedTask);
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // Removing any queued copy first keeps a single poll chain running.
        AsyncTaskUtils.removeIoCallBack(mDectectTask);
        AsyncTaskUtils.exeIOTask(mDectectTask);
    }

    public void destoryBitmaps() {
        // Dropping the context and the singleton lets the next getInstance start from a blank
        // state; the cache goes with the old instance.
        mContext = null;
        if (mBitmaps != null) {
            clearBitmaps();
        }
        synchronized (mTaskMapLock) {
            if(mImageTaskMap != null){
                mImageTaskMap.clear();
            }
        }
        AsyncTaskUtils.removeIoCallBack(mDectectTask);
        mDectectTask = null;
        isPrepared = false;
        releaseInstance();
    }

    private void clearBitmaps() {
        try {
            // Clears the shared list in place rather than replacing it, because the cache entry
            // refers to the same object.
            mBitmaps.clear();
        } catch (Exception e) {
            LogUtils.d(TAG, "clear bitmaps err:" + e.toString());
        }
    }

    private static void releaseInstance() {
        sPreviewBitmapManager = null;
    }

    /**
     * 将大图分割成小图片
     */
    public List<Bitmap> split(Bitmap bitmap, int xPiece, int yPiece) {
        // Capacity is the tile count. xPiece and yPiece must be positive, since width % xPiece
        // below throws on zero.
        List<Bitmap> pieces = new ArrayList<>(xPiece * yPiece);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: width 1003 with xPiece 10 gives 1003 % 10 = 3 and xValue 7. That is a scale of
        // 1010/1003, a copy about 1010 pixels wide and tiles 101 pixels wide; heights work the
        // same way.
        int xValue = xPiece - (width % xPiece);
        int yValue = yPiece - (height % yPiece);
        Matrix matrix = new Matrix();
        float afterWidth = (float) (xValue + width) / width;
        float afterHeight = (float) (yValue + height) / height;
        //等比例扩大原图的宽或高，使其可以等此宽或高分割
        matrix.postScale(afterWidth, afterHeight);
        Bitmap fullBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        int fullBitmapWidth = fullBitmap.getWidth();
        int fullBitmapHeight = fullBitmap.getHeight();
        int perWidth = fullBitmapWidth / xPiece;
        int perHeight = fullBitmapHeight / yPiece;
        // Tiles are added row by row, left to right, so a tile's index is j * xPiece + i.
        for (int j = 0; j < yPiece; j++) {
            for (int i = 0; i < xPiece; i++) {
                Bitmap piece = Bitmap.createBitmap(fullBitmap, perWidth * i, perHeight * j, perWidth, perHeight);
                pieces.add(piece);
            }
        }
        return pieces;
    }

    class MyHandleImageTask implements Runnable {

        /**
         * Null only for failed downloads, whose tasks are marked finished and never run.
         */
        File mImageFile;
        private List<Bitmap> mTaskBitmaps;
        /**
         * True only when decode and split both succeeded; the poll copies tiles only from such
         * tasks.
         */
        private volatile boolean isLoadDone;
        /**
         * Set in finally, so a decode failure, or an exception from split, still marks the task
         * done for the poll.
         */
        private volatile boolean isFinished;

        MyHandleImageTask(File imageFile) {
            mImageFile = imageFile;
        }

        @Override
        public void run() {
            // Holding mLock serializes decodes across tasks, so only one full-size image is
            // decoded and split at a time.
            synchronized (mLock) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(mImageFile);
                    Bitmap temp = BitmapFactory.decodeStream(inputStream);
                    // decodeStream returns null for unreadable data; turning that into an
                    // IOException reuses the failure path.
                    if (temp == null) {
                        throw new IOException("decode failed: " + mImageFile);
                    }
                    // Uses the grid size parsed by the current ImageDataBean.
                    mTaskBitmaps = split(temp, mImageDataBean.width_piece, mImageDataBean.height_piece);
                    isLoadDone = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoadDone = false;
                } finally {
                    isFinished = true;
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the JSON string into numbered image urls, sorted by number, and the tile grid size;
     * image_num is the number of urls.
     */
    class ImageDataBean {
        private String PREVIEW_IMAGE_MAP = "preview_image_map";
        private String PREVIEW_IMG = "preview_img";

        private LinkedHashMap<String, String> mImageMap;
        private String mSdkInfo;
        private int height_piece;
        private int width_piece;
        private LinkedHashMap<String, String> mImageSize;
        private int image_num;
        private String SIZE = "size";

        ImageDataBean(String sdkInfo) {
            mSdkInfo = sdkInfo;
            parseParams();
        }

        private void parseParams() {
            try {
                // Expected shape: preview_image_map holds preview_img, an object of numbered urls,
                // and size, an object with height and width tile counts. Both are read as strings
                // and parsed again by getMap.
                JSONObject jsonObject = new JSONObject(mSdkInfo);
                JSONObject json = jsonObject.getJSONObject(PREVIEW_IMAGE_MAP);
                mImageMap = getMap(json.getString(PREVIEW_IMG));
                // Keys must be integers, or sortMap throws NumberFormatException.
                mImageMap = sortMap(mImageMap);

                image_num = mImageMap.size();
                mImageSize = getMap(json.getString(SIZE));
                // Only JSONException is caught. A missing height or width, or a non-numeric value,
                // throws out of the constructor and out of createBitmaps.
                height_piece = Integer.parseInt(Objects.requireNonNull(mImageSize.get("height")));
                width_piece = Integer.parseInt(Objects.requireNonNull(mImageSize.get("width")));
                LogUtils.d(TAG, "parseParams, mImageMap: " + mImageMap + ", mImageSize: " + mImageSize + ", height_piece:" + height_piece + ", width_piece:" + width_piece);
            } catch (JSONException e) {
                // Null tells createBitmaps to stop before downloading.
                mImageMap = null;
                LogUtils.d(TAG, "msg: " + e.getMessage());
            }
        }

        private LinkedHashMap<String, String> getMap(String content) {
            try {

                // A malformed string yields an empty map, which for preview_img also makes
                // createBitmaps stop early. All values are read with getString, so numbers come
                // back as their text.
                JSONObject obj = new JSONObject(content);
                Iterator it = obj.keys();
                LinkedHashMap<String, String> previewMap = new LinkedHashMap<>();
                while (it.hasNext()) {// 遍历JSONObject
                    String key = (String) it.next();
                    previewMap.put(key, obj.getString(key));
                }
                return previewMap;
            } catch (JSONException e) {
                e.printStackTrace();
                return new LinkedHashMap<>();
            }
        }

        /**
         * Orders entries by numeric key, so keys "10", "2", "1" come out as 1, 2, 10 rather than
         * in text order.
         */
        private LinkedHashMap<String, String> sortMap(Map<String, String> map) {
            List<Map.Entry<String, String>> entryList = new ArrayList<>(map.entrySet());
            Collections.sort(entryList, new Comparator<Map.Entry<String
                    , String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return Integer.parseInt(o1.getKey()) - Integer.parseInt(o2.getKey());
                }
            });

            LinkedHashMap<String, String> mLinkedHashMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> stringStringEntry : entryList) {
                mLinkedHashMap.put(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            return mLinkedHashMap;
        }
    }

    /**
     * Applies the same numeric ordering to tasks, so tiles are joined in image-number order
     * whatever order the downloads finished in.
     */
    private LinkedHashMap<String, MyHandleImageTask> sortTaskMap(Map<String, MyHandleImageTask> map) {
        List<Map.Entry<String, MyHandleImageTask>> entryList = new ArrayList<>(map.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String
                , MyHandleImageTask>>() {
            @Override
            public int compare(Map.Entry<String, MyHandleImageTask> o1, Map.Entry<String, MyHandleImageTask> o2) {
                return Integer.parseInt(o1.getKey()) - Integer.parseInt(o2.getKey());
            }
        });

        LinkedHashMap<String, MyHandleImageTask> mLinkedHashMap = new LinkedHashMap<>();
        for (Map.Entry<String, MyHandleImageTask> stringStringEntry : entryList) {
            mLinkedHashMap.put(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        return mLinkedHashMap;
    }

    //分发所有子任务产出的bitmap片
    private Runnable mDectectTask = new Runnable() {
        @Override
        public void run() {
            //图片下载任务 + 图片处理任务
            synchronized (mTaskMapLock) {
                // Waits until every listed image has a task entry, that is, until Glide has
                // answered for each one.
                if (mImageTaskMap.size() == mImageDataBean.mImageMap.size()) {
                    boolean taskDone = true;
                    for (String key : mImageTaskMap.keySet()) {
                        MyHandleImageTask task = mImageTaskMap.get(key);
                        // A failed download's task is already finished, so it never blocks this
                        // check.
                        if (task != null && !task.isFinished) {
                            taskDone = false;
                            break;
                        }
                    }
                    if (taskDone) {
                        mImageTaskMap = sortTaskMap(mImageTaskMap);
                        for (String key : mImageTaskMap.keySet()) {
                            MyHandleImageTask task = mImageTaskMap.get(key);
                            if (task != null && task.isLoadDone) {
                                mBitmaps.addAll(task.mTaskBitmaps);
                            }
                        }
                        // Every tile must be present. With a 5 by 4 grid and 3 images that is 5 *
                        // 4 * 3 = 60 pieces; one failed image leaves 40, and the preview is
                        // discarded.
                        if (mBitmaps.size() == mImageDataBean.width_piece * mImageDataBean.height_piece * mImageDataBean.image_num) {
                            // The cache holds the mBitmaps object itself.
                            mLruCache.put(BITMAPS_TAG, mBitmaps);
                            isPrepared = true;
                            if (mImageTaskMap != null) {
                                mImageTaskMap.clear();
                            }
                            return;
                        }
                        // Some image failed, so the preview is not prepared and polling stops.
                        clearBitmaps();
                        mImageTaskMap.clear();
                        return;
                    } else {
                        // Nothing has been added while tasks are still running, so this only keeps
                        // the list empty between polls.
                        if (mBitmaps != null)
                            clearBitmaps();
                    }
                }
            }
            try {
                // Sleeps on the IO thread, then posts a fresh run. This gives a poll roughly every
                // 100 ms until a result is reached.
                Thread.sleep(100);
                AsyncTaskUtils.removeIoCallBack(mDectectTask);
                AsyncTaskUtils.exeIOTask(mDectectTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
