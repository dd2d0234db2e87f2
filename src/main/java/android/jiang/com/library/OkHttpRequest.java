/*
 * Downloads a URL to a file and reports each stage to a DownLoadCallBack through one shared
 * OkHttpClient. Builder collects url, path and fileName, and all three must be set before
 * downLoad, because the target File and the request are built from them. downLoad calls onBefore
 * on the caller's thread, resolves the url through AppConfig.resolve and enqueues the call. The
 * response body is then streamed to disk, posting onProgress with the running byte count after
 * each chunk. The download ends with onSuccess carrying the File, or with onFail carrying a ws_ret
 * of code -1.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.DownLoadCallBack;
import android.os.Handler;
import android.os.Looper;

import com.elretra.manager.commonmodule.api.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The project's HTTP library over OkHttp; callbacks come on the main thread.
 */
public class OkHttpRequest {
    /**
     * A single client serves every download, so all enqueued calls share its connection pool and
     * dispatcher.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static class Builder {
        private String url;
        private String path;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Downloads url into path/fileName; a partial file is removed on failure.
         */
        public void downLoad(final DownLoadCallBack<Object> callBack) {
            // Unlike the other callbacks this one runs on the caller's thread, before the request
            // is queued.
            callBack.onBefore();
            final File file = new File(path, fileName);
            // enqueue returns at once, and onFailure or onResponse later runs on an OkHttp worker
            // thread, which is why every callback is posted to the main looper.
            CLIENT.newCall(new Request.Builder().url(AppConfig.resolve(url)).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onFail(new ws_ret(-1, "下载失败:" + e.getMessage())));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the Response releases its body and connection, both on success and
                    // when an IOException is thrown.
                    try (Response r = response) {
                        // A non-2xx status becomes an IOException so it reaches the same catch
                        // that deletes the file and reports failure; for example, a 404 gives a
                        // message ending in "HTTP 404".
                        if (!r.isSuccessful()) {
                            throw new IOException("HTTP " + r.code());
                        }
                        file.getParentFile().mkdirs();
                        long done = 0;
                        byte[] buf = new byte[8192];
                        try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                            // Progress is a cumulative byte count, not a percentage: if the reads
                            // return 8192, 8192 and 100 bytes, onProgress receives 8192, 16384 and
                            // 16484.
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                done += n;
                                // done keeps changing, so it is copied into an effectively final
                                // local that the lambda can capture.
                                final long p = done;
                                new Handler(Looper.getMainLooper()).post(() -> callBack.onProgress(p));
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(file));
                    } catch (IOException e) {
                        // Removes whatever part of the file was written before the error.
                        file.delete();
                        new Handler(Looper.getMainLooper()).post(() -> callBack.onFail(new ws_ret(-1, "下载失败:" + e.getMessage())));
                    }
                }
            });
        }
    }
}
