/*
 * On level 1 the walker starts asleep. Standing on (5,7), inside both sight ranges, must wake it
 * and draw a turret shot. Air strikes are then pressed until the walker dies. The kill must add
 * exactly one point, clear its board link and leave the turret alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnemyTest {
  @Test
  public void theSleeperWakesTheTurretFiresEnemiesDieForAPoint() {
    GameScreen game = Phone.start();
    Phone.newGame();
    Chaser walker = GameScreen.monsterSprites.monsterList[0];
    Chaser turret = GameScreen.monsterSprites.monsterList[1];
    assertEquals(1, walker.kind);
    assertFalse("asleep", walker.awake);
    Phone.walk(Canvas.RIGHT, 3);
    Phone.walk(Canvas.DOWN, 5); // (5,7): within the walker's 4 and the turret's 6
    Phone.waitFor("the walker to wake", () -> walker.awake);
    Phone.waitFor("an enemy shot", () -> {
      for (int i = 0; i < GameScreen.shotManager.shots.size(); i++) {
        // An enemy's shot kind is its speed column, so the turret's shots are found by that value.
        if (((Monster) GameScreen.shotManager.shots.elementAt(i)).kind == turret.speed) {
          return true;
        }
      }
      return false;
    });
    int points = game.player.points;
    GameScreen.shotManager.airSupport = 20;
    // Up to 20 strikes are pressed, stopping as soon as the walker reaches state 3, dead.
    for (int i = 0; i < 20 && walker.state < 3; i++) {
      Phone.key('9');
    }
    Phone.waitFor("the walker to die", () -> game.player.points == points + 1);
    // A link of 0 means the walker's cell no longer points at a monster.
    assertEquals("its cell is free", 0, GameBoard.linkAtXY(walker.tileX, walker.tileY));
    assertTrue(turret.state < 3);
  }
}
