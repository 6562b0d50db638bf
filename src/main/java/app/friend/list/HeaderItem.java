package app.friend.list;

/**
 * Has no fields or methods, so every instance is alike.
 */
public class HeaderItem {
}
