/*
 * Checks the rules of Chaser and Monster directly, without the game loop. Each test first leaves
 * the canvas on the main menu and resets the player. It then swaps in an open board and places
 * blocks, links and the player by writing the static arrays. Enemies are built at (5,5) with the
 * same stats array, and shots are advanced by calling update until they die.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Chaser's sight and path choice, and Monster's tile steps and hits, on an open 12 x 12 board. */
public class CombatRulesTest {
  @Before
  public void openBoard() {
    Phone.toMainMenu();
    GameScreen.player.reset();
    GameScreen.mapRows = 12;
    GameScreen.mapCols = 12;
    // Floor value 1 on every cell, and all codes and links at 0, make every tile open. A cell code
    // of 3 is used below as a block.
    GameBoard.floorTiles = new byte[12][12];
    for (int r = 0; r < 12; r++) {
      java.util.Arrays.fill(GameBoard.floorTiles[r], (byte) 1);
    }
    GameBoard.cellCodes = new byte[12][12];
    GameBoard.cellLinks = new byte[12][12];
  }

  private static void player(int row, int col) {
    GameScreen.playerRow = row;
    GameScreen.playerCol = col;
  }

  private static boolean sees(int kind, int facing, int row, int col) {
    Chaser c = new Chaser(5, 5, kind, new int[] {10, 100, 30, 2}, facing);
    player(row, col);
    // One think call is one decision step, and awake shows whether the player was seen in it.
    c.think();
    return c.awake;
  }

  @Test
  public void sightBoxConeAndHalfPlane() {
    // Kind 1 sees within a square box: (9,9) is four off on both axes and is seen, while (10,5) is
    // five rows off and is not.
    assertTrue(sees(1, 1, 9, 9));
    assertFalse(sees(1, 1, 10, 5));
    // Kind 2 facing 2 sees a cone: (7,7) lies inside it, (8,6) lies beside it and (5,2) lies
    // behind it.
    assertTrue("cone ahead", sees(2, 2, 7, 7));
    assertFalse("beside the cone", sees(2, 2, 8, 6));
    assertFalse("behind", sees(2, 2, 5, 2));
    // Kind 3 facing 3 sees a half-plane: the distant (1,9) is seen, but (6,5), one row the other
    // way, is not.
    assertTrue("half-plane", sees(3, 3, 1, 9));
    assertFalse(sees(3, 3, 6, 5));
  }

  @Test
  public void walkersStepTowardThePlayerAroundTerrainAndShootOnAClearLine() {
    Chaser c = new Chaser(5, 5, 1, new int[] {10, 100, 30, 2}, 0);
    player(8, 7);
    c.think();
    // The player at (8,7) is 3 rows and 2 columns off. State 1 is a step, and the chosen step is
    // stepX 0, stepY 1.
    assertEquals(1, c.state);
    assertEquals(0, c.stepX);
    assertEquals(1, c.stepY);
    // The same start with a block in cell [5][6], so the step must change.
    GameBoard.cellCodes[5][6] = 3;
    c = new Chaser(5, 5, 1, new int[] {10, 100, 30, 2}, 0);
    c.think();
    assertEquals("around the block, ties to the higher direction", 1, c.stepX);
    c = new Chaser(5, 5, 1, new int[] {10, 100, 30, 2}, 0);
    player(5, 9);
    c.think();
    // The player is on row 5 beyond the block at [5][6], so the walker must not take state 2,
    // shooting.
    assertFalse("the block hides the player", c.state == 2);
    GameBoard.cellCodes[5][6] = 0;
    c = new Chaser(5, 5, 1, new int[] {10, 100, 30, 2}, 0);
    c.think();
    // With the block gone, the line along row 5 is clear and state 2 follows.
    assertEquals("a clear line: shoot", 2, c.state);
  }

  @Test
  public void shotsStepTileByTileUntilTheirRangeRunsOut() {
    player(0, 0);
    // Direction 2 is column +1 in the offsets table, and tileY follows the column here. The first
    // tile change comes after three updates, the second after four more, and the shot dies on
    // column 5.
    Monster m = new Monster(5, 0, 2, 0, 0, 1, 7);
    for (int i = 0; i < 3; i++) {
      m.update(GameScreen.shotManager);
    }
    assertEquals(1, m.tileY);
    for (int i = 0; i < 4; i++) {
      m.update(GameScreen.shotManager);
    }
    assertEquals(2, m.tileY);
    for (int i = 0; i < 40 && m.alive; i++) {
      m.update(GameScreen.shotManager);
    }
    assertFalse(m.alive);
    assertEquals("five tiles", 5, m.tileY);
    // Kind 10, outside the named kinds, still covers the same five tiles.
    assertEquals("a kind above 9 flies too", 5, fly(new Monster(5, 0, 2, 0, 0, 10, 7)).tileY);
  }

  @Test
  public void shotsHitTerrainEnemiesAndThePlayer() {
    // A cell code 3 at [5][3] stops the shot on column 3.
    GameBoard.cellCodes[5][3] = 3;
    Monster m = fly(new Monster(5, 0, 2, 0, 0, 1, 7));
    assertEquals("stopped on the terrain", 3, m.tileY);
    GameBoard.cellCodes[5][3] = 0;
    Chaser enemy = new Chaser(5, 3, 1, new int[] {10, 10, 30, 2}, 1);
    GameScreen.monsterSprites.monsterList = new Chaser[] {enemy};
    // Link 1 points at monsterList[0], so a shot of power 10 reaching [5][3] hits the enemy and
    // kills it (state 3).
    GameBoard.cellLinks[5][3] = 1;
    fly(new Monster(5, 0, 2, 0, 0, 1, 10));
    assertEquals("killed", 3, enemy.state);
    GameBoard.cellLinks[5][3] = 0;
    player(5, 2);
    fly(new Monster(5, 0, 2, 0, 0, 1, 10));
    // A hit of 10 takes 9 from stamina (100 to 91) and 1 from energy (100 to 99), the same
    // nine-tenths split DeathTest shows.
    assertEquals(99, GameScene.energy);
    assertEquals(91, GameScene.stamina);
  }

  @Test
  public void aShellHitsOnlyIfThePlayerStaysOnItsTile() {
    player(5, 5);
    // A shell aims at the player's tile when it is built. The first shell is built with the player
    // at (5,5), who then moves to (5,6), so it misses.
    Monster shell = new Monster(1, 1, 1, 0, 0, 7, 50);
    player(5, 6);
    fly(shell);
    assertEquals(100, GameScene.stamina);
    shell = new Monster(1, 1, 1, 0, 0, 7, 50);
    // This shell is built and lands with the player on (5,6), so its 50 hits: 45 comes off stamina
    // (100 to 55).
    fly(shell);
    assertEquals(55, GameScene.stamina);
  }

  private static Monster fly(Monster m) {
    // The 100-update cap keeps a shot that never dies from hanging the test.
    for (int i = 0; i < 100 && m.alive; i++) {
      m.update(GameScreen.shotManager);
    }
    return m;
  }
}
