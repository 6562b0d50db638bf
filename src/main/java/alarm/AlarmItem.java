package alarm;

/**
 * 首页“消息”列表中的一条提醒（会话）记录，持久化于alarms_history表。
 * alarmType如：4为单聊、8为临时聊天、9为群聊；dataId为会话对象的uid或gid。
 */
public class AlarmItem {

    /**
     * Stored as a plain int, so values other than 4, 8 and 9 pass through unchecked.
     */
    private int alarmType;
    private String dataId;
    private String title;
    private String alarmContent;
    private long date;
    /** 未读数（字符串形式） */
    private String flagNum;
    private boolean alwaysTop;
    private boolean atMe;
    private String avatarFileName;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlarmContent() {
        return alarmContent;
    }

    public void setAlarmContent(String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFlagNum() {
        return flagNum;
    }

    public void setFlagNum(String flagNum) {
        this.flagNum = flagNum;
    }

    public boolean isAlwaysTop() {
        return alwaysTop;
    }

    public void setAlwaysTop(boolean alwaysTop) {
        this.alwaysTop = alwaysTop;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public String getAvatarFileName() {
        return avatarFileName;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    @Override
    public String toString() {
        // avatarFileName is left out, so two items that differ only in avatar print the same text.
        return "AlarmItem{alarmType=" + alarmType + ", dataId=" + dataId + ", title=" + title
                + ", alarmContent=" + alarmContent + ", date=" + date + ", flagNum=" + flagNum
                + ", alwaysTop=" + alwaysTop + ", atMe=" + atMe + "}";
    }
}
