/*
 * Walks to (7,3) on level 1 past two pickups, holding 20 grenades, and walks into the soldier.
 * Closing his dialogs must take all 20 grenades and set cell [10][3] on the same level to code 46,
 * the armour kit at mark 9.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GrenadeQuestTest {
  @Test
  public void theSoldierTakes20GrenadesAndSetsACellOnTheLevelWhereHeStands() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Phone.walk(Canvas.DOWN, 1);
    Phone.walk(Canvas.RIGHT, 5); // (7,3), past two pickups
    GameScreen.shotManager.grenades = 20;
    // The step moves beside the soldier, and the tap then pushes into his cell, which starts his
    // dialog.
    Phone.step(Canvas.RIGHT);
    Phone.tap(Canvas.RIGHT); // into the soldier
    Phone.waitFor("the soldier's dialog", () -> game.statusBox.hasText);
    Phone.closeDialogs();
    assertEquals(0, GameScreen.shotManager.grenades);
    assertEquals("an armour kit at mark 9", 46, GameBoard.cellCodes[10][3]);
  }
}
