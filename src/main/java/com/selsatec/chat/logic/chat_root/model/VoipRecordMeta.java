package com.selsatec.chat.logic.chat_root.model;

import com.google.gson.Gson;

/**
 * this meta is used for VOIP(audio/video) records on the screen.
 *
 */
public class VoipRecordMeta {

    public static final int VOIP_TYPE_VOICE = 0;
    public static final int VOIP_TYPE_VIDEO = 1;

    public static final int RECORD_TYPE_REQUEST_CANCEL = 0;
    public static final int RECORD_TYPE_REQUEST_REJECT = 1;
    public static final int RECORD_TYPE_CALLING_TIMEOUT = 2;
    public static final int RECORD_TYPE_CHATTING_DURATION = 3;

    private int voipType;
    private int recordType;
    private int duration;

    /**
     * With no duration given it defaults to 0, which the preview treats as "no duration shown".
     */
    public VoipRecordMeta(int pVoipType , int pRecordType){
        this(pVoipType, pRecordType, 0);
    }

    public VoipRecordMeta(int pVoipType , int pRecordType, int pDuration){
        voipType = pVoipType;
        recordType = pRecordType;
        duration = pDuration;
    }

    /**
     * use json to generate meta object.
     */
    public static VoipRecordMeta fromJSON(String json){
        // Gson fills the fields by name, so renaming voipType, recordType or duration breaks
        // records that are already stored.
        return new Gson().fromJson(json, VoipRecordMeta.class);
    }

    /**
     * @return the voipType
     */
    public int getVoipType() {
        return voipType;
    }

    /**
     * @return the recordType
     */
    public int getRecordType() {
        return recordType;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param voipType the voipType to set
     */
    public void setVoipType(int voipType) {
        this.voipType = voipType;
    }

    /**
     * @param recordType the recordType to set
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
