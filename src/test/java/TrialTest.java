/*
 * In level 2 the trial stops play after a while with purchase 5 open in the menu scene. Cancelling
 * and returning lets the trial stop play again. Paying sets hw_sj and fullVersion, stores 1 in
 * record comfirm and resumes play, and a later start reads that record back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.microemu.cldc.sms.Connection;
import org.junit.Test;

public class TrialTest {
  private static void waitForTheTrialToStopPlay(GameScreen game) {
    Phone.waitFor("the trial's end", () -> game.messageSender.active && GameScreen.sceneId == 1);
    assertEquals(5, game.purchaseId);
    assertEquals(0, MenuScreen.state);
    assertFalse(MenuScreen.fullVersion);
  }

  @Test
  public void level2StopsAfterAWhileUntilTheFullVersionIsBoughtAndKept() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Phone.loadLevel(1);
    waitForTheTrialToStopPlay(game);
    Phone.cancelPurchase();
    Phone.fire(); // 返回游戏
    waitForTheTrialToStopPlay(game);
    Connection.setPaid(true);
    try {
      Phone.fire();
      Phone.waitFor("the full version", () -> GameScreen.hw_sj);
    } finally {
      Connection.setPaid(false);
    }
    assertTrue(MenuScreen.fullVersion);
    assertEquals("back in play", 0, GameScreen.sceneId);
    assertArrayEquals(new byte[] {1}, game.midlet.loadRecord("comfirm"));
    Phone.pick("返回");
    // Waits to show that play is not stopped again right away.
    Phone.sleep(500);
    assertEquals("play goes on", 0, GameScreen.sceneId);
    // The flags are cleared by hand so that startApp must restore them from the record.
    GameScreen.hw_sj = false;
    MenuScreen.fullVersion = false;
    game.midlet.startApp(); // the next start reads the flag back
    assertTrue(GameScreen.hw_sj);
    assertTrue(MenuScreen.fullVersion);
  }
}
