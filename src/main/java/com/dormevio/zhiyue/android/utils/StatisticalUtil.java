/*
 * Sends usage figures to the server. Each public collect method builds a parameter map with a
 * "kind" name and its fields, then hands it to send. send posts the map from a new thread through
 * the application's model.
 */
package com.dormevio.zhiyue.android.utils;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.util.Map;

/**
 * Sends statistics figures to the server in the background; a failed send is dropped.
 */
public class StatisticalUtil {

    public static void collectGoodsEntrance(String type, String serialNum, String entranceId, String goodId,
            String actionId) {
        send(ZhiyueApi.params("kind", "goodsEntrance", "type", type, "serialNum", serialNum, "entranceId",
                entranceId, "goodId", goodId, "actionId", actionId));
    }

    public static void collectPayLog(String type, String channel, String errCode, String goodId) {
        send(ZhiyueApi.params("kind", "payLog", "type", type, "channel", channel, "errCode", errCode, "goodId",
                goodId));
    }

    private static void send(final Map<String, Object> figures) {
        // The model is looked up on the calling thread, before the worker thread starts.
        final ZhiyueModel model = ZhiyueApplication.instance.getZhiyueModel();
        // Every figure gets its own thread. There is no queue and no retry, and the caller never
        // waits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    model.collectStatistics(figures);
                } catch (Exception e) {
                    // statistics are best effort
                }
            }
        }).start();
    }
}
