/*
 * Runs the MIDlet's life cycle and gathers device and build facts into static fields of
 * GameController. The constructor registers the instance returned by getMidlet(), creates the
 * ServerConnection and loads its saved config, and only then builds the controller. getPlatform
 * reads system properties, app properties and bundled text resources through readDatas, then hands
 * each comma-separated entry of the update-version resource to setUpdateVersion. It calls
 * getMidlet(), so it needs the constructor to have run first. startApp builds the packet handler
 * once. destroyApp saves and closes the connection, then drops cached animations and map data.
 */
package cn.alrinex.pgup.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ActorState;
import unnamed.AnimationSet;
import unnamed.GameController;
import unnamed.GamePacketHandler;
import unnamed.GraphicsUtil;
import unnamed.ServerConnection;

public class PGUPMidlet extends MIDlet {
    /**
     * Set true by startApp and false by Exit.
     */
    public static boolean isRuning = false;
    protected Display display = null;
    public GamePacketHandler game = null;
    protected ServerConnection socketServer = null;
    private static PGUPMidlet midlet = null;
    protected String gameId;
    protected String edition;
    protected String exitUrl;
    protected String bugUrl;
    protected String homeUrl = "http://homepage.example";

    public static PGUPMidlet getMidlet() {
        return midlet;
    }

    public static String getProxyServer() {
        return null;
    }

    public static String getSid() {
        return "qq";
    }

    public static String getUid() {
        return "qq";
    }

    public static void getPlatform() {
        // If any property read throws, all three labels get the same fallback text instead.
        try {
            GameController.labelGuess = System
                    .getProperty("microedition.platform");
            GameController.labelDeposit = System
                    .getProperty("microedition.locale");
            GameController.labelUnknown = System
                    .getProperty("microedition.encoding");
        } catch (Exception e) {

            GameController.labelGuess = "未知";
            GameController.labelDeposit = "未知";
            GameController.labelUnknown = "未知";

        }
        // The device identifier comes from a vendor-specific system property, chosen by a
        // substring of the platform string. Otherwise it comes from the "imei" app property, with
        // a fixed fallback when the result is null.
        if (GameController.labelGuess.indexOf("MOTO") != -1) {
            GameController.labelBuff = System.getProperty("IMEI");
        } else if (GameController.labelGuess.indexOf("SonyEricsson") != -1) {
            GameController.labelBuff = System
                    .getProperty("com.sonyericsson.imei");
        } else if (GameController.labelGuess.indexOf("Nokia") != -1) {
            GameController.labelBuff = System
                    .getProperty("com.nokia.mid.imei");
        } else {
            GameController.labelBuff = getMidlet().getAppProperty("imei");
        }
        if (GameController.labelBuff == null) {
            GameController.labelBuff = "333333333";
        }

        // The runtime's total heap size is narrowed to int and stored as textBufferSize.
        GameController.textBufferSize = (int) Runtime.getRuntime().totalMemory();
        try {
            // A missing or non-numeric "clientType" property makes parseByte throw, which leaves
            // screenState at 0.
            GameController.screenState = Byte.parseByte(getMidlet().getAppProperty(
                    "clientType"));
        } catch (Exception e) {
            GameController.screenState = 0;
        }

        byte[] bytes = midlet.readDatas("/mcID.txt");
        byte[] bytesIConst = midlet.readDatas("/IConst.txt");
        byte[] bytesUpdateVersion = midlet.readDatas("/updateVersion.txt");
        byte[] clientIdbts = midlet.readDatas("/clientId.txt");

        try {
            GameController.nullString = new String(bytes, "UTF-8");
            GameController.prefixNear = new String(clientIdbts, "UTF-8");

            GameController.versionInfo = new String(bytesIConst, "UTF-8");
            // An absent or empty update-version resource stops here. The fields filled above are
            // kept.
            if (bytesUpdateVersion==null||bytesUpdateVersion.length<=0) {
            	return;
            }
            String buff = new String(bytesUpdateVersion, "UTF-8");
            String[]  tem = GraphicsUtil.splitString(buff,",");
            
            if (tem==null&&tem.length<=0) {
            	return;
            }
            // At most the first three comma-separated entries are applied. Any further entries are
            // ignored.
            PGUPMidlet.setUpdateVersion(tem[0]);
            if (tem.length>1) {
            	PGUPMidlet.setUpdateVersion(tem[1]);
			}
            if (tem.length>2) {
            	PGUPMidlet.setUpdateVersion(tem[2]);
			}

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first character picks the target field: '1' sets serverName, '2' sets serverIp and '3'
     * sets labelNotice. The rest of the string becomes the value, so "2abc" sets serverIp to
     * "abc". A one-character string or any other leading character changes nothing. The string
     * must be non-empty, because charAt(0) is read first.
     */
    public static void setUpdateVersion(String s){
    	if(s.charAt(0) == '1'){

        	if(s.length() > 1){

        		GameController.serverName = s.substring(1, s.length());        		
        	}
        }else if(s.charAt(0)=='2'){
        	if(s.length()>1){
        	 GameController.serverIp = s.substring(1, s.length());
        	}
        	}else if(s.charAt(0)=='3'){
        	if(s.length()>1){
        	 GameController.labelNotice = s.substring(1, s.length());
        	}
        }

    }
    /**
     * Returns the whole resource as bytes, or null when the resource is missing or available()
     * reports nothing. Exceptions are printed rather than thrown.
     */
    public byte[] readDatas(String fileName) {
        byte[] datas = null;
        InputStream timebg_in = null;
        DataInputStream timebg_dis = null;
        try {
            timebg_in = (getClass().getResourceAsStream(fileName));
            if (timebg_in != null) {
                timebg_dis = new DataInputStream(timebg_in);
                if (timebg_dis.available() > 0) {

                    // The buffer is sized from available(). A single read() may return fewer
                    // bytes, so the loop fills the rest one byte at a time.
                    datas = new byte[timebg_dis.available()];
                    int i = timebg_dis.read(datas);
                    while (i < datas.length) {

                        datas[i++] = timebg_dis.readByte();
                    }
                }
                timebg_in.close();
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {
            try {

                if (timebg_dis != null)

                    timebg_dis.close();

            } catch (IOException ioe) {

                ioe.printStackTrace();

            }
        }

        return datas;
    }

    public static void qbBuyGoods(Displayable desp, String goodsCode, short num,
            int price) {

    }

    public static void shenZhouFuBuyGoods(Displayable desp, String name,
            short price) {

    }

    public static void smsBuyGoods(final Displayable desp, String name,
            short price) {

    }

    /**
     * Any construction path leaves midlet pointing at the newest instance, so the static helpers
     * work through it.
     */
    public PGUPMidlet() {
        display = Display.getDisplay(this);
        PGUPMidlet.midlet = this;
        if (socketServer == null) {
            socketServer = new ServerConnection(this);
            socketServer.loadServerConfig();
        }
        // The controller loads icons, and a missing icon is requested through getSocket(), so it
        // is built only once the instance and the connection object exist.
        GameController.getInstance();
    }

    public void destroyApp(boolean arg0) {
        // Teardown happens only when a connection object exists. The config is saved before
        // close(false), so it is written while the connection is still set up.
        if (socketServer != null) {
            socketServer.saveServerConfig();
            socketServer.close(false);
            GameController.getInstance().resetGame();

            // 清空所有动画
            AnimationSet.animationCache.clear();
            // getInstance() is called before gameThread is cleared.
            ActorState.getInstance();
            ActorState.gameThread = null;

            // Each map data slot is set to null, but the array itself stays in place.
            if (GameController.getInstance().mapdata != null) {
                for (int i = 0; i < GameController.getInstance().mapdata.length; i++) {
                    if (GameController.getInstance().mapdata[i] != null) {
                        GameController.getInstance().mapdata[i] = null;
                    }
                }
            }

            this.notifyDestroyed();
        }
    }

    public void Exit() {
        isRuning = false;
        destroyApp(true);
        notifyDestroyed();
    }

    public String getBugUrl() {
        return bugUrl;
    }

    public String getExitUrl() {
        return exitUrl;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public ServerConnection getSocket() {
        return socketServer;
    }

    /**
     * Returns the trimmed app property, or "" when the property is missing or reading it throws.
     */
    private String getMyProperty(String name) {
        try {
            return getAppProperty(name).trim();
        } catch (Exception e) {
        }
        return "";
    }

    public GamePacketHandler getGameApp() {
        return game;
    }

    public void pauseApp() {

    }

    public void startApp() {
        isRuning = true;
        // The handler is built only on the first start, so resuming after pauseApp keeps the
        // existing game. If construction throws, game stays null and the next startApp tries
        // again.
        if (game == null) {
            try {
                game = new GamePacketHandler(ActorState.getInstance());
                ActorState.getInstance().enterGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
