/*
 * Extends the summary DTO with a sender id and display name for a single chat record. The sender
 * fields start as null and are filled through setters. toString prints the inherited protected
 * fields plus the sender fields, but leaves out fp because it is private in the parent.
 */
package com.selsatec.chat.logic.search.model;

/**
 * 具体聊天记录的DTO.
 * <p>
 * 本类用于显示某一条具体的聊天记录，在摘要内容之外还保存了发送者信息.
 */
public class MsgDetailContentDTO extends MsgSummaryContentDTO
{
    private String senderId = null;
    private String senderDisplayName = null;

    public MsgDetailContentDTO()
    {
    }

    public String getSenderDisplayName()
    {
        return senderDisplayName;
    }

    public String getSenderId()
    {
        return senderId;
    }

    public void setSenderDisplayName(String senderDisplayName)
    {
        this.senderDisplayName = senderDisplayName;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    @Override
    public String toString()
    {
        return "[chatType=" + chatType
                + ", resultCount=" + resultCount
                + ", dataId=" + dataId
                + ", senderId=" + senderId
                + ", senderDisplayName=" + senderDisplayName
                + ", date=" + date
                + ", text=" + text
                + "]";
    }
}
