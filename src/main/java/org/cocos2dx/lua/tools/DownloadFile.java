package org.cocos2dx.lua.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.File;
import java.io.IOException;

public final class DownloadFile {
    /**
     * Set in downloadFile and reset to null when dismissed, so a second dismiss call does nothing.
     */
    private ProgressDialog progressDialog = null;
    private Context context;

    public DownloadFile(Context context) {
        this.context = context;
    }

    /**
     * Any exception from dismiss is caught and printed, so it never propagates into the HTTP
     * callback that called this.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void downloadFile(String url, boolean resume) {
        // Fixed target path, e.g. <cacheDir>/com.example.game.apk; every download in this package
        // reuses the same file, which is what lets a download resume.
        final String filePath = context.getCacheDir().getAbsolutePath() + "/" + context.getPackageName() + ".apk";
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setTitle("更新");
        this.progressDialog.setMessage("下载");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.show();

        final File apkFile = new File(filePath);
        // Without resume, an earlier partial file is deleted so writing starts from byte zero;
        // with resume, the existing bytes are kept and extended.
        if (apkFile.exists() && !resume) {
            apkFile.delete();
        }

        RangeFileAsyncHttpResponseHandler progressHandler = new RangeFileAsyncHttpResponseHandler(apkFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dismissProgressDialog();
                // The file is made readable by all users, and its folder readable and traversable
                // by all, so the installer process can open it by path.
                apkFile.setReadable(true, false);
                String folderPath = getFolderPath(filePath);
                File folder = new File(folderPath);
                folder.setReadable(true, false);
                folder.setExecutable(true, false);
                if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + filePath),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    install(apkFile);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                dismissProgressDialog();
            }

            @Override
            public void updateRequestHeaders(HttpUriRequest uriRequest) {
                // Only when resuming does the parent add its range header for the bytes already on
                // disk; otherwise the request asks for the whole file.
                if (resume)
                    super.updateRequestHeaders(uriRequest);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Percent done, e.g. 2,500,000 of 10,000,000 bytes gives (int)(100 * 0.25) = 25.
                progressDialog.setProgress((int) (100 * ((bytesWritten * 1.0) / totalSize)));
            }
        };


        AsyncHttpClient client = new AsyncHttpClient();
        // Up to 5 retries, with a 5000 ms timeout.
        client.setMaxRetriesAndTimeout(5, 5000);
        client.get(url, progressHandler);
    }




    /**
     * Returns everything before the last slash, e.g. /data/cache/a.apk gives /data/cache; a path
     * with no slash is returned unchanged.
     */
    private String getFolderPath(String filePath) {
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            return filePath.substring(0, index);
        } else {
            return filePath;
        }
    }

    private void install(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInstall(file);
        } else {
            startInstall(file);
        }
    }

    private void startInstall(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri data;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = context.getPackageName() + ".cxxprovider";

            data = FileProvider.getUriForFile(context, authority, file);

            // setFlags replaces the flags rather than adding to them, so on this branch the intent
            // carries only the read-URI grant flag.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
