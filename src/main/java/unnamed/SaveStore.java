/*
 * Stores settings and player data in two record stores, each as a single record 1 that is updated
 * if present and added otherwise. SETTING holds the settingsFlags bytes followed by the options
 * bytes. PLAYER holds name and password as UTF strings, then exp, rank, stamina and the static
 * settingFlags as longs. Loads read fields in the same order that saves write them, so both sides
 * must change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

	public static int soundVolume;
	public static int musicVolume;
	public static int vibration;
	public String playerName = "";
	public String password = "";
	public long exp;
	public long rank;
	public long stamina;
	public static long settingFlags;
	public byte[] settingsFlags;
	/**
	 * Defaults kept when no SETTING record exists; loadSettings overwrites them in order.
	 */
	public byte[] options = new byte[]{(byte)0, (byte)20, (byte)0, (byte)0, (byte)0, (byte)0};

	public SaveStore() {
		this.settingsFlags = new byte[]{
				(byte)0, (byte)0, (byte)0, (byte)0
		};
	}

	public final void loadSettings() {
		try {
			RecordStore rs;
			// A store with no records, or an empty record, leaves the defaults untouched.
			if((rs = RecordStore.openRecordStore("SETTING", true)).getNumRecords() <= 0) {
				rs.closeRecordStore();
				return;
			}

			byte[] record;
			if((record = rs.getRecord(1)).length == 0) {
				rs.closeRecordStore();
				return;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bis);

			// Exactly 4 + 6 = 10 bytes are read; a shorter record throws partway and keeps the
			// bytes already read, and the exception is ignored.
			for(int i = 0; i < this.settingsFlags.length; ++i) {
				this.settingsFlags[i] = dis.readByte();
			}

			for(int i = 0; i < this.options.length; ++i) {
				this.options[i] = dis.readByte();
			}

			dis.close();
			rs.closeRecordStore();
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("SETTING", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for(int i = 0; i < this.settingsFlags.length; ++i) {
				dos.writeByte(this.settingsFlags[i]);
			}

			for(int i = 0; i < this.options.length; ++i) {
				dos.writeByte(this.options[i]);
			}

			if(rs.getNumRecords() > 0) {
				rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}

			dos.close();
			rs.closeRecordStore();
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final boolean loadPlayer() {
		try {
			RecordStore rs;
			if((rs = RecordStore.openRecordStore("PLAYER", true)).getNumRecords() <= 0) {
				rs.closeRecordStore();
				// true also covers the first run, when there is nothing to load.
				return true;
			}

			byte[] buf;
			if((buf = rs.getRecord(1)).length == 0) {
				rs.closeRecordStore();
				return true;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bis);
			this.playerName = dis.readUTF();
			this.password = dis.readUTF();
			this.exp = dis.readLong();
			this.rank = dis.readLong();
			this.stamina = dis.readLong();
			// settingFlags is static, so loading it changes the value for every SaveStore.
			settingFlags = dis.readLong();
			dis.close();
			bis.close();
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// a broken record is overwritten with the current values
			this.savePlayer();
			// false only when reading threw; fields read before the failure stay set, and they are
			// what savePlayer writes.
			return false;
		}
	}

	public final void savePlayer() {
		try {
			RecordStore rs = RecordStore.openRecordStore("PLAYER", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(this.playerName);
			dos.writeUTF(this.password);
			dos.writeLong(this.exp);
			dos.writeLong(this.rank);
			dos.writeLong(this.stamina);
			// Written last, matching the read order in loadPlayer.
			dos.writeLong(settingFlags);
			if(rs.getNumRecords() > 0) {
				rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}

			dos.close();
			rs.closeRecordStore();
			return;
		} catch (Exception e) {
			// A failed save sets settingFlags to -1.
			settingFlags = -1L;
			return;
		}
	}
}
