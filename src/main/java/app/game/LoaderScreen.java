/*
 * Layer for the loading screen. It loads a logo image and a title image in two load steps, then
 * draws them on a blue background. A progress bar in the lower third of the screen is drawn from
 * the count and total passed to onScroll.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoaderScreen extends Layer {
	private Image logoImage;
	private Image titleImage;
	private int progress = 0;
	private int total = 0;
	
	public LoaderScreen(final Graphics g) {
		super(g);
	}
	
	public final void paint(final int stage) {
		final Graphics g = graphics;

		switch (stage) {
		case 8:
			g.setColor(0x0066AA);
			g.fillRect(0, 0, size.x, size.y);
			// a configured coordinate of 0 means the image is centered in its third of the screen
			int offset = GameConfig.offset.x;
			if (offset == 0) {
				offset = (size.x - logoImage.getWidth()) / 2;
			}
			int height = GameConfig.offset.y;
			if (height == 0) {
				// For example, with a screen 300 high and a logo 40 high, the logo top is 100 +
				// (100 - 40) / 2 = 130.
				height = (size.y / 3) + ((size.y / 3) - logoImage.getHeight()) / 2;
			}
			g.drawImage(logoImage, offset, height, 0);
			offset = GameConfig.origin.x;
			if (offset == 0) {
				offset = (size.x - titleImage.getWidth()) / 2;
			}
			height = GameConfig.origin.y;
			if (height == 0) {
				height = ((size.y / 3) - titleImage.getHeight()) / 2;
			}
			g.drawImage(titleImage, offset, height, 0);
		break;
		case 64:
			// progress bar in the lower third of the screen
			if ((total > 1) && (progress < total)) {
				height = (size.y * 2 / 3) + ((size.y / 3) - 4 - 2) / 2;
				g.setColor(0xffffff);
				g.drawRect(5, height - 2, size.x - 10, 7);
				// The fill starts at x 7 and spans size.x - 13 when progress reaches total - 1.
				// For example, with a width of 240, progress 5 and total 11, the fill is 227 * 5 /
				// 10 = 113 pixels wide.
				offset = ((size.x - 13) * progress) / (total - 1);
				g.fillRect(7, height, offset, 4);
			}
		break;
		}
	}
	
	public final int getLoadSteps() {
		// The two steps match the image ids 0 and 1 handled in onLoad; no steps are reported once
		// flag 128 is set.
		return flags.isSet(128)? 0: 2;
	}
	
	public final void onLoad(final int id) {
		switch (id) {
		case 0:
			logoImage = resources.getImage("loader_image");
		break;
		case 1:
			titleImage = resources.getImage("loader_title");
		break;
		}
	}
	
	public final void onScroll(final int count, final int size) {
		progress = count;
		total = size;
		flags.set(96);
		// Flag 24 is raised only when the count reaches the total, which also hides the bar in the
		// next paint.
		if (progress == total) {
			flags.set(24);
		}
	}
	
	public final int getLayerId() {
		return 2;
	}
}
