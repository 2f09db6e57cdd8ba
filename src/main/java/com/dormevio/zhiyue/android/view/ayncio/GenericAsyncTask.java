package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Runs query(Result) in the background and hands (e, result, count) to its callback.
 */
public abstract class GenericAsyncTask<T> extends AsyncTask<Void, Void, Void> {

    public interface Callback<T> {
        void onBegin();

        void handle(Exception e, T result, int count);
    }

    public class Result {
        public T result;
        public int count;
        public Exception e;
    }

    private Callback<T> callback;
    /**
     * One Result per task: query fills it on the background thread, and onPostExecute reads it.
     */
    private final Result result = new Result();

    public GenericAsyncTask<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    protected abstract void query(Result result) throws Exception;

    /**
     * Starts the task. Callers that pass a raw Callback get a raw task, whose inherited
     * execute(Params...) would hand doInBackground an Object[] in place of a Void[].
     */
    public void execute() {
        super.execute();
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onBegin();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            query(result);
        } catch (Exception e) {
            // After an exception, result and count keep whatever query set before it threw.
            result.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // With no callback the outcome is dropped.
        if (callback != null) {
            callback.handle(result.e, result.result, result.count);
        }
    }
}
