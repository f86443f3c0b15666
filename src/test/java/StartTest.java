/*
 * Follows start-up. The cover (state -2) counts its timer to 25 and then waits for a key. Fire
 * leads through loading to the sound menu (state 5), and its second item turns music off before
 * the main menu (state 0) appears.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void coverThenKeyThenLoadingThenSoundMenuThenMainMenu() {
    GameScreen game = Phone.start();
    assertEquals(-2, MenuScreen.state);
    Phone.waitFor("the cover to wait for a key", () -> game.menuScreen.timer == 25);
    Phone.sleep(300);
    assertEquals("the cover waits", 25, game.menuScreen.timer);
    Phone.fire();
    Phone.waitFor("the sound menu", () -> MenuScreen.state == 5);
    assertEquals(1, GameScreen.sceneId);
    Phone.action(javax.microedition.lcdui.Canvas.DOWN);
    Phone.fire();
    Phone.waitFor("the main menu", () -> MenuScreen.state == 0);
    assertEquals(false, game.hasMusic);
  }
}
