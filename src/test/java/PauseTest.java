/*
 * Shows another screen over the canvas and checks that the game pauses and stays paused when the
 * canvas comes back. While paused, grenade and fire keys must change nothing and add no shots.
 * Only the right soft key, -7, resumes play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
  @Test
  public void hidingTheCanvasPausesAndTheRightSoftKeyResumes() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Phone.midlet.display.setCurrent(new Form("call"));
    Phone.waitFor("the pause", () -> game.paused);
    Phone.midlet.display.setCurrent(game);
    // The 200 ms covers several frames, so a pause that ended on its own would be seen.
    Phone.sleep(200);
    assertTrue("still paused", game.paused);
    int grenades = GameScreen.shotManager.grenades;
    Phone.key('7');
    Phone.fire();
    assertEquals("keys are swallowed", grenades, GameScreen.shotManager.grenades);
    assertEquals(0, GameScreen.shotManager.shots.size());
    Phone.key(-7);
    assertFalse(game.paused);
  }
}
