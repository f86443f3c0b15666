/*
 * From level 1, the left soft key opens the in-game menu on scene 1, and its first item returns to
 * play on scene 0. The item above the first, reached by wrapping, goes to the main menu and leaves
 * the in-game flag cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseMenuTest {
  @Test
  public void backToTheGameThenToTheMainMenu() {
    Phone.start();
    Phone.newGame();
    // -6 is the left soft key here.
    Phone.key(-6);
    assertEquals(1, GameScreen.sceneId);
    assertTrue(MenuScreen.inGameMenu);
    Phone.fire(); // 返回游戏
    assertEquals(0, GameScreen.sceneId);
    Phone.key(-6);
    Phone.action(Canvas.UP); // 回主菜单
    Phone.fire();
    assertFalse(MenuScreen.inGameMenu);
    assertEquals(1, GameScreen.sceneId);
    assertEquals(0, MenuScreen.state);
  }
}
