/*
 * Walks the hero to tile (5,7) on level 1, where both enemies sit inside the screen grid. One
 * press of 9 must spend a strike and put one explosion (kind 8) on each enemy, waking the walker.
 * With the stock emptied, the same key must open purchase 1 instead. The box is cancelled at the
 * end so the emulator shared by later tests is left playable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AirSupportTest {
  @Test
  public void nineStrikesTheEnemiesOnScreenThenOffersPurchase1() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Phone.walk(Canvas.RIGHT, 3);
    Phone.walk(Canvas.DOWN, 5);
    assertTrue(Phone.at(5, 7));
    int strikes = GameScreen.shotManager.airSupport;
    Phone.key('9');
    assertEquals(strikes - 1, GameScreen.shotManager.airSupport);
    // Explosions are counted right after the key, before the game loop can retire them.
    int explosions = 0;
    for (int i = 0; i < GameScreen.shotManager.shots.size(); i++) {
      if (((Monster) GameScreen.shotManager.shots.elementAt(i)).kind == 8) {
        explosions++;
      }
    }
    assertEquals("both enemies are on screen", 2, explosions);
    assertTrue("the walker was hit and woke", GameScreen.monsterSprites.monsterList[0].awake);
    // With no strikes left, the key offers a purchase instead of a strike.
    GameScreen.shotManager.airSupport = 0;
    Phone.key('9');
    assertTrue(game.messageSender.active);
    assertEquals(1, game.purchaseId);
    Phone.cancelPurchase();
  }
}
