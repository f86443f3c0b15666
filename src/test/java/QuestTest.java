/*
 * Plays level 1's quest through the keys. Bumping the farmer puts his request on the quick list.
 * Stepping onto the well gives held item 6. Bumping the farmer again hands the item over, scrolls
 * the view and opens the gate at (6,8). Leaving by the exit mark then loads level 2 at (2,2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuestTest {
  @Test
  public void talkFetchTheWaterOpenTheGateAndLeaveForLevel2() {
    GameScreen game = Phone.start();
    Phone.newGame();
    assertTrue(Phone.at(2, 2));
    Phone.walk(Canvas.DOWN, 2);
    Phone.tap(Canvas.DOWN); // into the farmer: he asks for water
    Phone.waitFor("the farmer's dialog", () -> game.statusBox.hasText);
    Phone.closeDialogs();
    assertEquals("the request is on the quick list", 1, game.quickSlots[0]);
    Phone.walk(Canvas.RIGHT, 3);
    Phone.walk(Canvas.UP, 2); // onto the well
    Phone.waitFor("the water", () -> GameScreen.heldItem == 6);
    Phone.closeDialogs();
    Phone.walk(Canvas.LEFT, 3);
    Phone.walk(Canvas.DOWN, 2);
    Phone.tap(Canvas.DOWN); // the water for the gate
    Phone.waitFor("the farmer's thanks", () -> game.statusBox.hasText);
    Phone.closeDialogs();
    assertEquals("the water is handed over", 0, GameScreen.heldItem);
    // Phone.at(6, 7) is the cell just above the opened gate.
    assertTrue("the view scrolled to the gate", Phone.at(6, 7));
    assertEquals("the gate is open", 0, GameBoard.cellCodes[6][8]);
    Phone.walk(Canvas.DOWN, 4);
    Phone.tap(Canvas.DOWN); // off the map at the exit mark
    // Both checks are needed: level counts from 0, so level 1 is the second level, and sceneId 0
    // is play.
    Phone.waitFor("level 2", () -> GameScreen.level == 1 && GameScreen.sceneId == 0);
    assertTrue(Phone.at(2, 2));
  }
}
