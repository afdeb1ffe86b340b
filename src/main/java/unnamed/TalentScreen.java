/*
 * Shows a talent tree with two groups of skills, one per tab, and lets the player inspect or learn
 * the selected skill. onPacket stores the points left and per-group costs in static fields and
 * builds one PetRecord list per group. refreshSkills draws the selected group into the grid along
 * with a cost and points line. Menu choices arrive as key 4: the check entry sends opcode 10302,
 * while the learn entry opens a confirmation dialog with code 9, and key 9 sends opcode 10301.
 * While GameController reports isPaused0, a guided sequence kept in phase drives the highlights
 * drawn in paint and the hints shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TalentScreen extends Screen {
	
	public static TalentScreen instance;
	private String[] skillNames;
	private ScrollText infoBox;
	private ItemList skillGrid;
	private static short pointsLeft;
	private static short[] costs;
	/**
	 * Exactly two groups; both lists are created in the constructor so no group is null.
	 */
	private ObjectList[] skillGroups = new ObjectList[2];
	private ScrollableTabList tabBar;
	/**
	 * Stays -1 unless onEnter starts the guided sequence at 0; later steps pass through
	 * advanceState.
	 */
	private int phase = -1;

	public TalentScreen() {
		this.skillGroups[0] = new ObjectList();
		this.skillGroups[1] = new ObjectList();
	}

	public final void onEnter() {
		this.titleWidget = new TextButton();
		this.titleWidget.onText("Cây kỹ năng thiên phú");
		this.tabBar = (ScrollableTabList) findWidget(101004);
		this.infoBox = (ScrollText) findWidget(101003);
		this.skillGrid = (ItemList) findWidget(101005);
		if (GameController.getInstance().isPaused0()) {
			SceneManager.getInstance().showNoticeWithCallback("Phím trái /phải có thể chọn loại cây Thiên Phú.", this);
			this.phase = 0;
		}
		this.focus(this.tabBar);
	}

	public final void onEvent(int key, UiWidget widget) {
		if (widget == this.leftButton) {
			this.promptLearn();
			return;
		}
		if (widget == this.rightButton) {
			GameController.getInstance().resetPending(false);
			SceneManager.getInstance().showScene(20);
			return;
		}
		if (key == 2) {
			this.promptLearn();
			return;
		}
		// Key 9 matches the code 9 passed with the learn confirmation dialog; it sends the
		// selected skill's experience value as an int with opcode 10301.
		if (key == 9) {
			int i = this.tabBar.getSelectedIndex();
			int j = this.skillGrid.selectedIndex;
			int b = ((PetRecord) this.skillGroups[i].get(j)).experience;
			NetPacket p;
			(p = new NetPacket(10301)).writeInt(b);
			Network.sendMessage(p);
			this.phase = advanceState(this.phase, 4);
			return;
		}
		if (key == 13) {
			this.refreshSkills(this.tabBar.getSelectedIndex());
			return;
		}
		// Key 16 only acts during the guided sequence, moving focus to the skill grid.
		if (key == 16) {
			if (GameController.getInstance().isPaused0()) {
				SceneManager.getInstance().showInfo(
						"Phím đi xuống có thể kỹ năng thiên phú. Phím đi lên để chọn lại loại cây Thiên Phú. ");
				this.focus(this.skillGrid);
				this.phase = advanceState(this.phase, 1);
			}
			return;
		}
		if (key == 4) {
			final ListMenu menu = (ListMenu) widget;
			String string = menu.getSelectedItem();
			if (string.equals("Kiểm tra")) {
				int i = this.tabBar.getSelectedIndex();
				int k = this.skillGrid.selectedIndex;
				int experience = ((PetRecord) this.skillGroups[i].get(k)).experience;
				NetPacket p;
				(p = new NetPacket(10302)).writeInt(experience);
				Network.sendMessage(p);
				SceneManager.getInstance().startLoading((String) null, 10302);
				return;
			}
			if (string.equals(GameStrings.learnCheckActions[0])) {
				if (GameController.getInstance().isPaused0()) {
					this.phase = advanceState(this.phase, 3);
					SceneManager.getInstance();
					// In the guided sequence the dialog gets a fifth argument of 1 only when phase
					// has reached 3.
					SceneManager.showDialog(instance, "Xác nhận dùng 1điểm Thiên Phú để học kỹ năng này？", 9, (String[]) null, this.phase == 3 ? 1 : 0);
					return;
				}
				SceneManager.getInstance();
				SceneManager.showDialog((MapListener) instance, "Xác nhận dùng 1điểm Thiên Phú để học kỹ năng này？", 9, (String[]) null);
			}
		}
	}

	private void promptLearn() {
		int index = this.tabBar.getSelectedIndex();
		int selectedIndex = this.skillGrid.selectedIndex;
		PetRecord record = (PetRecord) this.skillGroups[index].get(selectedIndex);
		String[] array;
		// Records with locked false only get the check entry; locked ones get learn and check, and
		// in the guided sequence the menu opens with an extra argument of 0.
		if (!record.locked) {
			array = GameStrings.checkOnly;
		} else {
			array = GameStrings.learnCheckActions;
			if (GameController.getInstance().isPaused0()) {
				this.phase = advanceState(this.phase, 2);
				SceneManager.openActionMenu(this, array, 0);
				return;
			}
		}
		SceneManager.openActionMenu(this, array);
	}

	public final void onPointer(int n, int resizeType, int n2, int n3) {
		// The second argument is handled as a key code; code 14 while the grid is selected moves
		// the guided sequence toward step 2, and the hint only shows once phase is 2.
		super.handleKey(resizeType);
		super.onPointer(n, resizeType, n2, n3);
		if (this.skillGrid != null && this.skillGrid.isSelected() && resizeType == 14
				&& GameController.getInstance().isPaused0()) {
			this.phase = advanceState(this.phase, 2);
			if (this.phase == 2) {
				SceneManager.getInstance().showInfo("Click “Xác nhận”，học kỹ năng này. ");
			}
		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (GameController.getInstance().isPaused0()) {
			// Phase 0 highlights the tab bar, 1 a cell-sized area of the skill grid and 4 the
			// right button; phases 2 and 3 draw nothing.
			if (this.phase == 0) {
				this.drawHighlight(graphics, this.tabBar.posX + 10,
						this.tabBar.posY, this.tabBar.getTotalWidth(),
						this.tabBar.getItemHeight());
			} else if (this.phase == 1) {
				this.drawHighlight(graphics, this.skillGrid.posX - 10 + 12,
						this.skillGrid.posY + this.skillGrid.scrollHeight(),
						this.skillGrid.cellWidth, this.skillGrid.cellHeight);
			} else if (this.phase != 2 && this.phase == 4) {
				this.drawHighlight(graphics, ((UiWidget) this.rightButton).posX, ((UiWidget) this.rightButton).posY,
						((UiWidget) this.rightButton).width, this.rightButton.height);
			}
		}
	}

	public final boolean onPacket(NetPacket pkt) {
		NetPacket pkt2 = pkt;
		TalentScreen talentScreen = this;
		// costs and pointsLeft are static, so a new packet replaces them for every TalentScreen.
		costs = new short[2];
		pointsLeft = pkt.readShort();
		costs[0] = pkt.readShort();
		costs[1] = pkt.readShort();
		byte sentGroups = pkt.readByte();
		// groupCount clamps the sent count to 0..2: 3 groups gives 2 and -1 gives 0.
		int groupCount = Math.min(Math.max(sentGroups, 0), Math.min(talentScreen.skillGroups.length, costs.length));
		short[][] array = new short[groupCount][12];
		byte[][] array2 = new byte[groupCount][12];
		byte[][] array3 = new byte[groupCount][12];
		boolean[][] array4 = new boolean[groupCount][12];
		int[][] array5 = new int[groupCount][12];
		String[][] array6 = new String[groupCount][12];
		String[] skillNames = new String[groupCount];

		// The loop still walks every sent group and skill so the stream stays aligned; only the
		// first groupCount groups and 12 skills per group are kept, e.g. 15 skills store 12 and
		// read past 3.
		for (int i = 0; i < sentGroups; i++) {
			String groupName = pkt2.readString();
			final byte skillCount = pkt2.readByte();
			boolean stored = i < groupCount;
			if (stored) {
				skillNames[i] = groupName;
				talentScreen.skillGroups[i].clear();
			}

			for (int j = 0; j < skillCount; j++) {
				short v1 = pkt2.readShort();
				byte v2 = pkt2.readByte();
				byte v3 = pkt2.readByte();
				boolean v4 = pkt2.readBoolean();
				int v5 = pkt2.readInt();
				String v6 = pkt2.readString();
				if (!stored || j >= array[i].length) {
					continue;
				}
				array[i][j] = v1;
				array2[i][j] = v2;
				array3[i][j] = v3;
				array4[i][j] = v4;
				array5[i][j] = v5;
				array6[i][j] = v6;
				// Each record takes the group's cost and the shared points left besides its own
				// fields.
				PetRecord record = new PetRecord(array6[i][j], costs[i], pointsLeft, array2[i][j], array3[i][j], array4[i][j],
						array5[i][j], array[i][j]);
				talentScreen.skillGroups[i].add(record);
			}
		}
		talentScreen.skillNames = skillNames;
		talentScreen.tabBar.setItems(talentScreen.skillNames);
		talentScreen.refreshSkills(talentScreen.tabBar.getSelectedIndex());
		return false;
	}

	public final void destroy() {
		super.destroy();
		instance = null;
	}

	protected final void paintOverlay(Graphics graphics) {
		super.paintOverlay(graphics);
	}

	private void refreshSkills(int index) {
		// The cost shown follows the tab bar's selection, not the index argument; both callers
		// pass that same selection.
		String s = new StringBuffer().append(RichTextLayout.colorTag(15)).append("Điểm hao phí: ").append(
				costs[this.tabBar.getSelectedIndex()])
				.append(RichTextLayout.colorTag(15)).append("  剩余点:")
				.append(RichTextLayout.colorTag(3)).append(" ").append(
				pointsLeft).append("|01(Tăng 3 lv sẽ được tăng 1 điểm Thiên Phú)").toString();
		this.infoBox.start(s, -1);

		this.skillGrid.setGap(this.skillGroups[index].size(), 15, 25);
		final int size = this.skillGroups[index].size();
		for (int n = 0; n < size; n++) {
			final PetRecord record = (PetRecord) this.skillGroups[index].get(n);
			final RichTextLayout label = RichTextLayout.createWithOptions(record.name, 180, true);
			final ItemList skillGrid = this.skillGrid;
			final long experience = record.experience;
			final short level = record.level;
			final byte rarity = record.rarity;
			final boolean locked = record.locked;
			final byte kind = record.kind;
			final short learnLevel = record.age;
	
			// badgeCount is overwritten on each pass, so the last record's age is what remains.
			skillGrid.badgeCount = learnLevel;
			skillGrid.checkedFlags[n] = locked;
			skillGrid.states[n] = kind;
			// Each row's value is the record's experience, the same value the check and learn
			// requests send.
			skillGrid.setItem(n, experience, level, rarity, 0, label);
		}
	}
}
