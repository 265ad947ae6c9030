/*
 * Streams a downloaded APK into its cache file, reporting progress in tenths and checking for
 * cancellation after every chunk. Once the stream is complete it moves the file to its final path.
 * FileEntity state marks each phase: 1 while writing, 2 on cancel, 3 once complete.
 */
package com.pritenor.video.feature.update;

import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IDownloadToDo;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUpdateDownloadToDo implements IDownloadToDo {

    private static final boolean IS_UPDATE_PROGRESS = true;

    @Override
    public Object runDownload(String pAction, FileEntity mFileEntity, InputStream mInputStream,
                              Object mExtra, ICancelListener mCancelListener, IUIListener listener) throws IOException {
        if (mFileEntity != null && mInputStream != null) {
            mFileEntity.setState(1);
            File mtFile = new File(mFileEntity.getCachePath());
            // The cache file is opened in append mode, and downloadSize is added to rather than
            // reset, so an existing partial file is extended instead of overwritten.
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mtFile,
                    true));
            try {
            byte buffer[] = new byte[4096];
            int len = 0;
            long step = 0;
            long save = 0;
            while ((len = mInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                mFileEntity.setDownloadSize(mFileEntity.getDownloadSize() + len);

                if (IS_UPDATE_PROGRESS) {
                    if (mFileEntity.getSize() != 0) {
                        // progress in tenths of the whole file
                        save = (mFileEntity.getDownloadSize() * 10) / mFileEntity.getSize();
                        if (step != save) {
                            LogUtils.d(this, "saveFile", "getName= " + mFileEntity.getName() + "  save= "
                                    + save + " / 10  [ " + mFileEntity.getDownloadSize() + " / " +
                                    mFileEntity.getSize() + " ]");
                            listener.onUIRefresh(pAction, (int) save, null);
                            step = save;
                        }
                    }
                }

                // On cancel the partial cache file is kept and not moved, and its File is
                // returned.
                if (mCancelListener.isCancel()) {
                    mInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    mFileEntity.setState(2);
                    return mtFile;
                }
            }
            mInputStream.close();
            outputStream.flush();
            outputStream.close();
            // The move happens only after the whole stream is read, and the returned object is
            // still the cache-path File.
            FileUtils.moveFile(mtFile, mFileEntity.getFilePath());
            mFileEntity.setState(3);
            return mtFile;
            } catch (IOException e) {
                // Both streams are closed before rethrowing, so the caller still sees the failure
                // while the state remains 1.
                FileUtils.closeSafely(mInputStream);
                FileUtils.closeSafely(outputStream);
                throw e;
            }
        }
        // With a null entity or stream, nothing is written and the entity is returned as it was
        // passed in.
        return mFileEntity;
    }
}
