package unnamed;

/**
Mapper which returns the given name unchanged.
*/
class IdentityMapper implements NameMapper
    {
    public String identity(String name) {
        return name;
    }

    public Object map(Object o)
    {
        return identity((String) o);
    }
    }
