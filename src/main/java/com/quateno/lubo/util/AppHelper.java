/*
 * Collects app-wide helpers: hiding the keyboard, copying an assets file or tree to external
 * storage in the background, deleting files, reading build and package version data, loading a
 * spinner GIF and counting list differences. The copy uses the shared instance. startCopy stores
 * the paths and runs task on a one-thread executor, and task walks the assets with copyAssets and
 * posts the result to a main-thread handler. That handler calls the callback, shuts the executor
 * down and clears context and instance, so the next getInstance builds a fresh helper.
 */
package com.quateno.lubo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quateno.lubo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppHelper {

    private Context context;
    private String assetPath;
    private String targetPath;
    private static AppHelper instance;
    private CopyCallback callback;
    private String errorMessage;
    /**
     * Volatile because task resets it to true on the executor thread before each walk, and
     * copyAssets only ever sets it to false, on any exception.
     */
    private volatile boolean copySucceeded;
    private ThreadPoolExecutor executor;
    /**
     * Bound to the main looper, so callbacks run on the UI thread. A what of 1 means success and a
     * what of 0 carries the error text; a null message arrives as "null" through String.valueOf.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == 1) {
                    callback.onSuccess();
                }
                if (msg.what == 0) {
                    callback.onFailure(String.valueOf(msg.obj));
                }
            }
            // This cleanup runs even when no callback is set, so each finished copy ends its
            // executor and drops the context.
            executor.shutdown();
            context = null;
            instance = null;
        }
    };

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            copySucceeded = true;
            copyAssets(context, assetPath, targetPath);
            if (copySucceeded) {
                handler.obtainMessage(1).sendToTarget();
            }else {
                handler.obtainMessage(0, errorMessage).sendToTarget();
            }
        }
    };

    /**
     * Only the first caller's context is kept, until a finished copy clears the instance.
     */
    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppHelper.class) {
                if (instance == null) {
                    instance = new AppHelper(context);
                }
            }
        }
        return instance;
    }

    private AppHelper(Context context) {
        this.context = context;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Each call creates a new one-thread executor. Returning this lets setCallback be chained, and
     * when that happens on the main thread it still comes before the result message is handled.
     */
    public AppHelper startCopy(String assetPath, String targetPath) {
        this.assetPath = assetPath;
        this.targetPath = targetPath;
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        executor.execute(Executors.defaultThreadFactory().newThread(task));
        return this;
    }

    public void setCallback(CopyCallback callback) {
        this.callback = callback;
    }

    /**
     * 复制assets中的文件或目录到外部存储
     * @param oldPath String oldPath 原文件路径 如：/aa
     * @param newPath String newPath 复制后路径 如：/bb/cc
     */
    private void copyAssets(Context context, String oldPath, String newPath) {
        try {
            // AssetManager.list gives an empty array for a plain file, so an empty listing is
            // copied as a file. For example, oldPath "aa" holding "b.txt" with newPath "bb"
            // recurses into "aa/b.txt" and "bb/b.txt".
            String[] fileNames = context.getAssets().list(oldPath);
            if (fileNames.length  > 0){//如果是目录
                File file = new File(Environment.getExternalStorageDirectory(), newPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String fileName : fileNames) {
                    // An empty oldPath is the assets root, whose children are named without a
                    // leading separator.
                    if (!oldPath.equals("")) {
                        copyAssets(context, oldPath + File.separator + fileName, newPath + File.separator + fileName);
                    }else {
                        copyAssets(context, fileName, newPath + File.separator + fileName);
                    }
                }
            }else{//如果是Asset文件
                File file = new File(Environment.getExternalStorageDirectory(), newPath);
                try (InputStream in = context.getAssets().open(oldPath);
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer=new byte[1024];
                    int readBytes = 0;
                    while(true){
                        readBytes = in.read(buffer);
                        if (readBytes == -1){
                            break;
                        }
                        out.write(buffer,0,readBytes);
                    }
                    out.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is caught per call, so later files are still copied after one fails,
            // and errorMessage keeps the message of the last failure.
            errorMessage = e.getMessage();
            copySucceeded = false;
        }

    }

    /**
     * 从外部sd卡获取文件
     * @param path 文件路径或下载地址，取最后一个"/"之后的部分作为文件名
     * @return 外部sd卡文件
     */
    private static File getExternalFile(String path) {
        // The slice keeps the slash: "a/b/c.apk" gives "/c.apk", which File(parent, child) places
        // directly under the external storage root. Without a slash the index is -1 and substring
        // throws StringIndexOutOfBoundsException.
        int index = path.lastIndexOf("/");
        String fileName = path.substring(index);
        return new File(Environment.getExternalStorageDirectory(), fileName);
    }

    /**
     * 删除外部sd卡上的同名文件
     * @param path 文件路径或下载地址
     */
    public static void deleteExternalFile(String path) {
        getExternalFile(path).delete();
    }

    /**
     * Children are deleted first because File.delete only removes an empty directory; a missing
     * target is ignored.
     */
    public static void deleteRecursively(String targetPath) {
        File target = new File(targetPath);
        if (target.exists()) {
            if (target.isFile()) {
                target.delete();
            }else {
                String[] filePath = target.list();
                for (String path : filePath) {
                    deleteRecursively(targetPath + File.separator + path);
                }
                target.delete();
            }
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }


    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }




    /**
     * Both version readers look up this app's own package; the NameNotFoundException branch yields
     * "" here and 0 in getAppVersionCode.
     */
    public static String getAppVersionName(Context context) {

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }


    public interface CopyCallback {

        void onSuccess();

        void onFailure(String error);

    }


    /**
     * Loads the spinner GIF circle-cropped, at high priority, without disk caching and with the
     * system error icon on failure. Both listener methods return false, so Glide still applies the
     * loaded or error drawable to the view.
     */
    public static void loadSpinner(Context context, ImageView imageView) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().fitCenter()
        .transform(new CircleTransform())
        .error(android.R.drawable.stat_notify_error)
        .priority(com.bumptech.glide.Priority.HIGH)
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

        Glide.with(context).asGif().load(R.drawable.ic_spinner_1s_200px)
                .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }

    /**
     * Swaps the lists so newList is the longer one, marks its entries 1, turns to 2 those also
     * found in the shorter list, and adds unmatched shorter entries directly. Example: new [a, b,
     * c] and old [b, d] give a=1, b=2, c=1 plus d, so the count is 3. Duplicates collapse in the
     * map, but each unmatched duplicate in the shorter list counts again.
     */
    public static int countSymmetricDifference(List<String> newList, List<String> oldList) {
        List<String> differences = new ArrayList<>();
        if (oldList.size() > newList.size()) {
            List<String> longer = oldList;
            oldList = newList;
            newList = longer;
        }
        Map<String, Integer> newMap = new HashMap<>(newList.size());
        for (String s : newList) {
            newMap.put(s, 1);
        }
        for (String s : oldList) {
            if (newMap.get(s) != null) {
                newMap.put(s, 2);
            }else {
                differences.add(s);
            }

        }

        for (Map.Entry<String, Integer> entry : newMap.entrySet()) {
            if (entry.getValue() == 1) {
                differences.add(entry.getKey());
            }
        }
        return differences.size();
    }

}
