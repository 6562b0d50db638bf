package app.callback;

/**
 * Reports either a successful connection with its values or a failure state and reason.
 */
public interface MessageCallback {
    void onConnected(String fp, String obu, String capacity, int size);

    void onFailed(int state, String reason);
}
