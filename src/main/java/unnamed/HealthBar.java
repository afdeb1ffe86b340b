package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HealthBar extends UiWidget {

	private int currentValue;
	private int maxValue;
	private int fillWidth;
	private int innerWidth;
	private int innerHeight;
	private int[] barColors = new int[] {
		10949632,
		16768446,
		16733228,
		16391424
	};
	private NumberLabel valueLabel;
	private NumberLabel maxLabel;

	public HealthBar(int x, int y, int w, int h) {
		super(0, 0, 0, -1);
		this.innerWidth = this.width - (this.contentWidth << 1);
		this.innerHeight = this.height - (this.contentWidth << 1);
		this.onLayout();
		this.type = 7;
	}

	public final void onLayout() {
		this.valueLabel = new NumberLabel(0, 0, 6, 524288, '\u0000');
		if((this.flags & 65536) != 0) {
			this.maxLabel = new NumberLabel(0, 0, 6, 524288, '\u0000');
		}

		this.innerHeight -= this.valueLabel.height;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.innerWidth = this.width - (this.contentWidth << 1);
		this.innerHeight = this.height - (this.contentWidth << 1);
		this.setValue(this.currentValue);
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}

	public final void setSkinValues(int[] colors) {
		for(int i = 0; i < colors.length; ++i) {
			// -1 keeps the default color for that slot
			if(i < this.barColors.length && colors[i] != -1) {
				this.barColors[i] = colors[i];
			}
		}

	}

	public final void setMaxValue(int max) {
		this.maxValue = max;
		if((this.flags & 65536) != 0) {
			this.maxLabel.setText("/" + this.maxValue);
		}

	}

	public final void setValue(int value) {
		this.currentValue = value;
		int extent = ((this.flags & 131072) != 0?this.innerHeight:this.innerWidth);
		if((this.flags & 65536) != 0) {
			this.valueLabel.setText(this.currentValue + "");
		} else if((this.flags & 524288) != 0) {
			this.valueLabel.setText(this.currentValue + "%");
		}

		if(this.maxValue <= this.currentValue) {
			this.fillWidth = extent;
		} else {
			if(this.maxValue > 0) {
				this.fillWidth = value * extent / this.maxValue;
			} else {
				this.fillWidth = 0;
			}

		}
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
		int x = this.posX;
		int y = this.posY;
		if(this.fillWidth > 0) {
			GraphicsUtil.setClip(gfx, x, y, this.fillWidth, this.height);
			Painter.drawFrame(gfx, x, y, this.barColors, this.width, this.height);
			GraphicsUtil.resetClipToScreen(gfx);
		}

		int labelX;
		int labelY;
		if((this.flags & 65536) != 0) {
			labelX = x + (this.innerWidth - this.maxLabel.width - this.valueLabel.width) / 2;
			labelY = y + (this.height - this.valueLabel.height) / 2;
			this.valueLabel.setBounds(labelX, labelY, 0, 0);
			this.maxLabel.setBounds(labelX + this.valueLabel.width, labelY, 0, 0);
			this.valueLabel.paint(gfx);
			this.maxLabel.paint(gfx);
		} else if((this.flags & 524288) != 0) {
			labelX = x + (this.innerWidth - this.valueLabel.width) / 2;
			labelY = y + (this.height - this.valueLabel.height) / 2;
			this.valueLabel.setBounds(labelX, labelY, 0, 0);
			this.valueLabel.paint(gfx);
		}

	}

	public final void onBoundsChanged(int x, int y, int w, int h) {
	}

	public final void destroy() {
		super.destroy();
		if(this.valueLabel != null) {
			this.valueLabel.destroy();
			this.valueLabel = null;
		}

		if(this.maxLabel != null) {
			this.maxLabel.destroy();
			this.maxLabel = null;
		}

	}

}
