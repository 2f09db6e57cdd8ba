/*
 * Subclasses supply query(). The callback's onBegin runs before the task starts, and handle runs
 * afterwards with either the exception or the message. When query throws, the exception is kept in
 * a field and the message is null; otherwise the exception is null.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Runs query() for one ActionMessage in the background and hands it to its callback.
 */
public abstract class ActionTask extends AsyncTask<Void, Void, ActionMessage> {

    public interface ActionCallback {
        void onBegin();

        void handle(Exception e, ActionMessage message);
    }

    private ActionCallback callback;
    private Exception exception;

    /**
     * Returns this so it can be chained; set it before executing, because onPreExecute reads it
     * first.
     */
    public ActionTask setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    protected abstract ActionMessage query() throws Exception;

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onBegin();
        }
    }

    @Override
    protected ActionMessage doInBackground(Void... params) {
        try {
            return query();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ActionMessage message) {
        if (callback != null) {
            callback.handle(exception, message);
        }
    }
}
