package mention;

public class MentionHelper {
}
