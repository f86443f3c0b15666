/*
 * Calls QuestManager directly on its loaded tables. tryStartQuest takes the level, the mark and
 * the type, in that order, and all three must match. One condition also needs 20 grenades. A
 * finished quest cannot start again and opens the next quest unless it is repeatable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** QuestManager's condition matching and flags, on the shipped tables. */
public class QuestRulesTest {
  @Before
  public void freshFlags() {
    Phone.toMainMenu();
    // The quest flags are static, so loadData restores them here, or the previous test's finished
    // quests would carry over.
    GameScreen.questManager.loadData();
    GameScreen.scriptRunning = false;
  }

  /**
   * Steps the running quest, passing the current id each time, until scriptRunning turns false.
   */
  private static void runToEnd() {
    while (GameScreen.scriptRunning) {
      GameScreen.questManager.advanceQuest(QuestManager.currentQuestId);
    }
  }

  @Test
  public void aTriggerMatchesTypeLevelAndMark() {
    assertFalse("wrong type", GameScreen.questManager.tryStartQuest(1, 5, 3));
    assertFalse("wrong level", GameScreen.questManager.tryStartQuest(3, 5, 1));
    assertFalse("wrong mark", GameScreen.questManager.tryStartQuest(1, 6, 1));
    assertTrue(GameScreen.questManager.tryStartQuest(1, 5, 1));
    // The matching trigger starts quest 2.
    assertEquals(2, QuestManager.currentQuestId);
  }

  @Test
  public void aType0ConditionNeedsTheGrenades() {
    GameScreen.shotManager.grenades = 19;
    // 19 grenades refuse trigger (1, 8, 1), and 20 grenades start quest 5.
    assertFalse(GameScreen.questManager.tryStartQuest(1, 8, 1));
    GameScreen.shotManager.grenades = 20;
    assertTrue(GameScreen.questManager.tryStartQuest(1, 8, 1));
    assertEquals(5, QuestManager.currentQuestId);
  }

  @Test
  public void aDoneQuestStopsAndItsFlagsOpenTheNext() {
    // Trigger (1, 6, 3) stays refused until quest 2 has run to its end.
    assertFalse("the well waits for the farmer", GameScreen.questManager.tryStartQuest(1, 6, 3));
    assertTrue(GameScreen.questManager.tryStartQuest(1, 5, 1));
    runToEnd();
    // questData keeps four entries per quest. Quest q's availability flag sits at 4q-3 and its
    // done flag at 4q-2, so for quest 2 these are indexes 5 and 6.
    assertEquals("no longer available", 0, QuestManager.questData[2 * 4 - 3]);
    assertEquals("done", 1, QuestManager.questData[2 * 4 - 2]);
    assertFalse(GameScreen.questManager.tryStartQuest(1, 5, 1));
    assertTrue("the well is open now", GameScreen.questManager.tryStartQuest(1, 6, 3));
  }

  @Test
  public void aRepeatableQuestStartsAgain() {
    assertTrue(GameScreen.questManager.tryStartQuest(1, 7, 1));
    runToEnd();
    assertTrue(GameScreen.questManager.tryStartQuest(1, 7, 1));
  }
}
