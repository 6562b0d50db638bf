package app.voice;

public class UnreadBadge {
}
