package unnamed;

/**
 * An interface to embody the results of a match operation.
 * Used to query completed matches.
 */
public interface MatchResult {
    public int startOfGroup(int which);

    public int endOfGroup(int which);

    public String group(int which);

    public int groupCount();

    public int groupOffset(int which);

    public int lengthOfGroup(int which);

    public int length();

    public String toString();
}
