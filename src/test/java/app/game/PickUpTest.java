package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules behind job 4, told to the controller as the cave tells them before play starts. */
public class PickUpTest {

  @Test
  public void blocksAndHitsChangeEnergyScoreAndShield() throws Exception {
    start();
    toMenu();
    open(0);
    awaitState(21);
    Object ship = game("ship");
    // Update 1 refills energy but never past four.
    call(controller, "update", 1);
    assertEquals("energy stays at four", 4, call(ship, "getEnergyCount"));
    // Dispatch 3 is a hit, which costs one energy.
    call(controller, "dispatch", 3);
    assertEquals(3, call(ship, "getEnergyCount"));
    call(controller, "update", 1);
    assertEquals(4, call(ship, "getEnergyCount"));
    // Update 2 adds 10 to the score.
    call(controller, "update", 2);
    assertEquals(10, call(game("scoreBoard"), "getScore"));
    call(controller, "update", 3);
    assertTrue("shield", (Boolean) call(call(ship, "getFlags"), "isSet", 134217728));
    // a long game: every 100 columns the walls close in, until no room is left for rocks
    Object cave = game("cave");
    for (int i = 0; i < 5000; i++) {
      call(cave, "advance");
    }
    // With energy at 0, the next hit explodes the submarine.
    call(ship, "setEnergyCount", 0);
    call(controller, "dispatch", 3);
    // a hit with no energy left explodes, and the game ends in the result menu
    awaitState(26);
  }
}
