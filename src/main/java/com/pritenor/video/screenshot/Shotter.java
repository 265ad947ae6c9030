/*
 * Captures one still frame of the device screen through a media projection and saves it as a PNG
 * under external storage. The permission Intent becomes a MediaProjection whose auto-mirror
 * virtual display feeds an ImageReader that holds a single frame. startScreenShot takes the newest
 * frame and hands it to ScreenShotTask, which copies it into a Bitmap, writes the file, registers
 * it with MediaStore and reports to OnShotListener. The reader is shared state: onDestroy closes
 * and nulls it, and the next startScreenShot rebuilds it from the saved Intent. Below Lollipop, no
 * capture work runs.
 */
package com.pritenor.video.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class Shotter {

    private static final String TAG = Shotter.class.getSimpleName();

    private ImageReader mImageReader;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Held softly so this object does not pin the Context; get() can return null once it is
     * collected, and insertImageToSystem checks for that.
     */
    private final SoftReference<Context> mRefContext;
    /**
     * Kept so the projection and reader can be rebuilt after onDestroy has cleared them.
     */
    private Intent mData;

    public static final String AUTHORITY = "com.pritenor.video.fileprovider";

    /**
     * Appended to the external storage root, so a shot named 123.png is written to
     * <root>/midavia/images/123.png.
     */
    public static final String SCREEN_SHOT_PATH = "/midavia/images/";

    public Shotter(Context context, Intent data, boolean isLandscape) {
        mRefContext = new SoftReference<>(context);
        mData = data;
        initShotter(context, data, isLandscape);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initShotter(Context context, Intent data, boolean isLandscape) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                // The Intent is the result data of a screen-capture permission request, replayed
                // here with RESULT_OK.
                mMediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);

            int width = size.x;
            int height = size.y;
            // getRealSize can leave zeros in the Point, and ImageReader.newInstance rejects
            // non-positive sizes, so fixed fallbacks are used instead.
            if (width <= 0) {
                width = 1080;
            }
            if (height <= 0) {
                height = 1920;
            }
            LogUtils.d(TAG, "initShotter width: " + width + " , height: " + height);
            // maxImages of 1 lets only one frame be held; acquiring again before the held one is
            // closed throws IllegalStateException, which startScreenShot catches.
            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);

            // Auto-mirror makes this display copy the screen, and its output surface is the
            // reader's, so screen frames arrive in mImageReader.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                    width, height, Resources.getSystem().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
    }

    /**
     * Releases the virtual display, which stops frames flowing into the reader, then closes the
     * reader and stops the projection.
     */
    public void onDestroy() {
        if (mVirtualDisplay != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mVirtualDisplay.release();
        }
        if (mImageReader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mMediaProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startScreenShot(final OnShotListener onShotListener, boolean isLandscape) {
        // The name comes from the current time, fresh for every shot.
        final String localFileName = System.currentTimeMillis() + ".png";
        final String localUrl = Environment.getExternalStorageDirectory() +
                SCREEN_SHOT_PATH + localFileName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // After onDestroy the reader is null, so the projection and reader are rebuilt from
            // the saved Intent before capturing.
            if (mImageReader == null && mData != null) {
                initShotter(mRefContext.get(), mData, isLandscape);
            }

            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    Image image = null;
                    try {
                        // acquireLatestImage returns the newest frame and drops older ones, or
                        // null when none has arrived; a null image makes the task return no bitmap
                        // and report a null url.
                        image = mImageReader.acquireLatestImage();
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "startScreenShot : previous image is still held", e);
                    }

                    new ScreenShotTask(mRefContext.get(), localUrl, localFileName, onShotListener)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
                }
            });
        }
    }

    public interface OnShotListener {
        void onFinish(String url, String name, Bitmap bitmap);
    }

    /**
     * onPreExecute checks the target path on the main thread, doInBackground converts and saves
     * the frame on a pool thread, and onPostExecute reports back on the main thread.
     */
    public static class ScreenShotTask extends AsyncTask<Image, Void, Bitmap> {
        private String mLocalUrl = "";
        private String mLocalFileName = "";

        private OnShotListener mOnShotListener;

        private Context mContext;

        /**
         * Set only after the PNG is compressed, flushed and closed without an exception;
         * onPostExecute passes mLocalUrl only when it is true.
         */
        private boolean mSaved;

        public ScreenShotTask(Context context, String localUrl,
                              String fileName, OnShotListener onShotListener) {
            mLocalFileName = fileName;
            mLocalUrl = localUrl;
            mOnShotListener = onShotListener;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here makes AsyncTask skip onPostExecute, so the listener is not called.
            if (TextUtils.isEmpty(this.mLocalUrl)) {
                this.cancel(true);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected Bitmap doInBackground(Image... params) {
            if (params == null || params.length < 1 || params[0] == null) {

                return null;
            }

            Image image = params[0];

            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride = planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image: width 1080, pixelStride 4 and rowStride 4352 give
            // rowPadding 4352 - 4320 = 32 bytes, so the bitmap is 1080 + 32/4 = 1088 pixels wide
            // to match the buffer layout.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config
                    .ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // Cropping back to the real width drops the padding columns, here 1088 down to 1080.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Closing the image frees the reader's single slot for the next capture.
            image.close();
            bitmap.recycle();

            // Saving runs on this background thread, so the file is fully written before
            // onFinish fires.
            if (croppedBitmap != null) {
                //存储bitmap到本地
                saveToLocal(mContext, croppedBitmap, mLocalUrl);
            }
            return croppedBitmap;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (mOnShotListener != null) {
                // url is null when saving failed or no frame was available, while name is the
                // generated file name either way.
                mOnShotListener.onFinish(mSaved ? mLocalUrl : null, mLocalFileName, bitmap);
            }
        }

        public void saveToLocal(final Context context, final Bitmap bmp, final String localUrl) {
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(localUrl);
                // mkdirs creates every missing directory on the path on first use; if it cannot,
                // opening the stream throws FileNotFoundException, which is caught below without
                // setting mSaved.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }
                fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                mSaved = true;

                // Insert it into MediaStore.
                insertImageToSystem(mContext, localUrl, file.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Covers the paths where an exception skipped the explicit close above.
                FileUtils.closeSafely(fileOutputStream);
            }

        }
    }

    /**
     * Copies the saved file into MediaStore with the description "sharepic", parses the trailing
     * id of the returned content URL, and broadcasts a media-scan request for that URL; any
     * exception, including one from parsing a null URL, is only logged.
     */
    private static void insertImageToSystem(Context context, String filePath, String fileName) {
        Log.i(TAG, "insertImageToSystem : insert the image into media store for " + fileName);
        if (context == null) {
            Log.w(TAG, "insertImageToSystem : insert the image into media store failed due to the context is null");
            return;
        }
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    filePath, fileName, "sharepic");
            long id = ContentUris.parseId(Uri.parse(url));
            if (id < 0) {
                Log.w(TAG, "insertImageToSystem :insert the image into media store failed");
            }
            Log.w(TAG, "insertImageToSystem :insert the image into media store successful " + id);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
        } catch (FileNotFoundException e) {
            Log.w(TAG, "insertImageToSystem : insert the image into media store failed", e);
        } catch (Exception e) {
            Log.w(TAG, "insertImageToSystem : insert the image into media store failed", e);
        }

    }

    public static Uri translateToContent(String fileName) {
        Uri filesUri = Uri.parse("content://com.pritenor.video.fileprovider" + SCREEN_SHOT_PATH);
        Uri.Builder builder = filesUri.buildUpon();
        builder.appendPath(fileName);
        return builder.build();
    }
}
