package unnamed;

/**
 * Holds an id, a name and a status in public mutable fields. This is the cluster (server group)
 * record of the server list (ClusterScreen.clusters; GamePacketHandler packet 10001).
 */
public final class LabeledRecord {
    public long id;
    public String name;
    public String status;

    public LabeledRecord(long id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
