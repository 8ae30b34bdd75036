package app.game;

import static app.game.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 11: the menu's last row, exit, ends the MIDlet; DOWN stops at that row. */
public class ExitTest {

  @Test
  public void exitRowEndsTheMidlet() throws Exception {
    start();
    toMenu();
    for (int i = 0; i < 8; i++) {
      tap(Canvas.DOWN);
    }
    command("Play");
    await("the MIDlet to end", Phone::ended);
  }
}
