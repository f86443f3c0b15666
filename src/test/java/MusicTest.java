/*
 * From the cover, choosing sound on must start the player. The sound item, four steps down the
 * main menu, reopens the sound menu, where sound off must return to the main menu with the music
 * stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
  @Test
  public void soundMenuStartsAndStopsTheMusic() {
    GameScreen game = Phone.start();
    // A timer of 25 marks the cover as ready for fire.
    Phone.waitFor("the cover", () -> game.menuScreen.timer == 25);
    Phone.fire();
    Phone.waitFor("the sound menu", () -> MenuScreen.state == 5);
    Phone.fire(); // 声音开启
    assertTrue(game.hasMusic);
    assertEquals(Player.STARTED, game.music.getState());
    for (int i = 0; i < 4; i++) {
      Phone.action(Canvas.DOWN); // 声  音
    }
    Phone.fire();
    assertEquals(5, MenuScreen.state);
    Phone.action(Canvas.DOWN);
    Phone.fire(); // 声音关闭
    assertEquals(0, MenuScreen.state);
    assertEquals(false, game.hasMusic);
    assertNotEquals(Player.STARTED, game.music.getState());
  }
}
