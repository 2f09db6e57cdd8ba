package com.dormevio.zhiyue.android.view.ayncio;

import android.app.NotificationManager;
import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import org.apache.http.HttpException;

/**
 * Runs a draft's upload in the background; a result with code 0 is a success. The draft's upload
 * state goes to the draft manager (which keeps it when it failed), then the result to the
 * callback. No notification is shown: every caller passes false for showNotification.
 */
public class DraftUploaderTask extends AsyncTask<Void, Void, ActionMessage> {

    public interface Callback {
        ActionMessage upload() throws HttpException, DataParserException;

        void onPostExecute(boolean ok, ActionMessage result);
    }

    final CommentDraft draft;
    final DraftManager draftManager;
    final Callback callback;

    public DraftUploaderTask(ZhiyueModel zhiyueModel, CommentDraft draft, Context context, DraftManager draftManager,
            NotificationManager notificationManager, boolean showNotification, SystemManagers systemManagers,
            Callback callback) {
        this.draft = draft;
        this.draftManager = draftManager;
        this.callback = callback;
    }

    @Override
    protected ActionMessage doInBackground(Void... params) {
        // callback must be non-null; upload is called on the background thread.
        try {
            return callback.upload();
        } catch (Exception e) {
            // A failure becomes a code -1 message, so onPostExecute always gets a result and
            // counts it as not ok.
            return new ActionMessage(-1, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(ActionMessage result) {
        // A null result or any code other than 0 is a failure.
        boolean ok = result != null && result.getCode() == 0;
        draft.setUploadStat(ok ? UploadStat.SUCCEED : UploadStat.FAILED);
        // The state is stored before the callback runs, so the callback sees the draft already
        // updated.
        draftManager.update(draft);
        callback.onPostExecute(ok, result);
    }
}
