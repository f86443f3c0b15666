/*
 * Fires the machine gun at the farmer two rows down and checks that the shot stops on the farmer's
 * column and leaves the list. The 7 key must then throw a grenade from the stock of 20. With the
 * stock emptied, 7 must open purchase 0 instead, and cancelling it must add no grenades.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FireTest {
  private static Monster lastShot() {
    return (Monster) GameScreen.shotManager.shots.lastElement();
  }

  @Test
  public void machineGunGrenadesAndThePurchaseAtNone() {
    GameScreen game = Phone.start();
    Phone.newGame();
    // A tap only turns the player; it does not walk.
    Phone.tap(Canvas.DOWN); // face the farmer at (2,5)
    Phone.fire();
    Monster shot = lastShot();
    assertEquals("machine gun", 1, shot.kind);
    // finished 1 marks the hit, with the shot stopped on column 5 at the farmer.
    Phone.waitFor("the shot to hit the farmer", () -> shot.finished == 1);
    assertEquals(5, shot.tileY);
    Phone.waitFor("the shot to go", () -> !GameScreen.shotManager.shots.contains(shot));
    Phone.key('7');
    // A new game starts with 20 grenades, so one throw leaves 19.
    Phone.waitFor("the grenade", () -> GameScreen.shotManager.grenades == 19);
    assertEquals("grenade", 0, lastShot().kind);
    GameScreen.shotManager.grenades = 0;
    Phone.key('7');
    assertTrue(game.messageSender.active);
    assertEquals(0, game.purchaseId);
    Phone.cancelPurchase();
    assertEquals(0, GameScreen.shotManager.grenades);
  }
}
