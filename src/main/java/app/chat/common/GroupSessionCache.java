package app.chat.common;

public class GroupSessionCache {
}
