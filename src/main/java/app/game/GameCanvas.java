/*
 * Canvas that hands its painting, key, and visibility events to callbacks set from outside. It can
 * also hold an off-screen image the size of the canvas and swap its whole set of commands at once.
 * The painter, key listener and lifecycle listener must all be set before the platform delivers
 * the matching events, because each handler calls its callback without a null check.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.callback.CoordinateHandler;
import app.callback.KeyHandler;
import app.callback.Painter;

public class GameCanvas extends Canvas {
	private CoordinateHandler keyListener = null;
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private Painter painter;
	private KeyHandler lifecycleListener;
	private Command[] commands;
	private boolean doubleBuffered;
	
	public GameCanvas(final CommandListener listener, final boolean doubleBuffered) {
		setCommandListener(listener);
		this.doubleBuffered = doubleBuffered;
		// an off-screen buffer of the canvas size is only created when requested
		if (doubleBuffered) {
			buffer = Image.createImage(getWidth(), getHeight());
			bufferGraphics = buffer.getGraphics();
		}
	}
	
	public final void setLifecycleListener(final KeyHandler listener) {
		lifecycleListener = listener;
	}
	
	public final void setKeyListener(final CoordinateHandler listener) {
		keyListener = listener;
	}
	
	public final void setPainter(final Painter painter) {
		this.painter = painter;
	}
	
	/**
	 * Painting is skipped while the canvas is hidden, so the painter only draws to a visible
	 * screen.
	 */
	protected final void paint(final Graphics g) {
		if (isShown()) {
			painter.paint(g);
		}
	}
	
	/**
	 * Presses and releases go to the same listener; the first argument tells them apart, 0 for
	 * pressed and 1 for released, followed by the key code.
	 */
	protected final void keyPressed(final int k) {
		keyListener.accept(0, k);
	}
	
	protected final void keyReleased(final int k) {
		keyListener.accept(1, k);
	}
	
	/**
	 * Visibility changes reach the lifecycle listener as action 6 when hidden and 7 when shown.
	 */
	protected final void hideNotify() {
		lifecycleListener.dispatch(6);
	}
	
	protected final void showNotify() {
		lifecycleListener.dispatch(7);
	}
	
	/**
	 * The previous array is removed before the new one is added, so only one command set is ever
	 * attached; passing null removes all of them.
	 */
	public final void setCommands(final Command[] c) {
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				removeCommand(commands[i]);
			}
		}
		commands = c;
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				addCommand(commands[i]);
			}
		}
	}
	
	/**
	 * Returns null unless double buffering was requested in the constructor.
	 */
	public final Graphics getBufferGraphics() {
		return bufferGraphics;
	}
	
	public final boolean isDoubleBuffered() {
		return doubleBuffered;
	}
	
	public final void drawBuffer(final Graphics g) {
		g.drawImage(buffer, 0, 0, 0);
	}
	
	/**
	 * serviceRepaints blocks until the pending paint finishes, so the screen is up to date when
	 * this returns.
	 */
	public final void refresh() {
		repaint();
		serviceRepaints();
	}
}
