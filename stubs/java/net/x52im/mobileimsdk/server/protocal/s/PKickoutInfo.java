// Stand-in for the IM SDK's kickout notice (net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo), sent by the
// relay stand-in (backend.im.ImRelay) to a session it closes.
package net.x52im.mobileimsdk.server.protocal.s;

public class PKickoutInfo {
    /** Kicked out because the same account logged in elsewhere. */
    public static final int KICKOUT_FOR_DUPLICATE_LOGIN = 1;
    /** Kicked out by an administrator. */
    public static final int KICKOUT_FOR_ADMIN = 2;

    private int code;
    private String reason;

    public PKickoutInfo(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() { return code; }

    public String getReason() { return reason; }
}
