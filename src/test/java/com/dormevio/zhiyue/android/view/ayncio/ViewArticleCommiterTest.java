/*
 * Checks what ViewArticleCommiter returns for the three outcomes: 0 when the view is recorded on
 * the server, -1 when no server answers, and -2 when the reply is not JSON. Each run goes through
 * a model built on a chosen base URL, and the server's view counter shows that only the successful
 * run counted.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.apiserver.ShareEndpoints;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewArticleCommiterTest {

    /**
     * execute().get() blocks until the task is done and returns its int result.
     */
    static int commit(ZhiyueModel model, String articleId) throws Exception {
        return new ViewArticleCommiter(ViewArticleCommiter.buildClipArticleStamp(
                ViewArticleCommiter.ArticleClip.FEED, articleId, 3), model).execute().get();
    }

    static ZhiyueModel modelOn(String baseUrl) {
        // The same URL is passed as both of ZhiyueApi's base addresses, so every request goes to
        // the chosen place.
        return new ZhiyueModel(new ZhiyueApi(baseUrl, baseUrl), new UserSettings(TestSupport.app()));
    }

    @Test
    public void reportsTheViewOrTellsWhyNot() throws Exception {
        String articleId = "v" + System.nanoTime();
        // Stored raw bytes that are not JSON, so a request served from this upload gets an
        // unparsable reply.
        String notJson = TestSupport.server().getState().putUpload("not json".getBytes());
        assertEquals(0, commit(TestSupport.app().getZhiyueModel(), articleId));
        assertEquals(Integer.valueOf(1), ShareEndpoints.views.get(articleId));

        int closedPort;
        // Port 0 binds a free port; closing the socket leaves nothing listening there, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(-1, commit(modelOn("http://localhost:" + closedPort + "/"), articleId));
        String base = TestSupport.app().getString(R.string.api_base_url);
        // The base ends in "?", so any path appended to it becomes query text and the request
        // fetches the non-JSON upload.
        assertEquals(-2, commit(modelOn(base + "img/" + notJson + "?"), articleId));
        // Both failed commits left the count at 1.
        assertEquals(Integer.valueOf(1), ShareEndpoints.views.get(articleId));
    }
}
