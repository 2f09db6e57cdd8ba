/*
 * Posts one text comment draft for each start request. start packs the draft and a notify flag
 * into an Intent. onStartCommand unpacks them and gives a DraftUploaderTask a callback that calls
 * commentArticle. When the task finishes, the callback shows the server's message and stops the
 * service for that start id.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;

import org.apache.http.HttpException;

/**
 * Posts the text comment draft it is started with, away from the screen that wrote it.
 */
public class DraftUploadService extends Service {

    /**
     * These extra keys are shared by start and onStartCommand, and both sides must use the same
     * names.
     */
    static final String DRAFT = "draft";
    static final String NOTIFY = "notify";

    public static void start(Context context, TextCommentDraft draft, boolean notify) {
        context.startService(new Intent(context, DraftUploadService.class).putExtra(DRAFT, draft)
                .putExtra(NOTIFY, notify));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The cast needs the DRAFT extra to hold a TextCommentDraft, as start puts it.
        final TextCommentDraft draft = (TextCommentDraft) intent.getSerializableExtra(DRAFT);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        final ZhiyueModel zhiyueModel = application.getZhiyueModel();
        new DraftUploaderTask(zhiyueModel, draft, this, application.getDraftManager(),
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE), intent.getBooleanExtra(NOTIFY, false),
                application.getSystemManager(), new DraftUploaderTask.Callback() {

            @Override
            public ActionMessage upload() throws HttpException, DataParserException {
                // Passes an empty string as the fifth argument; the draft's article, reply target,
                // text, share flag and type fill the rest.
                return zhiyueModel.commentArticle(draft.getArticleId(), draft.getCommentId(), draft.getPostText(),
                        draft.isShare(), "", draft.getCommentType());
            }

            @Override
            public void onPostExecute(boolean ok, ActionMessage result) {
                Notice.notice(DraftUploadService.this, result.getMessage());
                // stopSelf(startId) stops the service only if this was the latest start, so an
                // upload from a later start keeps it running.
                stopSelf(startId);
            }
        }).execute();
        // With START_NOT_STICKY, the system does not restart the service with this intent if the
        // process is killed mid-upload.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
