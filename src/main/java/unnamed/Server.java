package unnamed;

/**
 * One server of a cluster in the server list (ClusterScreen.servers; GamePacketHandler packet
 * 10001). The third and fourth constructor arguments are kept but nothing reads them.
 */
public final class Server {
    /**
     * All fields are public and set only in the constructor shown here.
     */
    public long id;
    public String name;
    public String extra;
    public int extra2;
    public String status;

    public Server(long id, String name, String extra, int extra2, String status) {
        this.id = id;
        this.name = name;
        this.extra = extra;
        this.extra2 = extra2;
        this.status = status;
    }
}
