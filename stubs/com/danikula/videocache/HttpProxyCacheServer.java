// Small replacement for the danikula video cache fork (not served): a local HTTP proxy on
// 127.0.0.1 that downloads a video once into the cache directory and serves it to the player from
// that file while it grows. preCache downloads without a player; listeners get the percentage.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PARTIAL_SUFFIX = ".download";

    private final File mCacheRoot;
    private final int mMaxCacheFilesCount;
    private final ServerSocket mServerSocket;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Set<CacheListener>> mListeners = new ConcurrentHashMap<>();
    private final Map<String, Download> mDownloads = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        mCacheRoot = builder.cacheRoot;
        mMaxCacheFilesCount = builder.maxCacheFilesCount;
        try {
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the cache proxy", e);
        }
        mExecutor.execute(this::acceptLoop);
    }

    static File defaultCacheDir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(cacheFile(url)).toString();
        }
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        Set<CacheListener> set = mListeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            mListeners.put(url, set);
        }
        set.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        Set<CacheListener> set = mListeners.get(url);
        if (set != null) {
            set.remove(listener);
        }
    }

    /** Downloads url into the cache without a player reading it. */
    public void preCache(String url) {
        download(url);
    }

    public void stopCache(String url) {
        Download download = mDownloads.remove(url);
        if (download != null) {
            download.stopped = true;
        }
    }

    public void deleteCache(String url) {
        stopCache(url);
        cacheFile(url).delete();
        partialFile(url).delete();
    }

    private File cacheFile(String url) {
        // The file name here is the bare MD5 of the URL; the danikula library's default
        // Md5FileNameGenerator also appends the URL's file extension.
        return new File(mCacheRoot, CacheUtils.md5(url));
    }

    private File partialFile(String url) {
        return new File(mCacheRoot, CacheUtils.md5(url) + PARTIAL_SUFFIX);
    }

    private synchronized Download download(String url) {
        Download download = mDownloads.get(url);
        if (download == null && !isCached(url)) {
            download = new Download(url);
            mDownloads.put(url, download);
            mExecutor.execute(download);
        }
        return download;
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> serve(socket));
            } catch (IOException e) {
                LogUtils.d(TAG, "accept failed: " + e);
            }
        }
    }

    /** Answers one player request with the whole video, read from the cache file as it fills. */
    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            // This stub reads and ignores every request header, Range included, and always answers
            // 200 with the file from byte 0; the library reads the Range header and answers 206
            // Partial Content from the requested offset.
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                // headers are not needed: the whole file is sent
            }
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            Download download = download(url);
            OutputStream out = client.getOutputStream();
            // Content-Type is fixed to video/mp4 and no Content-Length is sent; the library writes
            // the source's mime type and, when the length is known, a Content-Length.
            out.write("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            long offset = 0;
            byte[] buffer = new byte[8192];
            while (true) {
                boolean finished = download == null || download.finished;
                File file = finished ? cacheFile(url) : partialFile(url);
                if (file.length() > offset) {
                    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                        in.seek(offset);
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            offset += read;
                        }
                    }
                } else if (finished || download.stopped) {
                    break;
                } else {
                    download.awaitData();
                }
            }
            out.flush();
        } catch (IOException e) {
            LogUtils.d(TAG, "serve failed: " + e);
        }
    }

    private void notifyListeners(String url, File file, int percents) {
        Set<CacheListener> set = mListeners.get(url);
        if (set != null) {
            for (CacheListener listener : set) {
                listener.onCacheAvailable(file, url, percents);
            }
        }
    }

    /** Keeps at most the configured number of cached files, dropping the oldest. */
    private void trim() {
        File[] files = mCacheRoot.listFiles(file -> !file.getName().endsWith(PARTIAL_SUFFIX));
        if (files == null || files.length <= mMaxCacheFilesCount) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - mMaxCacheFilesCount; i++) {
            files[i].delete();
        }
    }

    private final class Download implements Runnable {
        final String url;
        volatile boolean stopped;
        volatile boolean finished;

        Download(String url) {
            this.url = url;
        }

        synchronized void awaitData() {
            try {
                wait(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                stopped = true;
            }
        }

        private synchronized void dataArrived() {
            notifyAll();
        }

        @Override
        public void run() {
            File partial = partialFile(url);
            HttpURLConnection connection = null;
            try {
                mCacheRoot.mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                long total = connection.getContentLength();
                long written = 0;
                int lastPercents = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!stopped && (read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        out.flush();
                        written += read;
                        int percents = total > 0 ? (int) (written * 100 / total) : 0;
                        if (percents != lastPercents && percents < 100) {
                            lastPercents = percents;
                            notifyListeners(url, partial, percents);
                        }
                        dataArrived();
                    }
                }
                if (!stopped && partial.renameTo(cacheFile(url))) {
                    finished = true;
                    trim();
                    notifyListeners(url, cacheFile(url), 100);
                }
            } catch (IOException e) {
                LogUtils.d(TAG, "download failed " + url + ": " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (!finished) {
                    stopped = true;
                    partial.delete();
                }
                mDownloads.remove(url, this);
                dataArrived();
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * This stub's default keeps at most 100 files; the library's Builder defaults to a
         * total-size limit of 512 MB.
         */
        private int maxCacheFilesCount = 100;

        public Builder(Context context) {
            cacheRoot = defaultCacheDir(context);
        }

        public Builder cacheDirectory(File cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
