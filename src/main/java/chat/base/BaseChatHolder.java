package chat.base;

import app.chat.list.MessageViewHolder;

/**
 * Adds nothing to MessageViewHolder and is visible only inside chat.base.
 */
abstract class BaseChatHolder extends MessageViewHolder
{
}
