/*
 * Checks how ZhiyueApi maps failures. A refused connection and an unknown call path both come out
 * as HttpException. An answer that cannot be parsed into the requested type comes out as
 * DataParserException.
 */
package com.dormevio.zhiyue.android.api;

import static com.dormevio.zhiyue.android.TestSupport.app;
import static com.dormevio.zhiyue.android.TestSupport.server;
import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import org.apache.http.HttpException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ZhiyueApiTest {

    /**
     * Returns the class of the exception thrown, or null when post succeeds, so a mismatch shows
     * which class came out.
     */
    static Class<?> failure(ZhiyueApi api, String path) {
        try {
            api.post(path, ZhiyueApi.params(), ActionMessage.class);
            return null;
        } catch (Exception e) {
            return e.getClass();
        }
    }

    @Test
    public void transportFailuresAreHttpExceptionsAndBadAnswersDataParserExceptions() throws Exception {
        server();
        // Port 0 takes a free port. Closing the socket leaves a port where nothing listens, so
        // connecting to it is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        ZhiyueApi closed = new ZhiyueApi("http://localhost:" + socket.getLocalPort() + "/", null);
        ZhiyueApi api = app().getZhiyueModel().getApi();
        // Uploads bytes that are not JSON. Fetching them back as img/<id> then gives an answer
        // that cannot be read as ActionMessage.
        String imageId = api.upload("upload/image", "not json".getBytes("UTF-8"), ImageInfo.class).getImageId();
        assertEquals(HttpException.class, failure(closed, "user/me"));
        assertEquals(HttpException.class, failure(api, "no/such/call"));
        assertEquals(DataParserException.class, failure(api, "img/" + imageId));
    }
}
