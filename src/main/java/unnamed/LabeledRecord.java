package unnamed;

/**
 * Holds a time, a name and a value in public mutable fields.
 */
public final class LabeledRecord {
    public long time;
    public String name;
    public String value;

    public LabeledRecord(long time, String name, String value) {
        this.time = time;
        this.name = name;
        this.value = value;
    }
}
