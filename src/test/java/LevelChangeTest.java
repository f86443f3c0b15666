/*
 * Checks the play score that a first visit adds. Level 1 gives 50 at the start. Entering level 2
 * records 1 as the highest level and brings the score to 100. Leaving and coming back adds
 * nothing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelChangeTest {
  @Test
  public void aFirstVisitGives50PointsOnce() {
    GameScreen game = Phone.start();
    Phone.newGame();
    assertEquals(50, ScoreSubmitter.loadPlayScore());
    Phone.loadLevel(1);
    // The "maxlevel" record holds the highest level reached, 0-based.
    assertEquals(1, game.midlet.loadRecord("maxlevel")[0]);
    assertEquals(100, ScoreSubmitter.loadPlayScore());
    Phone.loadLevel(0);
    Phone.loadLevel(1);
    assertEquals("no second time", 100, ScoreSubmitter.loadPlayScore());
  }
}
