/*
 * Loads level 2 (index 1) through the loading steps and taps down into the box beside the start
 * mark. It then pages the last dialog and checks that the credits (menu state 6) run on scene 1
 * outside the in-game menu. Within a minute the credits must give way to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest {
  @Test
  public void theBoxOnLevel2WinsTheGameTheCreditsRollThenTheMainMenu() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Phone.loadLevel(1);
    Phone.tap(Canvas.DOWN); // into the box
    Phone.waitFor("the last dialog", () -> game.statusBox.hasText);
    Phone.closeDialogs();
    Phone.waitFor("the credits", () -> MenuScreen.state == 6);
    assertEquals(1, GameScreen.sceneId);
    assertFalse(MenuScreen.inGameMenu);
    // The credits get a 60 s limit, longer than the 20 s that Phone.waitFor allows.
    long end = System.currentTimeMillis() + 60000;
    while (MenuScreen.state == 6 && System.currentTimeMillis() < end) {
      Phone.sleep(100);
    }
    assertEquals("the credits end in the main menu", 0, MenuScreen.state);
  }
}
