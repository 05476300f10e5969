package unnamed;

/** Return a count and a label describing a set of some entities */
public interface Describable
    {
    /** Get the number of entities */
    public int getCount();

    /** Get a label describing the entities */
    public String getLabel();
    }
