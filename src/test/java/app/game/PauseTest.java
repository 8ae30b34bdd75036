package app.game;

import static app.game.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Job 5: the Pause command, the phone pausing the MIDlet and the canvas being hidden pause play. */
public class PauseTest {

  @Test
  public void pauseCommandPhoneAndHiddenCanvasPauseAndResumeGoesOn() throws Exception {
    start();
    toMenu();
    open(0);
    awaitState(21);
    tap(Canvas.KEY_NUM5);
    awaitState(22);
    command("Pause");
    awaitState(23);
    awaitCommands("Resume");
    command("Resume");
    awaitState(22);
    MIDletBridge.getMIDletAccess().pauseApp();
    awaitState(23);
    command("Resume");
    awaitState(22);
    display().setCurrent(new Form("another screen"));
    awaitState(23);
  }
}
