package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;

/**
 * The order calls, each run in the background with its answer handed to the callback.
 */
public class OrderAsyncTask {

    final ZhiyueModel zhiyueModel;

    public OrderAsyncTask(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    /** Tells the server an order was paid through the channel type. */
    public void orderPayResult(final String orderId, final String type, GenericAsyncTask.Callback<ActionMessage> callback) {
        new GenericAsyncTask<ActionMessage>() {
            @Override
            protected void query(Result result) throws Exception {
                // Runs on the background thread. If the model call throws, handle gets the
                // exception with a null result.
                result.result = zhiyueModel.orderPayResult(orderId, type);
            }
        }.setCallback(callback).execute();
    }

    /** Tells the server a grab was paid through the channel. */
    public void grabPayResult(final String grabId, final String channelId,
            GenericAsyncTask.Callback<GrabActionMessage> callback) {
        new GenericAsyncTask<GrabActionMessage>() {
            @Override
            protected void query(Result result) throws Exception {
                // As above; count stays 0 in both calls because neither sets it.
                result.result = zhiyueModel.grabPayResult(grabId, channelId);
            }
        }.setCallback(callback).execute();
    }
}
