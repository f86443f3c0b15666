/*
 * Checks through the menus that loading with no save shows 无存档. It then sets distinctive values,
 * saves them and starts a fresh game that zeroes them. Loading must bring back the values, the
 * quick slots, a quest flag and the logged pickup with its cell still cleared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveLoadTest {
  /**
   * In play (sceneId 0), soft key -6 opens the game menu first, while elsewhere the menu is
   * already shown. After that, index downs and a fire choose the item.
   */
  private static void toMenuItem(int index) {
    if (GameScreen.sceneId == 0) {
      Phone.key(-6);
    }
    for (int i = 0; i < index; i++) {
      Phone.action(Canvas.DOWN);
    }
    Phone.fire();
  }

  @Test
  public void loadWithoutSaveSaysSoThenSaveAndLoadRoundTrip() {
    GameScreen game = Phone.start();
    Phone.toMainMenu();
    Phone.action(Canvas.DOWN);
    Phone.fire(); // 载  入
    Phone.fire(); // 载入 in the save menu
    assertTrue(game.messageBox.lines.contains("无存档"));
    Phone.action(Canvas.DOWN);
    Phone.fire(); // 返  回
    Phone.newGame();
    Phone.walk(Canvas.LEFT, 1);
    // This logs one pickup, so the save must also carry the pickup log.
    Phone.walk(Canvas.DOWN, 1); // a pickup logged
    GameScene player = game.player;
    player.points = 7;
    player.levels[2] = 3;
    player.maxStats[2] = 111;
    GameScreen.shotManager.grenades = 13;
    GameScreen.shotManager.airSupport = 4;
    GameScene.power = 55;
    game.quickSlots[0] = 2;
    // Clears quest 6's availability flag (index 4 × 6 - 3 = 21) to show that quest flags are
    // saved.
    QuestManager.questData[6 * 4 - 3] = 0;
    toMenuItem(1); // 保  存
    Phone.fire();
    // State 0 means the menu is back after saving.
    assertEquals(0, MenuScreen.state);
    toMenuItem(5); // 回主菜单
    Phone.fire(); // 开始游戏: a fresh game
    Phone.waitFor("level 1", () -> GameScreen.sceneId == 0);
    Phone.closeDialogs();
    assertEquals(0, player.points);
    toMenuItem(5);
    Phone.action(Canvas.DOWN);
    Phone.fire(); // 载  入
    Phone.fire();
    Phone.waitFor("the saved game", () -> GameScreen.sceneId == 0);
    assertEquals(7, player.points);
    assertEquals(3, player.levels[2]);
    assertEquals(111, player.maxStats[2]);
    assertEquals(13, GameScreen.shotManager.grenades);
    assertEquals(4, GameScreen.shotManager.airSupport);
    assertEquals(55, GameScene.power);
    assertArrayEquals(new byte[] {2, 0, 0}, game.quickSlots);
    assertEquals(0, QuestManager.questData[6 * 4 - 3]);
    assertEquals(1, GameScreen.board.pickupLog.size());
    assertEquals("the pickup stays gone", 0, GameBoard.cellCodes[1][3]);
  }
}
