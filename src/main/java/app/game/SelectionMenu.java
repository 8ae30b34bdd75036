/*
 * Draws a framed menu layer in one of four modes chosen at construction: a list where each option
 * has a plain and a highlighted label (0), a list of four-label groups that can be toggled (1), a
 * list that scrolls up on each tick (2), and a six-slot letter entry (3). onLoad must run for each
 * step from 0 to getLoadSteps() - 1 in order: first the frame pieces are sliced or fetched, then
 * one label is rendered per item, and a final step sizes and centers the frame. Cursor and toggle
 * changes set layer flags (65536, 67108864, each with 64), and paint pass 64 reads them to redraw
 * only what changed, while pass 8 redraws everything. onEvent drives scrolling and letter cycling
 * on event 5.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectionMenu extends Layer {
	private Image frameVert;
	private Image leftEdge;
	private Image rightEdge;
	private Image frameHoriz;
	private Image topEdge;
	private Image bottomEdge;
	private Image cornerImage;
	private Image inputFrame;
	private int cornerHalf;
	private Size cursorSize;
	private Point cursorOrigin;
	private int itemHeight;
	/**
	 * Number of items whose text began with '1' at load time. It sets the row count, maxCursor in
	 * modes 0 to 2 and the row spacing.
	 */
	private int checkedCount = 0;
	private String[] labels;
	private Image[] labelImages;
	/**
	 * One flag per item. drawItems gives each visible item the next row, so highlights and toggles
	 * work by hiding one label and showing another.
	 */
	private boolean[] itemVisible;
	private boolean[] groupToggled;
	/**
	 * Mode 2 uses these three as vertical shift, restart threshold and pixels per tick. Mode 3
	 * uses scrollLimit as the alphabet size 27 and stepCount as a tick counter between repeats.
	 */
	private int scrollOffset = 0;
	private int scrollLimit = 0;
	private int stepCount = 1;
	private int direction;
	private int originX;
	private int originY;
	private int regionWidth;
	private int regionHeight;
	private int regionRight;
	private int regionBottom;
	private int gap;
	private int minCursor;
	private int maxCursor;
	private int mode;
	private int cursor;
	private int previousCursor;
	private int columnOffset;
	private TextSource textSource;
	private FontRenderer fontRenderer;
	private int itemCount;
	private Size listSize;
	private int contentHeight;
	private int textOffset;
	private boolean keyPending;
	private boolean hasSplitFrame;
	/**
	 * Slot value 0 is a space and values 1 to 26 are 'a' to 'z', so getLetters rebuilds each char
	 * as 96 plus the value.
	 */
	private static final String[] LETTERS = { " ", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
	private final int[] letterIndices;

	/**
	 * x and y extend the drawn frame left and up, and width and height extend it right and down.
	 * For example, setRegion(4, 0, 6, 0) on a 100-wide layer draws a 110-wide frame starting 4
	 * pixels left of the layer.
	 */
	public final void setRegion(int x, int y, int width, int height) {
		originX = x;
		originY = y;
		regionWidth = width;
		regionHeight = height;
		regionRight = x + width;
		regionBottom = y + height;
	}

	public final void setRowGap(int g) {
		gap = g;
	}

	public final void setMinCursor(int min) {
		minCursor = min;
	}

	/**
	 * Mode 1 gets count / 4 toggle entries, so leftover items past a whole group have none. A
	 * cursor of -1 means nothing is selected, and setCursor checks for it before restoring a
	 * previous label.
	 */
	public SelectionMenu(final Graphics g, final int mode, final int count, final TextSource source) {
		super(g);
		this.checkedCount = 0;
		this.scrollOffset = 0;
		this.scrollLimit = 0;
		this.stepCount = 1;
		this.originX = 0;
		this.originY = 0;
		this.regionWidth = 0;
		this.regionHeight = 0;
		this.regionRight = 0;
		this.regionBottom = 0;
		this.gap = 2;
		this.cursor = -1;
		this.letterIndices = new int[6];
		this.mode = mode;
		this.textSource = source;
		this.fontRenderer = FontRenderer.getInstance();
		// True when the cache already holds "f3", which onLoad caches at step 1; the eight slicing
		// steps are then skipped.
		this.hasSplitFrame = super.resources.hasImage("f3");
		this.itemCount = count;
		this.labels = new String[count];
		this.labelImages = new Image[count];
		switch (mode) {
		case 0:
		case 2:
			this.itemVisible = new boolean[count];
			break;
		case 1:
			this.groupToggled = new boolean[count / 4];
			for (int i = 0; i < this.groupToggled.length; ++i) {
				this.groupToggled[i] = false;
			}
			this.itemVisible = new boolean[count];
			break;
		case 3:
			this.scrollLimit = SelectionMenu.LETTERS.length;
			this.itemVisible = new boolean[count];
			break;
		}
		if (mode == 3) {
			this.cursor = 0;
		}
	}

	public final int getLayerId() {
		return 6;
	}

	public final int getCursor() {
		return this.cursor;
	}

	public final void setCursor(final int cursor) {
		if (this.cursor != cursor) {
			switch (this.mode) {
			// Options come in pairs, even index plain and odd index highlighted. Moving from 1 to
			// 3 shows item 2, hides 3, hides 6 and shows 7.
			case 0:
				if (this.cursor != -1) {
					this.itemVisible[this.cursor * 2] = true;
					this.itemVisible[this.cursor * 2 + 1] = false;
				}
				this.itemVisible[cursor * 2] = false;
				this.itemVisible[cursor * 2 + 1] = true;
				break;
			// Each group holds plain off, highlighted off, plain on, highlighted on, and
			// groupToggled picks the pair.
			case 1:
				if (this.cursor != -1) {
					final int i = this.groupToggled[this.cursor] ? 2 : 0;
					this.itemVisible[this.cursor * 4 + i] = true;
					this.itemVisible[this.cursor * 4 + i + 1] = false;
				}
				final int i = this.groupToggled[cursor] ? 2 : 0;
				this.itemVisible[cursor * 4 + i] = false;
				this.itemVisible[cursor * 4 + i + 1] = true;
				break;
			}
			// The old value is kept so that paint pass 64 in mode 3 can redraw the previous box as
			// unselected.
			this.previousCursor = this.cursor;
			this.cursor = cursor;
			super.flags.set(65536);
			super.flags.set(64);
		}
	}

	/**
	 * Direction 0 steps back and 1 steps forward, clamped to minCursor..maxCursor; other values do
	 * nothing.
	 */
	public final void moveCursor(final int direction) {
		if (direction == 0 && this.cursor > this.minCursor) {
			this.setCursor(this.cursor - 1);
		}
		if (direction == 1 && this.cursor < this.maxCursor) {
			this.setCursor(this.cursor + 1);
		}
	}

	public final boolean isToggled(final int group) {
		return this.groupToggled[group];
	}

	public final void setToggled(final int group, final boolean toggled) {
		if (this.groupToggled[group] != toggled) {
			// The highlight offset carries over to the new pair. For example, group 2 holding the
			// cursor toggled on hides item 9 and shows item 11.
			this.itemVisible[group * 4 + (this.groupToggled[group] ? 2 : 0) + ((group == this.cursor) ? 1 : 0)] = false;
			this.itemVisible[group * 4 + (toggled ? 2 : 0) + ((group == this.cursor) ? 1 : 0)] = true;
			this.groupToggled[group] = toggled;
			super.flags.set(67108864);
			super.flags.set(64);
		}
	}

	public final void paint(final int pass) {
		final int left = this.position.x - this.originX;
		final int top = this.position.y - this.originY;
		if (pass == 8) {
			// Fills the area at velocity with extent bounds, the same area the layout step centers
			// the layer in.
			super.graphics.setColor(39389);
			super.graphics.fillRect(this.velocity.x, this.velocity.y, this.bounds.x, this.bounds.y);
			final int frameWidth = this.size.x + this.regionRight;
			final int frameHeight = this.size.y + this.regionBottom;
			final int innerWidth = this.listSize.x + this.regionRight;
			final int innerHeight = this.listSize.y + this.regionBottom;
			// Edge tiles repeat between the corners under a clip, so a partial last tile cannot
			// spill onto a corner.
			super.graphics.setClip(left + this.cornerHalf, top, innerWidth, frameHeight);
			for (int i = 0; i < innerWidth; i += this.topEdge.getWidth()) {
				super.graphics.drawImage(this.topEdge, left + this.cornerHalf + i, top, 0);
				super.graphics.drawImage(this.bottomEdge, left + this.cornerHalf + i, top + frameHeight - this.cornerHalf, 0);
			}
			super.graphics.setClip(left, top + this.cornerHalf, frameWidth, innerHeight);
			for (int j = 0; j < innerHeight; j += this.leftEdge.getHeight()) {
				super.graphics.drawImage(this.leftEdge, left, top + this.cornerHalf + j, 0);
				super.graphics.drawImage(this.rightEdge, left + frameWidth - this.cornerHalf, top + this.cornerHalf + j, 0);
			}
			final int rightX = left + frameWidth - this.cornerHalf;
			final int bottomY = top + frameHeight - this.cornerHalf;
			// cornerImage holds four corners as 2x2 quadrants of cornerHalf. Each clip exposes one
			// quadrant. Drawing the sheet innerWidth or innerHeight further on lands one
			// cornerHalf before the right or bottom clip, which brings the matching quadrant into
			// view.
			super.graphics.setClip(left, top, this.cornerHalf, this.cornerHalf);
			super.graphics.drawImage(this.cornerImage, left, top, 0);
			super.graphics.setClip(left, bottomY, this.cornerHalf, this.cornerHalf);
			super.graphics.drawImage(this.cornerImage, left, top + innerHeight, 0);
			super.graphics.setClip(rightX, top, this.cornerHalf, this.cornerHalf);
			super.graphics.drawImage(this.cornerImage, left + innerWidth, top, 0);
			super.graphics.setClip(rightX, bottomY, this.cornerHalf, this.cornerHalf);
			super.graphics.drawImage(this.cornerImage, left + innerWidth, top + innerHeight, 0);
			super.graphics.setClip(0, 0, GameConfig.screenSize.x, GameConfig.screenSize.y);
			this.drawItems();
			if (this.mode == 3) {
				this.fontRenderer.setColorMode(1);
				final int boxY = top + frameHeight - this.cornerHalf - this.cursorSize.y - this.textOffset;
				for (int k = 0; k < 6; ++k) {
					// Boxes are (listSize.x + cursorSize.x) / 7 apart. drawCursorBox and
					// drawLetter shift them by columnOffset.
					final int boxX = this.position.x + this.cornerHalf + k * (this.listSize.x + this.cursorSize.x) / 7;
					this.drawCursorBox(boxX, k == this.cursor);
					this.drawLetter(boxX, k);
				}
				super.graphics.setClip(0, 0, GameConfig.screenSize.x, GameConfig.screenSize.y);
			}
		}
		if (pass == 64) {
			switch (this.mode) {
			case 0: {
				// Visibility changes move rows, so the whole list is redrawn. The flag is cleared
				// so later passes skip the redraw.
				if (super.flags.isSet(65536)) {
					this.drawItems();
					super.flags.clear(65536);
					break;
				}
				break;
			}
			case 1: {
				if (super.flags.isSet(67108864)) {
					this.drawItems();
					super.flags.clear(67108864);
				}
				if (super.flags.isSet(65536)) {
					this.drawItems();
					super.flags.clear(65536);
				}
				break;
			}
			case 2: {
				// While 16384 is set, the list is redrawn on every pass 64 because the scroll
				// offset changes each tick.
				if (super.flags.isSet(16384)) {
					this.drawItems();
					return;
				}
				break;
			}
			case 3: {
				final int boxY = top + this.size.y + this.regionBottom - this.cornerHalf - this.cursorSize.y - this.textOffset;
				if (super.flags.isSet(65536)) {
					// The previous box is redrawn unselected first, then the current one selected.
					this.drawCursorBox(this.position.x + this.cornerHalf + (this.listSize.x + this.cursorSize.x) * this.previousCursor / 7, false);
					this.drawCursorBox(this.position.x + this.cornerHalf + (this.listSize.x + this.cursorSize.x) * this.cursor / 7, true);
					super.graphics.setClip(0, 0, GameConfig.screenSize.x, GameConfig.screenSize.y);
					super.flags.clear(65536);
				}
				if (super.flags.isSet(16384)) {
					final int boxX = this.position.x + this.cornerHalf + (this.listSize.x + this.cursorSize.x) * this.cursor / 7;
					super.graphics.setColor(30651);
					// Clears the box interior, inset 2 pixels at the sides and 5 at top and
					// bottom, before redrawing the current letter.
					super.graphics.fillRect(this.columnOffset + boxX + 2, boxY + 5, this.cursorSize.x - 4, this.cursorSize.y - 10);
					this.drawLetter(boxX, this.cursor);
					break;
				}
				return;
			}
			}
		}
	}

	private void drawCursorBox(final int x, final boolean selected) {
		// inputFrame holds two box images side by side. Drawing at x shows the left (selected) one
		// inside the one-box clip, and drawing at x - cursorSize.x shows the right one. The clip
		// stays set afterwards.
		super.graphics.setClip(this.columnOffset + x, this.cursorOrigin.y, this.cursorSize.x, this.cursorSize.y);
		super.graphics.drawImage(this.inputFrame, selected ? (this.columnOffset + x) : (this.columnOffset + x - this.cursorSize.x), this.cursorOrigin.y, 0);
	}

	private void drawLetter(final int x, final int slot) {
		final int charWidth = this.fontRenderer.charWidth(SelectionMenu.LETTERS[this.letterIndices[slot]].charAt(0));
		// Centers the glyph in the box, 6 pixels below its top. For example, a 6-wide char in a
		// 14-wide box is offset 4.
		this.fontRenderer.drawText(super.graphics, SelectionMenu.LETTERS[this.letterIndices[slot]], this.columnOffset + x + (this.cursorSize.x - charWidth) / 2, this.cursorOrigin.y + 6, true);
	}

	private void drawItems() {
		final int left = this.position.x - this.originX;
		final int top = this.position.y - this.originY;
		final int frameWidth = this.size.x + this.regionRight;
		final int frameHeight = this.size.y + this.regionBottom;
		final int innerWidth = this.listSize.x + this.regionRight;
		final int innerHeight = this.listSize.y + this.regionBottom;
		super.graphics.setColor(30651);
		super.graphics.fillRect(left + this.cornerHalf, top + this.cornerHalf, innerWidth, innerHeight);
		// The interior clip keeps scrolled rows from painting over the frame.
		if (super.flags.isSet(16384)) {
			super.graphics.setClip(left + this.cornerHalf, top + this.cornerHalf, innerWidth, innerHeight);
		}
		int row = 0;
		for (int i = 0; i < this.itemCount; ++i) {
			if (this.itemVisible[i]) {
				int itemX = this.position.x + this.cornerHalf;
				// Flag 262144 centers each label within listSize.x.
				if (super.flags.isSet(262144)) {
					itemX += (this.listSize.x - this.labelImages[i].getWidth()) / 2;
				}
				final int rowTop = this.position.y + this.cornerHalf + this.scrollOffset;
				int itemY;
				if (super.flags.isSet(1024)) {
					// Spreads the rows evenly over the interior. For example, with listSize.y 100,
					// itemHeight 10 and three rows, textOffset is 17 and rows sit at 17, 44 and
					// 72, leaving 17 above and 18 below.
					itemY = rowTop + (this.textOffset + (this.listSize.y + this.itemHeight) * row / (this.checkedCount + 1));
				}
				else {
					// Fixed pitch of itemHeight + gap, with one leading gap.
					itemY = rowTop + (row * (this.itemHeight + this.gap) + this.gap);
				}
				// Rows lying wholly outside the interior band, such as scrolled-off ones, are
				// skipped.
				if (itemY + this.itemHeight > top + this.cornerHalf && itemY < top + frameHeight - this.cornerHalf) {
					super.graphics.drawImage(this.labelImages[i], itemX, itemY, 0);
				}
				++row;
			}
		}
		if (super.flags.isSet(16384)) {
			super.graphics.setClip(0, 0, GameConfig.screenSize.x, GameConfig.screenSize.y);
		}
	}

	public final void onEvent(final int event) {
		super.onEvent(event);
		// Only event 5 with flags 8192 and 16384 both set does anything here.
		if (event == 5 && super.flags.isSet(8192) && super.flags.isSet(16384)) {
			switch (this.mode) {
			case 2: {
				// Content moves up stepCount pixels per tick and restarts once its whole height is
				// above the interior. Before restartScroll runs, scrollLimit is 0, so the restart
				// fires as soon as the offset turns negative.
				if (this.scrollOffset + this.scrollLimit < 0) {
					this.restartScroll();
				}
				this.scrollOffset -= this.stepCount;
				super.flags.set(64);
				break;
			}
			case 3: {
				// A pending press steps at once. Otherwise the counter advances, and every fourth
				// tick repeats the step while the key is held.
				if (this.keyPending || ++this.stepCount == 4) {
					// Wraps forward from 26 ('z') to 0 (space), and backward from 0 to 26.
					if (this.direction == 1 && ++this.letterIndices[this.cursor] == this.scrollLimit) {
						this.letterIndices[this.cursor] = 0;
					}
					if (this.direction == 0 && --this.letterIndices[this.cursor] == -1) {
						this.letterIndices[this.cursor] = this.scrollLimit - 1;
					}
					this.stepCount = 0;
					this.keyPending = false;
					super.flags.set(64);
					return;
				}
				break;
			}
			}
		}
	}

	// One load step per item plus the layout step, and eight more when the frame pieces are not cached yet
	public final int getLoadSteps() {
		return this.hasSplitFrame ? (this.itemCount + 1) : (this.itemCount + 8 + 1);
	}

	public final void onLoad(final int step) {
		// With cached pieces, step 0 loads them and then also loads item 0 below, because the
		// slicing branch is not taken.
		if (this.hasSplitFrame && step == 0) {
			this.leftEdge = super.resources.getImage("f3");
			this.rightEdge = super.resources.getImage("f4");
			this.topEdge = super.resources.getImage("f1");
			this.bottomEdge = super.resources.getImage("f2");
			this.cornerImage = super.resources.getImage("frame_edges");
			this.inputFrame = super.resources.getImage("input_frame");
			// cornerHalf is one quadrant of the corner sheet and serves as the border thickness.
			this.cornerHalf = this.cornerImage.getWidth() / 2;
		}
		if (!this.hasSplitFrame && step < 8) {
			// Split the frame images into cached edge pieces
			switch (step) {
			default: {
				return;
			}
			case 0: {
				this.frameVert = super.resources.getImage("frame_vert");
				break;
			}
			case 1: {
				(this.leftEdge = Image.createImage(this.frameVert.getWidth() / 2, this.frameVert.getHeight())).getGraphics().drawImage(this.frameVert, 0, 0, 0);
				super.resources.cacheImage("f3", this.leftEdge);
				break;
			}
			case 2: {
				(this.rightEdge = Image.createImage(this.frameVert.getWidth() / 2, this.frameVert.getHeight())).getGraphics().drawImage(this.frameVert, -this.frameVert.getWidth() / 2, 0, 0);
				super.resources.cacheImage("f4", this.rightEdge);
				this.frameVert = null;
				break;
			}
			case 3: {
				this.frameHoriz = super.resources.getImage("frame_horiz");
				break;
			}
			case 4: {
				(this.topEdge = Image.createImage(this.frameHoriz.getWidth(), this.frameHoriz.getHeight() / 2)).getGraphics().drawImage(this.frameHoriz, 0, 0, 0);
				super.resources.cacheImage("f1", this.topEdge);
				break;
			}
			case 5: {
				(this.bottomEdge = Image.createImage(this.frameHoriz.getWidth(), this.frameHoriz.getHeight() / 2)).getGraphics().drawImage(this.frameHoriz, 0, -this.frameHoriz.getHeight() / 2, 0);
				super.resources.cacheImage("f2", this.bottomEdge);
				this.frameHoriz = null;
				break;
			}
			case 6: {
				this.inputFrame = super.resources.getImage("input_frame");
				break;
			}
			case 7: {
				this.cornerImage = super.resources.loadImage("frame_edges", true);
				this.cornerHalf = this.cornerImage.getWidth() / 2;
				return;
			}
			}
		}
		else {
			int index = step;
			if (!this.hasSplitFrame) {
				index -= 8;
			}
			if (index < this.itemCount) {
				// Item text: visibility flag, color mode digit, then the label
				final String text = this.textSource.getText(index);
				// For example, "12Start" is visible, uses color mode 2 and has the label "Start".
				// A text shorter than two chars throws StringIndexOutOfBoundsException.
				final boolean checked = text.charAt(0) == '1';
				if (checked) {
					++this.checkedCount;
				}
				this.itemVisible[index] = checked;
				this.labels[index] = text.substring(2);
				this.fontRenderer.setColorMode(text.charAt(1) - '0');
				// Rendered on 30651, the same value the interior is filled with.
				this.labelImages[index] = this.fontRenderer.renderText(this.labels[index], 30651);
			}
			else {
				// Layout step; it needs inputFrame and cornerHalf from the earlier steps.
				this.itemHeight = this.fontRenderer.getHeight();
				this.minCursor = 0;
				this.listSize = new Size(super.size.x - 2 * this.cornerHalf, super.size.y - 2 * this.cornerHalf);
				switch (this.mode) {
				case 3: {
					this.maxCursor = 5;
					break;
				}
				case 0:
				case 1:
				case 2: {
					// The cursor range covers the rows that were visible at load time.
					this.maxCursor = this.checkedCount - 1;
					break;
				}
				}
				// Flag 2048 shrinks the width to the widest visible label.
				if (super.flags.isSet(2048)) {
					this.listSize.x = 0;
					for (int i = 0; i < this.labelImages.length; ++i) {
						if (this.itemVisible[i] && this.labelImages[i].getWidth() > this.listSize.x) {
							this.listSize.x = this.labelImages[i].getWidth();
						}
					}
					super.size.x = this.listSize.x + 2 * this.cornerHalf;
				}
				if (super.flags.isSet(524288)) {
					// Flag 524288 fits the height to the rows. For example, three rows of 10 with
					// gap 2 give 38.
					this.listSize.y = this.checkedCount * this.itemHeight + (this.checkedCount + 1) * this.gap;
					super.size.y = this.listSize.y + 2 * this.cornerHalf;
				}
				this.position.setPosition(this.velocity.x + (this.bounds.x - super.size.x) / 2, this.velocity.y + (this.bounds.y - super.size.y) / 2);
				// spread is the offset of the last row, so textOffset centers the block from the
				// top of the first row to the bottom of the last.
				final int spread = (this.listSize.y + this.itemHeight) * (this.checkedCount - 1) / (this.checkedCount + 1);
				this.textOffset = (this.listSize.y - (spread + this.itemHeight)) / 2;
				// Half the width, because inputFrame holds two box states side by side.
				this.cursorSize = new Size(this.inputFrame.getWidth() / 2, this.inputFrame.getHeight());
				this.cursorOrigin = new Point(this.position.x + this.cornerHalf, this.position.y - this.originY + super.size.y + this.regionBottom - this.cornerHalf - this.cursorSize.y - this.textOffset);
				// For example, with listSize.x 140 and cursorSize.x 14 the pitch is 22.
				// columnsWidth 110 is where the sixth box starts, the span is 124 and columnOffset
				// is 8.
				final int columnsWidth = (this.listSize.x + this.cursorSize.x) * 5 / 7;
				this.columnOffset = (this.listSize.x - (columnsWidth + this.cursorSize.x)) / 2;
				// For example, three rows of 10 with gap 2 give 34. restartScroll uses this value.
				this.contentHeight = (this.itemHeight + this.gap) * this.checkedCount - this.gap;
			}
		}
	}

	public final int getBorderWidth() {
		return this.cornerHalf;
	}

	public final void restartScroll() {
		// Puts the first row about one text line above the bottom border. Content then restarts
		// after contentHeight more pixels pass the top.
		this.scrollOffset = super.size.y - this.cornerHalf - this.fontRenderer.getHeight() - 2;
		this.scrollLimit = this.contentHeight;
	}

	public final void setStepCount(final int stepCount) {
		this.stepCount = stepCount;
	}

	public final int getLetterCount() {
		return 6;
	}

	public final Image[] getLabelImages() {
		return this.labelImages;
	}

	public final void setDirection(final int direction) {
		this.direction = direction;
	}

	/**
	 * Maps ' ' to 0 and 'a' to 'z' to 1 to 26, so "ab" gives 1 and 2. Slots past the string's
	 * length keep their values. More than six chars throws ArrayIndexOutOfBoundsException.
	 */
	public final void setLetters(final String s) {
		for (int i = 0; i < s.length(); ++i) {
			final char ch = s.charAt(i);
			this.letterIndices[i] = ((ch == ' ') ? 0 : (ch - 'a' + 1));
		}
	}

	public final String getLetters() {
		final StringBuffer sb = new StringBuffer(6);
		for (int i = 0; i < 6; ++i) {
			// For example, slots 1, 2, 0, 0, 0, 0 build "ab    ", which trim turns into "ab";
			// leading spaces are dropped too.
			sb.append((this.letterIndices[i] == 0) ? ' ' : ((char)(96 + this.letterIndices[i])));
		}
		return sb.toString().trim();
	}

	public final void accept(final int action, final int flag) {
		super.accept(action, flag);
		// In mode 3, action 0 with flag 16384 marks a press, so the next tick steps the letter at
		// once.
		if (action == 0 && flag == 16384 && this.mode == 3) {
			this.keyPending = true;
		}
	}
}
