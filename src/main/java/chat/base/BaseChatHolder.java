package chat.base;

/**
 * Adds nothing to ChatMessageHolder and is visible only inside chat.base.
 */
abstract class BaseChatHolder extends ChatMessageHolder
{
}
