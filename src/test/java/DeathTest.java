/*
 * Plays the player's death path on level 1. The first hit shows armour taking most of the damage.
 * The next killing hit spends the spare life and revives the player at full energy. A killing hit
 * with no lives left offers purchase 6, and cancelling that ends in the main menu outside the
 * in-game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {
  @Test
  public void spareLifeThenRevivePurchaseThenGameOverAndTheMainMenu() {
    GameScreen game = Phone.start();
    Phone.newGame();
    GameScene player = game.player;
    // 100 damage takes 90 from stamina (100 to 10) and 10 from energy (100 to 90).
    player.takeDamage(100);
    assertEquals("armour takes nine tenths", 10, GameScene.stamina);
    assertEquals(90, GameScene.energy);
    assertTrue(player.staminaPercent() < 100 && player.energyPercent() < 100);
    player.takeDamage(1000);
    assertFalse(player.alive);
    // The revive happens on the game loop, so the test polls for it.
    Phone.waitFor("the spare life", () -> player.alive);
    assertEquals(0, player.lives);
    assertEquals(100, player.energyPercent());
    player.takeDamage(1000);
    Phone.waitFor("the revive offer", () -> game.messageSender.active);
    assertEquals(6, game.purchaseId);
    Phone.cancelPurchase();
    Phone.waitFor("the main menu", () -> GameScreen.sceneId == 1);
    assertEquals(0, MenuScreen.state);
    assertFalse(MenuScreen.inGameMenu);
  }
}
