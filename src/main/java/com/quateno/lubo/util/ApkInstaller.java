/*
 * Prepares the download manager on external storage and uploads images. init creates the video
 * folder under FOLDER and points the manager at it. It then either registers an existing encrypt
 * file or calls install, which registers the target path and starts AppHelper's copy from the
 * assets. uploadImages reads each Uri fully into memory, wraps it as a multipart part, and sends
 * all parts in one blocking call through the token API service.
 */
package com.quateno.lubo.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.quateno.lubo.MyApplication;
import com.quateno.lubo.bean.HttpResult;
import com.quateno.lubo.network.RetrofitClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

/**
 * Sets up the video downloader on external storage: its download folder, and the encrypt file it
 * needs, which is installed by copying it from the app's assets.
 */
public class ApkInstaller {

    /**
     * Relative to the external storage root; init and install build all of their paths from these
     * two names.
     */
    private static final String FOLDER = "luboedu";
    private static final String ENCRYPT_FILE = "encryptedApp.dat";

    private final Context context = MyApplication.getAppContext();

    /**
     * Needs the storage permission. Installs the encrypt file only when it is not there yet.
     */
    public void init() {
        // Creating FOLDER/video also creates FOLDER itself, which the encrypt file lives in.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), FOLDER + "/video");
        downloadDir.mkdirs();
        AliyunDownloadManager.getInstance(context).setDownloadDir(downloadDir.getAbsolutePath());
        File encryptFile = new File(Environment.getExternalStorageDirectory(), FOLDER + "/" + ENCRYPT_FILE);
        if (encryptFile.exists()) {
            AliyunDownloadManager.getInstance(context).setEncryptFilePath(encryptFile.getAbsolutePath());
        } else {
            install();
        }
    }

    /**
     * Copies the encrypt file from the assets in the background and points the downloader at it.
     */
    public void install() {
        File target = new File(Environment.getExternalStorageDirectory(), FOLDER + "/" + ENCRYPT_FILE);
        // Makes FOLDER when install is called on its own, without init having created it.
        target.getParentFile().mkdirs();
        AliyunDownloadManager.getInstance(context).setEncryptFilePath(target.getAbsolutePath());
        // Copies to the same path init checks, so once the copy exists, later init calls register
        // it and skip install.
        AppHelper.getInstance(context).startCopy(ENCRYPT_FILE, FOLDER + "/" + ENCRYPT_FILE);
    }

    /**
     * Uploads the images in one request, one "file" part each, and returns the server's answer,
     * whose result names the uploaded files. Blocks, so it runs off the main thread.
     */
    public HttpResult<String> uploadImages(Context context, List<Uri> images) throws IOException {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Uri image : images) {
            byte[] bytes;
            // The context passed in is used here, not the application context held in the field.
            // try-with-resources closes the stream even when reading throws. A Uri that cannot be
            // opened ends the method with an IOException, and nothing is sent.
            try (InputStream in = context.getContentResolver().openInputStream(image)) {
                bytes = Okio.buffer(Okio.source(in)).readByteArray();
            }
            parts.add(MultipartBody.Part.createFormData("file", image.getLastPathSegment(),
                    RequestBody.create(MediaType.parse("image/*"), bytes)));
        }
        // execute runs on the calling thread. Retrofit's body() is null when the response is not
        // successful, so callers must handle a null return.
        return RetrofitClient.INSTANCE.getTokenApiService().uploadFile(parts).execute().body();
    }
}
