/*
 * The # key opens the repair purchase (id 4) only when life is 30 or lower: 31 opens nothing,
 * while 30 opens the box, which the test then cancels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RepairTest {
  @Test
  public void hashOffersRepairAt30PercentLifeOrLess() {
    GameScreen game = Phone.start();
    Phone.newGame();
    GameScene.energy = 31;
    Phone.key('#');
    assertFalse(game.messageSender.active);
    GameScene.energy = 30;
    Phone.key('#');
    assertTrue(game.messageSender.active);
    assertEquals(4, game.purchaseId);
    Phone.cancelPurchase();
  }
}
