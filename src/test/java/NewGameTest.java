/*
 * Starts a new game from the main menu. The game must pass through loading scene 5 into level 1
 * (index 0) with the player on mark 4. It must start with 20 grenades and 2 air strikes and a
 * built monster list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
  @Test
  public void newGameLoadsLevel1WithThePlayerOnMark4() {
    GameScreen game = Phone.start();
    Phone.toMainMenu();
    Phone.fire(); // 开始游戏
    Phone.waitFor("the loading steps", () -> GameScreen.sceneId == 5);
    Phone.waitFor("level 1", () -> GameScreen.sceneId == 0);
    assertEquals(0, GameScreen.level);
    // item_xy_table keeps three entries per mark, 1-based, so mark 4 starts at index 9, with row
    // at 10 and column at 11.
    assertTrue(Phone.at(GameScreen.item_xy_table[3 * 3 + 1], GameScreen.item_xy_table[3 * 3 + 2]));
    assertEquals(20, GameScreen.shotManager.grenades);
    assertEquals(2, GameScreen.shotManager.airSupport);
    assertTrue("the monsters are built", GameScreen.monsterSprites.monsterList.length > 0);
  }
}
