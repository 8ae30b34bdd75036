package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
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
    // Pauses the MIDlet the way the phone would.
    MIDletBridge.getMIDletAccess().pauseApp();
    awaitState(23);
    command("Resume");
    awaitState(22);
    // Another screen hides the canvas, which pauses play.
    display().setCurrent(new Form("another screen"));
    awaitState(23);
    // a shield taken after 40 frames of play ends about 50 frames later, with a pause between
    display().setCurrent((Displayable) game("canvas"));
    command("Resume");
    awaitState(22);
    // Update 3 gives the shield, flag 134217728.
    call(controller, "update", 3);
    await("40 frames of play", () -> (Long) game("frameCounter") >= 40);
    call(controller, "update", 3);
    command("Pause");
    awaitState(23);
    command("Resume");
    awaitState(22);
    // Frames are not counted while paused, so 60 is only reached after the resume.
    await("60 frames after the resume", () -> (Long) game("frameCounter") > 60);
    assertFalse("the shield has ended", (Boolean) call(call(game("ship"), "getFlags"), "isSet", 134217728));
  }
}
