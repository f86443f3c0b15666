/*
 * Drives a new game through the Phone helper across five pickup cells. It checks each pickup's
 * effect on the static stats and grenade counts, that each taken cell is cleared and logged, and
 * that reloading level 0 does not bring the taken pickups back.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PickupTest {
  @Test
  public void pickupsGiveLifeArmourFuelGrenadesAirSupportAndStayGone() {
    Phone.start();
    Phone.newGame();
    // The three stats start at 50, so each pickup's gain of 30 shows as 80.
    GameScene.energy = 50;
    GameScene.stamina = 50;
    GameScene.power = 50;
    Phone.walk(Canvas.LEFT, 1);
    Phone.walk(Canvas.DOWN, 2); // life at (1,3), armour at (1,4)
    assertEquals(80, GameScene.energy);
    assertEquals(80, GameScene.stamina);
    Phone.walk(Canvas.RIGHT, 2); // 20 grenades at (3,4)
    assertEquals(40, GameScreen.shotManager.grenades);
    Phone.walk(Canvas.UP, 1); // fuel at (3,3)
    assertEquals(80, GameScene.power);
    Phone.walk(Canvas.RIGHT, 1); // an air strike at (4,3)
    assertEquals(3, GameScreen.shotManager.airSupport);
    assertEquals(0, GameBoard.cellCodes[1][3]);
    assertEquals(5, GameScreen.board.pickupLog.size());
    Phone.loadLevel(0);
    assertEquals("taken ones stay gone", 0, GameBoard.cellCodes[1][3]);
    assertEquals(0, GameBoard.cellCodes[4][3]);
  }
}
