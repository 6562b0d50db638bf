/*
 * Abstract group-chat holder that, like BaseChatHolder, adds no members.
 */
package chat.base;

abstract class GroupChatHolder extends BaseChatHolder
{
}
