package app.callback;

import java.util.ArrayList;

public interface MessageCallback2 {
    void onMessage(String message);

    /**
     * Delivers several messages in one call; the list is raw-typed.
     */
    void onMessages(ArrayList messages);
}
