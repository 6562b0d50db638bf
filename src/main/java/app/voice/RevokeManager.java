package app.voice;

public class RevokeManager {
}
