// Stand-in for the Aliyun VOD SDK's download manager: fetches each video over HTTP from the stand-in server, one at a time.
package com.aliyun.vodplayer.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.core.downloader.DownloadError;
import com.aliyun.vodplayer.media.AliyunVidSts;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliyunDownloadManager {
    private static AliyunDownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final SharedPreferences unfinishedStore;
    private final List<AliyunDownloadInfoListener> listeners = new ArrayList<>();
    private final List<AliyunDownloadMediaInfo> downloading = new ArrayList<>();
    private final List<AliyunDownloadMediaInfo> unfinished = new ArrayList<>();
    private final Map<AliyunDownloadMediaInfo, Task> tasks = new HashMap<>();
    private AliyunRefreshStsCallback refreshStsCallback;
    private String downloadDir;
    private String encryptFilePath;

    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) instance = new AliyunDownloadManager(context.getApplicationContext());
        return instance;
    }

    // Downloads left unfinished by an earlier run come back stopped, without credentials.
    private AliyunDownloadManager(Context context) {
        unfinishedStore = context.getSharedPreferences("aliyun_download_unfinished", Context.MODE_PRIVATE);
        for (Object value : unfinishedStore.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
                info.vid = json.getString("vid");
                info.title = json.optString("title", null);
                info.quality = json.getString("quality");
                info.format = json.getString("format");
                info.coverUrl = json.optString("coverUrl", null);
                info.savePath = json.getString("savePath");
                info.size = json.optLong("size");
                info.status = AliyunDownloadMediaInfo.Status.Stop;
                unfinished.add(info);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void setDownloadDir(String dir) {
        downloadDir = dir;
    }

    /**
     * Only stored here and checked by isEncryptFileExits; the Aliyun SDK uses this file to encrypt
     * downloads.
     */
    public void setEncryptFilePath(String path) {
        encryptFilePath = path;
    }

    public boolean isEncryptFileExits() {
        return encryptFilePath != null && new File(encryptFilePath).exists();
    }

    public void setRefreshStsCallback(AliyunRefreshStsCallback callback) {
        refreshStsCallback = callback;
    }

    public void addDownloadInfoListener(AliyunDownloadInfoListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadInfoListener(AliyunDownloadInfoListener listener) {
        listeners.remove(listener);
    }

    public List<AliyunDownloadMediaInfo> getDownloadingMedias() {
        return new ArrayList<>(downloading);
    }

    public List<AliyunDownloadMediaInfo> getUnfinishedDownload() {
        return new ArrayList<>(unfinished);
    }

    // The stand-in server has one mp4 per video; its length is read from the response headers.
    public void prepareDownloadMedia(final AliyunVidSts vidSts) {
        // Reports a single item in the requested quality, or OD when none is set, fetched over
        // plain HTTP; the Aliyun SDK asks its VOD service and reports one item per available
        // quality and format.
        final AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
        info.vid = vidSts.getVid();
        info.title = vidSts.getTitle();
        info.quality = vidSts.getQuality() != null ? vidSts.getQuality() : "OD";
        info.format = "mp4";
        info.savePath = new File(downloadDir, info.vid + "_" + info.quality + "." + info.format).getPath();
        info.vidSts = vidSts;
        new Thread(() -> {
            try {
                HttpURLConnection connection = open(info.vid);
                info.size = connection.getContentLengthLong();
                connection.disconnect();
                mainHandler.post(() -> each(l -> l.onPrepared(Collections.singletonList(info))));
            } catch (IOException e) {
                mainHandler.post(() -> fail(info, e));
            }
        }).start();
    }

    public void addDownloadMedia(AliyunDownloadMediaInfo info) {
        if (downloading.contains(info)) return;
        downloading.add(info);
        unfinished.remove(info);
        if (info.status == AliyunDownloadMediaInfo.Status.Prepare) info.status = AliyunDownloadMediaInfo.Status.Idle;
        remember(info);
    }

    public void startDownloadMedia(final AliyunDownloadMediaInfo info) {
        if (tasks.containsKey(info) || info.status == AliyunDownloadMediaInfo.Status.Complete) return;
        Task task = new Task(info);
        tasks.put(info, task);
        info.status = AliyunDownloadMediaInfo.Status.Wait;
        mainHandler.post(() -> each(l -> l.onWait(info)));
        worker.execute(task);
    }

    public void stopDownloadMedia(final AliyunDownloadMediaInfo info) {
        Task task = tasks.remove(info);
        if (task == null) return;
        task.cancelled = true;
        info.status = AliyunDownloadMediaInfo.Status.Stop;
        mainHandler.post(() -> each(l -> l.onStop(info)));
    }

    public void removeDownloadMedia(AliyunDownloadMediaInfo info) {
        Task task = tasks.remove(info);
        if (task != null) task.cancelled = true;
        downloading.remove(info);
        unfinished.remove(info);
        unfinishedStore.edit().remove(key(info)).apply();
        new File(info.savePath).delete();
    }

    private static HttpURLConnection open(String vid) throws IOException {
        // The server address comes from the aliyun.vod.url system property, defaulting to
        // localhost port 8080; the Aliyun SDK resolves the play URL through its VOD service with
        // the STS credentials.
        String base = System.getProperty("aliyun.vod.url", "http://127.0.0.1:8080");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/vod/" + vid + ".mp4").openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for video " + vid);
        }
        return connection;
    }

    private static String key(AliyunDownloadMediaInfo info) {
        return info.vid + "_" + info.quality + "_" + info.format;
    }

    private void remember(AliyunDownloadMediaInfo info) {
        try {
            JSONObject json = new JSONObject().put("vid", info.vid).put("title", info.title)
                    .put("quality", info.quality).put("format", info.format).put("coverUrl", info.coverUrl)
                    .put("savePath", info.savePath).put("size", info.size);
            unfinishedStore.edit().putString(key(info), json.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fail(AliyunDownloadMediaInfo info, Exception e) {
        tasks.remove(info);
        info.status = AliyunDownloadMediaInfo.Status.Error;
        each(l -> l.onError(info, DownloadError.DOWNLOAD_ERROR_SOURCE_OPEN_FAIL.getCode(), e.toString(), ""));
    }

    /** Calls each listener added so far; one may add or remove listeners meanwhile. */
    private void each(ListenerCall call) {
        for (AliyunDownloadInfoListener l : new ArrayList<>(listeners)) call.on(l);
    }

    private interface ListenerCall {
        void on(AliyunDownloadInfoListener listener);
    }

    private final class Task implements Runnable {
        final AliyunDownloadMediaInfo info;
        volatile boolean cancelled;

        Task(AliyunDownloadMediaInfo info) {
            this.info = info;
        }

        // Listener calls are posted to the main thread and dropped once the task was stopped or removed.
        private void post(final Runnable update) {
            mainHandler.post(() -> {
                if (!cancelled) update.run();
            });
        }

        @Override
        public void run() {
            if (cancelled) return;
            post(() -> {
                info.status = AliyunDownloadMediaInfo.Status.Start;
                each(l -> l.onStart(info));
            });
            try {
                // Refreshed credentials are only stored on the item, and the request below sends
                // none; the Aliyun SDK uses them to authorize the download.
                if (info.vidSts == null && refreshStsCallback != null) {
                    info.vidSts = refreshStsCallback.refreshSts(info.vid, info.quality, info.format, info.title, false);
                }
                HttpURLConnection connection = open(info.vid);
                final long total = connection.getContentLengthLong();
                File file = new File(info.savePath);
                file.getParentFile().mkdirs();
                long done = 0;
                int lastPercent = -1;
                // Each start writes the file from byte zero, so a stopped download begins again;
                // the Aliyun SDK resumes partial downloads.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (cancelled) return;
                        out.write(buffer, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(() -> {
                                info.progress = percent;
                                info.size = total;
                                each(l -> l.onProgress(info, percent));
                            });
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                final long size = done;
                post(() -> {
                    tasks.remove(info);
                    info.status = AliyunDownloadMediaInfo.Status.Complete;
                    info.progress = 100;
                    info.size = size;
                    unfinishedStore.edit().remove(key(info)).apply();
                    each(l -> l.onCompletion(info));
                });
            } catch (Exception e) {
                post(() -> fail(info, e));
            }
        }
    }
}
