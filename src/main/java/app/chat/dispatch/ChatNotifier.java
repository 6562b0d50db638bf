package app.chat.dispatch;

public class ChatNotifier {
}
