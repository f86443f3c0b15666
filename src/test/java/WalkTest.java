/*
 * Checks movement. The first press in a new direction only turns, and later steps each move one
 * cell, with the view following. A crate blocks the way. Key 0 selects speed mode 2, which burns
 * fuel and falls back to mode 1 when fuel runs low.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkTest {
  @Test
  public void firstPressTurnsNextMovesTerrainBlocksFastModeBurnsFuel() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Phone.tap(Canvas.RIGHT);
    assertEquals("turned", 4, GameScene.direction);
    assertTrue("not moved", Phone.at(2, 2));
    Phone.step(Canvas.RIGHT);
    assertTrue(Phone.at(3, 2));
    Phone.step(Canvas.RIGHT);
    Phone.step(Canvas.RIGHT);
    Phone.step(Canvas.RIGHT);
    assertTrue(Phone.at(6, 2));
    // The focused view slot holds the cell index x × mapCols + y, here 6 × mapCols + 2.
    assertEquals("the view follows", 6 * GameScreen.mapCols + 2, GameBoard.slotMap[GameBoard.focusX][GameBoard.focusY]);
    Phone.tap(Canvas.RIGHT); // a crate
    Phone.sleep(400);
    assertTrue("blocked by terrain", Phone.at(6, 2));
    int fuel = GameScene.power;
    Phone.key('0');
    assertEquals(2, game.speedMode);
    Phone.walk(Canvas.LEFT, 1);
    assertTrue(Phone.at(5, 2));
    assertTrue("fast mode burns fuel", GameScene.power < fuel);
    GameScene.power = 1;
    Phone.sleep(100);
    assertEquals("too little fuel for fast mode", 1, game.speedMode);
  }
}
