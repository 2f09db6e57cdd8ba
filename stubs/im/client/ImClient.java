// Stand-in for the messaging service's client, which can't be had here: a plain connect.
package im.client;

/**
 * Connects a user to the messaging service: a non-blank token connects, any other fails.
 */
public class ImClient {

    public interface Listener {
        void onConnected();

        void onError();
    }

    static volatile String connectedUserId;

    public static void connect(String token, String userId, Listener listener) {
        if (token != null && token.trim().length() > 0) {
            connectedUserId = userId;
            listener.onConnected();
        } else {
            listener.onError();
        }
    }

    /** The user signed in to the messaging service, or null. */
    public static String getConnectedUserId() {
        return connectedUserId;
    }
}
