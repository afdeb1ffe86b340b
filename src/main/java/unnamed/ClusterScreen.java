/*
 * Two-step picker that shows server clusters first (mode 1) and then the servers of the chosen
 * cluster (mode 2). setClusters fills the list and moves the cluster whose id matches tempData.exp
 * to the top. confirmSelection maps the list row back into servers, moves the server matching
 * tempData.rank to the top, and switches to mode 2. In mode 2 a selection sends packet 2003 with
 * the server id and two GameState times, then stores that id in tempData.rank, so the last choices
 * come first next time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClusterScreen extends Screen {
	public int mode;
	private ListBox list;
	public LabeledRecord[] clusters;
	public Server[][] servers;
	public static ClusterScreen instance;
	/**
	 * Index into servers for the cluster picked in mode 1.
	 */
	private int selectedCluster = 0;
	/**
	 * Original position of the cluster that setClusters moved to row 0; confirmSelection uses it
	 * to undo that move.
	 */
	private int movedClusterIndex = 0;

	public final void onEnter() {
		this.list = (ListBox)this.findWidget(3003);
		super.onEnter();
	}

	public final void onEvent(int cmd, UiWidget widget) {
		if(widget == this.leftButton) {
			this.confirmSelection();
			return;
		}

		if(widget == this.rightButton) {
			SceneManager.getInstance().showScene(2);
			return;
		}

		if(cmd == 1) {
			this.confirmSelection();
		}
	}

	private void confirmSelection() {
		if(this.mode == 1) {
			if(this.clusters != null) {
				int index = this.list.getSelectedIndex();
				// Undoes the move to the top: with movedClusterIndex 2, row 0 maps to 2, rows 1
				// and 2 map to 0 and 1, and row 3 or later keeps its number.
				this.selectedCluster = index == 0 ? this.movedClusterIndex : (index <= this.movedClusterIndex ? index - 1 : index);
				if(this.servers[this.selectedCluster] != null && this.servers[this.selectedCluster].length > 0) {
					// Status is looked up by list row, while the servers array uses the mapped
					// index.
					if(this.clusters[index].status.equals("bảo dưỡng")) {
						SceneManager.getInstance().showNotice("Hiện tại đang bảo dưỡng cụm server");
						return;
					}

					GameController.getInstance().tempData.exp = this.clusters[index].id;
					// This array is reordered in place, so in mode 2 a list row indexes
					// servers[selectedCluster] directly.
					Server[] serverList = this.servers[this.selectedCluster];
					this.setTitle("Bảng server");

					// move the last used server to the top, shifting the ones before it down
					for(int i = 0; i < serverList.length; ++i) {
						if(serverList[i].id == GameController.getInstance().tempData.rank) {
							Server temp = serverList[0];
							serverList[0] = serverList[i];
							serverList[0].name = serverList[0].name;

							for(int j = 1; j < i + 1; ++j) {
								if(i == 1) {
									serverList[i] = temp;
									break;
								}

								Server temp2 = serverList[j];
								serverList[j] = temp;
								temp = temp2;
							}
							break;
						}
					}

					String[] names = new String[serverList.length];
					String[] statuses = new String[serverList.length];

					for(int i = 0; i < names.length; ++i) {
						names[i] = serverList[i].name;
						statuses[i] = serverList[i].status;
					}

					this.list.addTextLines(names);
					this.list.setSubtitles(statuses);
					this.mode = 2;
					return;
				}
			}
			return;
		}

		// Any mode other than 1 is treated as the server list.
		if(this.servers != null) {
			int index = this.list.getSelectedIndex();
			if(this.servers[this.selectedCluster][index].status.equals("bảo dưỡng")) {
				SceneManager.getInstance().showNotice("Hiện tại đang bảo dưỡng cụm server");
				return;
			}

			long serverId = this.servers[this.selectedCluster][index].id;
			long startTime = GameState.startTime;
			long lastTick = GameState.lastTick;
			NetPacket packet;
			(packet = new NetPacket(2003)).writeLong(serverId);
			packet.writeLong(startTime);
			packet.writeLong(lastTick);
			Network.sendMessage(packet);
			GameController.getInstance().tempData.rank = this.servers[this.selectedCluster][index].id;
		}
	}

	public final void onPointer(int dt, int keys, int pointerX, int pointerY) {
		super.handleKey(keys);
		super.onPointer(dt, keys, pointerX, pointerY);
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

	public void setClusters(LabeledRecord[] data) {
		LabeledRecord[] sc = data;
		this.setTitle("bảng cụm server");

		// move the last used cluster to the top, shifting the ones before it down
		this.movedClusterIndex = 0;
		for(int index = 0; index < sc.length; ++index) {
			if(sc[index].id == GameController.getInstance().tempData.exp) {
				this.movedClusterIndex = index;
				LabeledRecord temp = sc[0];
				sc[0] = sc[index];
				sc[0].name = sc[0].name;

				// Rotates entries 0 to index right by one: with [A, B, C, D] and a match at 2 the
				// result is [C, A, B, D]; a match at 0 changes nothing.
				for(int j = 1; j < index + 1; ++j) {
					if(index == 1) {
						sc[index] = temp;
						break;
					}

					LabeledRecord temp2 = sc[j];
					sc[j] = temp;
					temp = temp2;
				}
				break;
			}
		}

		String[] clusterStrings = new String[data.length];
		String[] clusterSubtitles = new String[data.length];

		for(int j = 0; j < clusterStrings.length; ++j) {
			clusterStrings[j] = data[j].name;
			clusterSubtitles[j] = data[j].status;
		}

		this.list.addTextLines(clusterStrings);
		this.list.setSubtitles(clusterSubtitles);
	}

}
