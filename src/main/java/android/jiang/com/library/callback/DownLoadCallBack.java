package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

/**
 * Download callbacks, all on the main thread.
 */
public abstract class DownLoadCallBack<T> {
    public abstract void onBefore();

    public abstract void onSuccess(T obj);

    public abstract void onFail(ws_ret error);

    public abstract void onProgress(long p);
}
