/*
 * Downloads on an AsyncTask. onPreExecute marks the TaskEntity running and reports begin.
 * doInBackground walks the task's files and sets mFailed on any exception; onPostExecute then
 * stores the result and state before reporting finished or error. Each file goes either to the
 * task's IDownloadToDo, which reads the open stream itself, or to a cache file that is moved into
 * place once fully read. Cancellation is checked between files and between buffers, and a
 * cancelled task gets none of the end callbacks.
 */
package com.pritenor.video.framework.task;

import android.os.AsyncTask;

import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IDownloadToDo;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.net.ConnectEntity;
import com.pritenor.video.framework.net.ConnectUtils;
import com.pritenor.video.framework.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * Downloads the file(s) of a TaskEntity: each is read from its URL (or the task's ConnectEntity)
 * and handed to the task's IDownloadToDo, or else written to the file's cache path and moved to
 * its path when complete. Progress (0..100) and the end reach the listener on the UI thread.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Object> implements ICancelListener {

    /**
     * Package-private so that TaskUtils.cancelTask can match on the bare action, ignoring the keep
     * key.
     */
    final TaskEntity mTask;
    private final IDownloadTaskListener mListener;
    /**
     * Set on the background thread and read in onPostExecute; when set, it wins over any result.
     */
    private boolean mFailed;

    public DownloadTask(TaskEntity task, IDownloadTaskListener listener) {
        mTask = task;
        mListener = listener;
    }

    /** The task's action and keep key: what tells running tasks apart. */
    public String getAction() {
        // Example: action "video" and keep key "42" give "video42"; a null keep key gives just
        // "video".
        return mTask.getAction() + mTask.getKeepKey();
    }

    @Override
    public boolean isCancel() {
        return isCancelled();
    }

    @Override
    protected void onPreExecute() {
        mTask.setState(TaskEntity.STATE_RUNNING);
        if (mListener != null) mListener.onDownloadBegin(mTask);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // Only TYPE_DOWNLOAD_FILES uses the list; any other type downloads the single fileEntity.
        List<FileEntity> files = mTask.getType() == TaskEntity.TYPE_DOWNLOAD_FILES
                ? mTask.getFilesEntity() : Collections.singletonList(mTask.getFileEntity());
        // Holds the result of the last file handled, so a multi-file task returns only the last
        // file's result.
        Object out = null;
        try {
            for (FileEntity file : files) {
                if (isCancelled()) break;
                // With keepFile 1 and the file already on disk, no connection is opened and that
                // FileEntity counts as the result.
                if (mTask.getKeepFile() == 1 && FileUtils.existsFile(file.getFilePath())) {
                    out = file;
                    continue;
                }
                // The task's own ConnectEntity is used only for a single-file task; each file of a
                // list gets one built from its own URL.
                ConnectEntity connect = files.size() == 1 && mTask.getConnectEntity() != null
                        ? mTask.getConnectEntity() : ConnectUtils.createConnectEntity(file.getUrl(), null, 0, 0);
                out = download(connect, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFailed = true;
        }
        return out;
    }

    private Object download(ConnectEntity connect, FileEntity file) throws IOException {
        HttpURLConnection connection = ConnectUtils.open(connect);
        try (InputStream in = connection.getInputStream()) {
            // HttpURLConnection gives -1 when the length is unknown; the size > 0 check below then
            // skips percentage progress.
            file.setSize(connection.getContentLength());
            File cache = new File(file.getCachePath());
            // Creates missing parent folders before the cache file is opened for writing.
            cache.getParentFile().mkdirs();
            // A handler takes the open stream instead: its return value becomes the result, no
            // cache file is written or moved, and each of its onUIRefresh "what" values is
            // published as progress.
            if (mTask.getTaskToDo() instanceof IDownloadToDo) {
                return ((IDownloadToDo) mTask.getTaskToDo()).runDownload(mTask.getAction(), file, in,
                        mTask.getInEntity(), this, new IUIListener() {
                            @Override
                            public void onUIRefresh(String action, int what, Object obj) {
                                publishProgress(what);
                            }
                        });
            }
            try (OutputStream outStream = new FileOutputStream(cache)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // When cancelled, returns null at once; the enclosing blocks close both
                    // streams and disconnect.
                    if (isCancelled()) return null;
                    outStream.write(buffer, 0, read);
                    done += read;
                    file.setDownloadSize(done);
                    // done is a long, so done * 100 cannot overflow an int; for example 500,000 of
                    // 2,000,000 bytes gives 25.
                    if (file.getSize() > 0) publishProgress((int) (done * 100 / file.getSize()));
                }
            }
            // Only a stream read to its end gets here, so the final path receives the whole file.
            FileUtils.moveFile(cache, file.getFilePath());
            return file;
        } finally {
            // The input stream is already closed by try-with-resources when this runs.
            connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a percentage from the copy loop or a "what" code from an IDownloadToDo; no
        // partial result is passed.
        if (mListener != null) mListener.onDownloadProgress(mTask, mTask.getAction(), values[0], null);
    }

    @Override
    protected void onPostExecute(Object out) {
        // AsyncTask calls onCancelled instead of this after cancel, so a cancelled task reports
        // neither finished nor error.
        if (mFailed) {
            mTask.setState(TaskEntity.STATE_ERROR);
            if (mListener != null) mListener.onDownloadError(mTask);
            return;
        }
        mTask.setOutEntity(out);
        mTask.setState(TaskEntity.STATE_FINISHED);
        if (mListener != null) mListener.onDownloadFinished(mTask);
    }
}
