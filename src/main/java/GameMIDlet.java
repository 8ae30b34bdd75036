/*
 * Entry point of the MIDlet, which also acts as its key handler. The constructor loads font
 * metrics and strings, builds the controller on this MIDlet's display, registers itself with the
 * controller, and passes the controller as both listeners of the shared layer manager. startApp
 * shows the controller, pauseApp adjusts its state, and key action 2 ends the application.
 */
import app.game.GameController;
import app.game.LayerManager;
import app.game.FontRenderer;
import app.game.ResourceStore;

import app.callback.KeyHandler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements KeyHandler {
	private static GameMIDlet instance;
	
	private GameController controller;
	private boolean started = false;
	private ResourceStore loader = ResourceStore.getInstance();
	private FontRenderer font = FontRenderer.getInstance();
	private LayerManager renderer = LayerManager.getInstance();
	
	public GameMIDlet() {
		instance = this;
		font.loadFontMetrics();
		loader.loadStrings();
		controller = new GameController(Display.getDisplay(this));
		controller.setListener(this);
		renderer.setListeners(controller, controller);
	}
	
	public final void startApp() {
		// The platform may call startApp again after a pause, so the flag makes sure the
		// controller is shown only on the first call.
		if (!started) {
			started = true;
			controller.show();
		}
	}
	
	public final void pauseApp() {
		// state 22 is switched to 23 when the application is paused
		if (controller.getState() == 22) {
			controller.setState(23);
		}
	}
	
	public final void destroyApp(final boolean unconditional) {}
	
	/**
	 * Static so other code can end the application without a reference; it relies on the
	 * constructor having stored the instance, then notifies the platform and clears the reference.
	 */
	public static final void destroyApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	public final void dispatch(final int keyAction) {
		switch (keyAction) {
		case 2:
			destroyApp();
		break;
		}
	}
}
