import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BMidlet in MicroEmulator's headless mode, once per test JVM, and drives its canvas the
 * way the phone's keys do.
 */
public final class Phone {
  public static BMidlet midlet;
  public static GameScreen game;

  public interface Condition {
    boolean holds();
  }

  public static synchronized GameScreen start() {
    if (midlet == null) {
      Headless.main(new String[] {"--appclassloader", "system", "BMidlet"});
      midlet = (BMidlet) MIDletBridge.getCurrentMIDlet();
      game = midlet.game;
    }
    return game;
  }

  public static void waitFor(String what, Condition c) {
    long end = System.currentTimeMillis() + 20000;
    while (!c.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(10);
    }
  }

  public static void sleep(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** One press and release, held for a few frames as a finger would. */
  public static void press(int keyCode) {
    game.keyPressed(keyCode);
    sleep(120);
    game.keyReleased(keyCode);
    sleep(120);
  }

  public static void action(int gameAction) {
    press(game.getKeyCode(gameAction));
  }

  public static void fire() {
    action(Canvas.FIRE);
  }

  /** From the cover to the main menu, music off. */
  public static void toMainMenu() {
    start();
    waitFor("the cover", () -> game.iscene.timer == 25);
    fire();
    waitFor("the sound menu", () -> MenuScreen.state == 5);
    action(Canvas.DOWN);
    fire();
    waitFor("the main menu", () -> MenuScreen.state == 0);
  }
}
