/*
 * Checks GameScene directly rather than through play: how damage is shared between armour and
 * life, and what a stat upgrade costs and adds, up to the top level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/** GameScene's damage split and upgrade costs. */
public class PlayerRulesTest {
  private GameScene player;

  /**
   * The stats are static fields and outlive a test, so each test reaches the main menu and resets
   * the shared player first.
   */
  @Before
  public void freshPlayer() {
    Phone.toMainMenu();
    player = GameScreen.player;
    player.reset();
  }

  @Test
  public void armourSpentFirstThenLifeThenDeath() {
    // 150 damage must empty the armour and leave life at 50, and a further 500 must kill.
    player.takeDamage(150);
    assertEquals(0, GameScene.stamina);
    assertEquals(100 - 15 - 35, GameScene.energy);
    player.takeDamage(500);
    assertFalse(player.alive);
  }

  @Test
  public void upgradesCostTheTableAndStopAtLevel11() {
    player.points = 1000;
    player.cursor = 4;
    player.handleKey(256);
    assertEquals(2, player.levels[4]);
    assertEquals(15 + 2, player.maxStats[4]);
    assertEquals(1000 - 4, player.points);
    player.upgradeStat(4, 11);
    assertEquals(11, player.levels[4]);
    // Each level from 2 to 10 adds its own number to the maximum, and level 11 adds 48, so the
    // total is 15 + 54 + 48 = 117.
    assertEquals(15 + 2 + 3 + 4 + 5 + 6 + 7 + 8 + 9 + 10 + 48, player.maxStats[4]);
    int points = player.points;
    player.handleKey(256);
    assertEquals("the top level costs nothing more", points, player.points);
    assertEquals(11, player.levels[4]);
  }
}
