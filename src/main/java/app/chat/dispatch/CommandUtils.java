/*
 * Static helpers that send the voice-call request, cancel and reject commands through
 * CommandClient, plus four string helpers that each return their argument unchanged.
 */
package app.chat.dispatch;

import android.content.Context;

import app.im.CommandClient;

public abstract class CommandUtils {

    /**
     * 0x001F
     */
    public static int sendVoiceCallRequest(Context context, String toUid, String localUid, boolean playWarnSound, int errorPanelConfig){
        // Each voice-call command passes localUid as the second argument and the decimal command
        // code as the last, here 31, and returns CommandClient's int result.
        return CommandClient.sendCommand(toUid, localUid, true, null, 31);
    }

    /**
     * 0x0020
     */
    public static int sendVoiceCallCancel(Context context, String toUid, String localUid){
        return CommandClient.sendCommand(toUid, localUid, true, null, 32);
    }

    /**
     * 0x0022
     */
    public static int sendVoiceCallReject(Context context, String toUid, String localUid, boolean playWarnSound, int errorPanelConfig){
        return CommandClient.sendCommand(toUid, localUid, true, null, 34);
    }

    /**
     * Returns the given string as is; no resource lookup happens.
     */
    public static String textOf(String suchAsResId){
        return suchAsResId;
    }

    public static String stringOf(String i18nResId){
        return i18nResId;
    }

    public static String rawText(String suchAsInnerText){
        return suchAsInnerText;
    }

    public static String plainText(String suchAsPlainText){
        return suchAsPlainText;
    }
}
