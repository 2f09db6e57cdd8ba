package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * Android's AsyncTask under the name the app's tasks extend.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
