/*
 * Plain record holding an id, an enabled flag, two texts and a level byte.
 */
package unnamed;

final class Entry {
    public long id;
    public boolean enabled;
    public String title;
    public String description;
    public byte level;
}
