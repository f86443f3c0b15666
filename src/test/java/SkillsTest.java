/*
 * Opens the skills scene with soft key -7. Buying with too few points only shows a message, while
 * 10 points buy level 2 of stat 1 for 2 points, with a maximum of 103. The * and # keys start
 * purchases 3 and 2, and -7 returns to play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SkillsTest {
  @Test
  public void upgradeWithPointsOrTooFewAndTheTwoPurchases() {
    GameScreen game = Phone.start();
    Phone.newGame();
    GameScene player = game.player;
    Phone.key(-7);
    assertEquals(2, GameScreen.sceneId);
    Phone.action(Canvas.DOWN);
    assertEquals(1, player.cursor);
    Phone.fire();
    assertTrue("too few points", player.messageTimer > 0);
    assertEquals(1, player.levels[1]);
    player.points = 10;
    Phone.fire();
    assertEquals(2, player.levels[1]);
    assertEquals(103, player.maxStats[1]);
    assertEquals(8, player.points);
    Phone.key('*');
    assertEquals(3, game.purchaseId);
    Phone.cancelPurchase();
    Phone.key('#');
    assertEquals(2, game.purchaseId);
    Phone.cancelPurchase();
    Phone.key(-7);
    assertEquals(0, GameScreen.sceneId);
  }
}
