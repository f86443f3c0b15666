/*
 * Plays the 7-key grenade purchase from end to end. Unpaid, the order meets an error, then a retry
 * prompt, then a refused retry, and giving up must deliver nothing and restore the game and its
 * music. Paid, the order shows the success notice and adds 20 grenades, and play resumes unpaused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.microemu.cldc.sms.Connection;
import org.junit.Test;

public class PurchaseTest {
  @Test
  public void unpaidErrorRetryPromptAndNothingPaidDeliveredAndBackToTheGame() {
    GameScreen game = Phone.start();
    Phone.newGame();
    // Grenades are set to zero so that a delivery shows as exactly 20.
    GameScreen.shotManager.grenades = 0;
    // Music is switched on so that its restart after the box closes can be checked.
    game.hasMusic = true;
    Phone.key('7');
    Phone.fire(); // confirm: the order goes out and is refused
    Displayable error = Phone.next(game);
    assertEquals("错误失败!", Phone.text(error));
    assertEquals("提示是否重试一次？", Phone.text(Phone.pick("返回")));
    assertEquals("retried and refused again", "错误失败!", Phone.text(Phone.pick("确定")));
    Phone.pick("返回");
    Phone.pick("返回"); // give up
    // The box closes after the pick returns rather than during it, so the test polls for it.
    Phone.waitFor("the box to close", () -> !game.messageSender.active);
    assertSame(game, Phone.current());
    assertEquals("the music again", Player.STARTED, game.music.getState());
    assertEquals("nothing delivered", 0, GameScreen.shotManager.grenades);

    Connection.setPaid(true);
    try {
      Phone.key('7');
      Phone.fire();
      Displayable notice = Phone.next(game);
      assertEquals("提示成功！", Phone.text(notice));
      assertEquals(20, GameScreen.shotManager.grenades);
      assertSame(game, Phone.pick("返回"));
      Phone.waitFor("the box to close", () -> !game.messageSender.active);
      assertFalse("play goes on", game.paused);
      assertEquals(Player.STARTED, game.music.getState());
    } finally {
      Connection.setPaid(false);
    }
  }
}
