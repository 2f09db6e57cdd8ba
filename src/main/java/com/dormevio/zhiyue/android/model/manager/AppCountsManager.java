package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the per-clip counts (new items in each clip) the server reports, for the menu's badges.
 */
public class AppCountsManager {
    final ZhiyueApi api;
    /**
     * Volatile, and replaced whole rather than changed in place, so getCount on any thread sees
     * either the old map or the new one.
     */
    volatile Map<String, Integer> counts = new HashMap<String, Integer>(0);

    public AppCountsManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * Fetches the counts anew in the background; when that fails the last counts stay.
     */
    public void onAppCountChange() {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                try {
                    return api.getAppCounts();
                } catch (Exception e) {
                    Log.d("AppCountsManager", "counts not fetched: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<String, Integer> result) {
                // A null result means the fetch threw.
                if (result != null) {
                    counts = result;
                }
            }
        }.execute();
    }

    public int getCount(String clipId) {
        Integer count = counts.get(clipId);
        // A clip the server left out of the map counts as 0.
        return count == null ? 0 : count;
    }
}
