/*
 * Checks the score upload on the points-exchange form. The first 上传 asks for confirmation and the
 * second one sends. While the sms Connection is unpaid, the send fails and the 50 points are kept.
 * Once paid, the send succeeds and both stored scores are cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.cldc.sms.Connection;
import org.junit.Test;

public class PointsTest {
  private static void openPointsExchange() {
    // Soft key -6 opens the game menu, and two downs reach the third item.
    Phone.key(-6);
    Phone.action(Canvas.DOWN);
    Phone.action(Canvas.DOWN);
    Phone.fire(); // 积分换奖
    Phone.waitFor("the points", () -> Phone.current() == ScreenManager.resultForm);
  }

  @Test
  public void uploadAsksToConfirmFailsUnpaidAndClearsTheScoresPaid() {
    GameScreen game = Phone.start();
    Phone.newGame();
    openPointsExchange();
    assertTrue(Phone.text(ScreenManager.resultForm).contains("未上传的积分是：50"));
    assertSame(ScreenManager.gameOverForm, Phone.pick("上传"));
    assertSame("failure says so", ScreenManager.helpForm, Phone.pick("上传"));
    assertEquals(50, ScoreSubmitter.loadUpScore());
    assertSame(game, Phone.pick("返回"));
    Phone.key(-7); // the canvas was paused meanwhile
    Phone.fire(); // back to the game from the menu
    openPointsExchange();
    Phone.pick("上传");
    // Paid is set only around the confirming pick and is reset in finally, so later tests start
    // unpaid.
    Connection.setPaid(true);
    try {
      assertSame(ScreenManager.titleForm, Phone.pick("上传"));
    } finally {
      Connection.setPaid(false);
    }
    assertEquals(0, ScoreSubmitter.loadUpScore());
    assertEquals(0, ScoreSubmitter.loadPlayScore());
    assertSame(game, Phone.pick("返回"));
  }
}
