// Stand-in for the IM SDK's protocol packet (net.x52im.mobileimsdk.server.protocal.Protocal): one frame between
// the client stand-in (net.x52im.mobileimsdk.client.ImClient) and the relay stand-in (backend.im.ImRelay).
// The whole wire format lives here: one JSON object per line (gson), UTF-8.
package net.x52im.mobileimsdk.server.protocal;

import com.google.gson.Gson;

import java.util.UUID;

public class Protocal {
    /** Frame kinds (field "type"). */
    public static final int TYPE_LOGIN = 0;         // client: from = uid, dataContent = token
    public static final int TYPE_LOGIN_RESULT = 1;  // relay: dataContent = result code ("0" ok, "1025" bad token)
    public static final int TYPE_DATA = 2;          // either way: fp, from, to, dataContent, typeu, QoS
    public static final int TYPE_ACK = 3;           // either way: fp = fingerprint of the acknowledged DATA frame
    public static final int TYPE_LOGOUT = 4;        // client
    public static final int TYPE_KICKOUT = 5;       // relay: dataContent = PKickoutInfo as JSON

    private static final Gson GSON = new Gson();

    private int type;
    private String fp;
    private String from;
    private String to;
    private String dataContent;
    private int typeu;
    private boolean QoS;

    public Protocal(int type, String fp, String from, String to, String dataContent, int typeu, boolean QoS) {
        this.type = type;
        this.fp = fp;
        this.from = from;
        this.to = to;
        this.dataContent = dataContent;
        this.typeu = typeu;
        this.QoS = QoS;
    }

    /** A new unique message fingerprint. */
    public static String genFingerPrint() {
        return UUID.randomUUID().toString();
    }

    public int getType() { return type; }
    public String getFp() { return fp; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getDataContent() { return dataContent; }
    public int getTypeu() { return typeu; }
    public boolean isQoS() { return QoS; }

    /** One wire line (without the line break). */
    public String toJson() {
        return GSON.toJson(this);
    }

    public static Protocal fromJson(String line) {
        return GSON.fromJson(line, Protocal.class);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
