/*
 * Keeps one socket link to the game server. connect builds a socket URL from host and port;
 * openSocket closes any earlier link, opens the new one and wraps its streams in a PacketWriter
 * and a Metrics reader that receives this object. send enqueues bytes on the writer, reconnecting
 * to the stored host and port first when no writer exists. host and port stay null until
 * loadServerConfig or a successful connect sets them, and saveServerConfig writes them to a record
 * store. close tears the link down and can tell the game it dropped.
 */
package unnamed;

import cn.alrinex.pgup.client.PGUPMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/***
 * 服务器连接
 */
public final class ServerConnection {
	private PacketWriter writer = null;
	private Metrics reader = null;
	private SocketConnection socket = null;
	private PGUPMidlet midlet = null;
	/***
	 * 是否已经关闭
	 */
	private boolean closed = false;
	public ServerConnection(PGUPMidlet midlet) {
		this.midlet = midlet;
	}

	private boolean openSocket(String url) {
		
		try {
			// Closing without a notice first stops any earlier writer, reader and socket before
			// new ones are made. Any failure notifies the game and returns false.
			close(false);
			socket = (SocketConnection) Connector.open(url);
			writer = new PacketWriter(socket.openDataOutputStream());
			reader = new Metrics(socket.openDataInputStream(), this);
		} catch (Exception ex) {
			midlet.game.onDisconnect();
			return false;
		}
		return true;
	}
	
	private String host;
	
	private String defaultHost;
	
	private String port;
	
	private String defaultPort;
	
	public final String getPort(){
	    return port;
	}
	
	public final boolean connect(String host,String port){
		// host and port are stored only after the socket opens, so send later reconnects to the
		// last working address.
		if (openSocket("socket://" + host + ":"+ port)) {
			this.host = host;
			this.port = port;
			return true;
		}
		return false;
	}
	
	/**
	 * Static and shared by every instance; queue only appends to it.
	 */
	public static Vector pending = new Vector();
	private short messageId = (short)140;
	public static void queue(NetPacket packet){
	    pending.addElement(packet);
	}
	
	public final void send(byte[] packet){
		// With no writer, send reconnects first. If that fails, onDisconnect has already run and
		// the packet is dropped.
		if(writer==null){
			connect(host,port);
		}
		if(writer!=null){
			writer.enqueue(packet);
		}
	}
	
	public final void loadServerConfig(){
		// Expects text of the form host:port, so a:2005 gives host a and port 2005. Without a
		// colon, substring throws; the exception is caught and host keeps its earlier value.
		byte[] data = PGUPMidlet.getMidlet().readDatas("/IP.txt");
		if(data==null){
			this.host = "127.0.0.1";
			this.port = "2005";
		}else{
			String ip = null;
			try {
				ip = new String(data,"UTF-8");
				int index = ip.indexOf(":");
				this.host = ip.substring(0, index);
				this.port = ip.substring(index+1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When neither the file nor an earlier connect supplied a host, the loopback address and
		// port become both the current and the default values.
		if(host==null){
	    	this.defaultHost = "127.0.0.1";
	    	this.defaultPort = "2005";
	    	this.host = "127.0.0.1";
	    	this.port = "2005";
		}
	}
	
	public final String getHost(){
		return host;
	}
	public final void saveServerConfig(){
		// Record layout is the messageId short, then the host, defaultHost, port and defaultPort
		// strings, in that order.
		NetPacket pack = new NetPacket(0);
		pack.writeShort(messageId);
		pack.writeString(host);
		pack.writeString(defaultHost);
		pack.writeString(port);
		pack.writeString(defaultPort);
		byte[] data = pack.getBytes();
		String recordName = "spaceTimeIps";
		RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore(recordName, true);
	        // Record 1 is overwritten if the store already has a record; otherwise the first add
	        // creates it. The store is closed in finally either way.
	        if(rs.getNumRecords()>=1){
	            rs.setRecord(1, data, 0, data.length);
	        }else{
	            rs.addRecord(data, 0, data.length);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally{
	        try {
	            if(rs!=null){
	                rs.closeRecordStore();
	            }
	        } catch (RecordStoreNotOpenException e) {
	        	e.printStackTrace();
	        } catch (RecordStoreException e) {
	        	e.printStackTrace();
	        }
	    }
	}
	
	public final void close(boolean call) {
		// Stops the writer, then the reader, then the socket, and nulls each one, so a second
		// close only sends the optional notice.
		if (writer != null) {
			writer.stop();
			writer = null;
		}
		if (reader != null) {
			reader.stop();
			reader = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			socket = null;
		}
		// 为true时通知游戏连接已断开
		if(call){
			midlet.game.onDisconnect();
		}
	}
}
