/*
 * Maps a dotted name to a path by turning every '.' into '/'.
 */
package unnamed;

class DotToSlashMapper implements NameMapper
    {
    public String toPath(String name)
        {
        return name.replace('.','/');
        }

    public Object map(Object key) {
        return toPath((String)key);
    }
    }
