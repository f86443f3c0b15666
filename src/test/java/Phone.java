/*
 * Drives the game as a phone user would, from tests that share one emulator and the game's static
 * state within a JVM. start boots the MIDlet once. The key helpers call the canvas's key handlers
 * and then wait until the game loop has taken the keys. The higher helpers build on these for
 * walking, dialogs, menus, level loads and purchases. Screen and command helpers reach the LCDUI
 * forms, and every wait times out after 20 s with an AssertionError.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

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

  /**
   * It is synchronized so tests on different threads still boot the emulator only once.
   */
  public static synchronized GameScreen start() {
    if (midlet == null) {
      // The system class loader puts the MIDlet's classes in the test's own loader, so the statics
      // the tests read are the game's own.
      Headless.main(new String[] {"--appclassloader", "system", "BMidlet"});
      midlet = (BMidlet) MIDletBridge.getCurrentMIDlet();
      game = midlet.game;
    }
    return game;
  }

  public static void waitFor(String what, Condition c) {
    // Each wait has a 20 s limit, polled every 10 ms.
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
    // The key is held for 120 ms, so the loop reads it as held across several frames.
    sleep(120);
    game.keyReleased(keyCode);
    read();
  }

  /** Waits until the game loop has taken every key, then for the frame that acts on it. */
  private static void read() {
    // keyStates falls to 0 once the loop has taken every key, and the 80 ms after that covers the
    // frame that acts on them.
    waitFor("the keys to be read", () -> game.keyStates == 0);
    sleep(80);
  }

  public static void action(int gameAction) {
    // getKeyCode maps the game action to this device's key code.
    press(game.getKeyCode(gameAction));
  }

  public static void fire() {
    action(Canvas.FIRE);
  }

  /** A press shorter than a frame: the game loop sees it once. */
  public static void tap(int gameAction) {
    key(game.getKeyCode(gameAction));
  }

  /** Soft keys, digits, '*' and '#' act once on the press itself. */
  public static void key(int keyCode) {
    // The press and release go in back to back, with no sleep between them.
    game.keyPressed(keyCode);
    game.keyReleased(keyCode);
    read();
  }

  /** A tap in the direction faced, then the frames of the step. */
  public static void step(int gameAction) {
    tap(gameAction);
    // actionTimer returns to 0 when the step's animation ends.
    waitFor("the step to end", () -> game.actionTimer == 0);
  }

  /** Turns (a tap) and walks n cells that way. */
  public static void walk(int gameAction, int n) {
    // The first tap turns in place; each later step walks one cell.
    tap(gameAction);
    for (int i = 0; i < n; i++) {
      step(gameAction);
    }
  }

  public static boolean at(int row, int col) {
    return GameScreen.playerRow == row && GameScreen.playerCol == col;
  }

  /** Pages every dialog with fire until no quest runs. */
  public static void closeDialogs() {
    // The loop stops after 100 rounds, so a quest that never ends cannot hang the test.
    for (int i = 0; i < 100 && (game.statusBox.hasText || GameScreen.scriptRunning); i++) {
      if (game.statusBox.hasText) {
        fire();
      } else {
        sleep(40);
      }
    }
  }

  /** From the main menu: 开始游戏, the loading steps, level 1 with its first dialog closed. */
  public static void newGame() {
    toMainMenu();
    fire();
    waitFor("level 1", () -> GameScreen.sceneId == 0);
    waitFor("the first dialog", () -> game.statusBox.hasText);
    closeDialogs();
  }

  /** What quest result 10 does: the level (0-based) from mark 4, through the loading steps. */
  public static void loadLevel(int level) {
    // Mark 4, the level number and loading scene 5 are set directly, and the game loop loads the
    // level and returns to scene 0.
    GameScreen.startPoint = 4;
    GameScreen.level = level;
    GameScreen.sceneId = 5;
    waitFor("the level", () -> GameScreen.sceneId == 0);
  }

  /** The purchase box closed with the right soft key. */
  public static void cancelPurchase() {
    key(-7);
    // The right soft key alone does not lower the box: the wait covers the serial call that clears
    // active.
    waitFor("the box to close", () -> !game.messageSender.active);
  }

  /** The screen the phone shows now. */
  public static Displayable current() {
    return midlet.display.getCurrent();
  }

  public static String text(Displayable d) {
    Form form = (Form) d;
    StringBuffer sb = new StringBuffer(form.getTitle());
    for (int i = 0; i < form.size(); i++) {
      // Each item is taken to be a StringItem; any other item fails the cast.
      sb.append(((StringItem) form.get(i)).getText());
    }
    return sb.toString();
  }

  /** Picks the command with this label on the screen shown and waits for the next screen. */
  public static Displayable pick(String label) {
    Displayable shown = current();
    command(shown, label);
    return next(shown);
  }

  /** Picks the command with this label on d, as its soft key does. */
  public static void command(Displayable d, String label) {
    try {
      // Displayable keeps its commands behind a private getCommands, so reflection is used to read
      // them.
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      Vector commands = (Vector) m.invoke(d);
      for (int i = 0; i < commands.size(); i++) {
        Command c = (Command) commands.elementAt(i);
        if (c.getLabel().equals(label)) {
          // The command goes through the emulator's display access, the same way a soft key press
          // delivers it.
          MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, d);
          return;
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // When no label matches, the error shows the form's text.
    throw new AssertionError("no command " + label + " on " + text(d));
  }

  /** Waits for a screen other than the given one. */
  public static Displayable next(Displayable shown) {
    waitFor("another screen", () -> current() != shown);
    return current();
  }

  /** From the cover to the main menu, music off. */
  public static void toMainMenu() {
    start();
    // A timer of 0 is taken to mean the cover and sound menu are already behind, so no keys are
    // sent.
    if (game.menuScreen.timer == 0) {
      return;
    }
    waitFor("the cover", () -> game.menuScreen.timer == 25);
    fire();
    waitFor("the sound menu", () -> MenuScreen.state == 5);
    // DOWN moves to sound off, so the tests run without music.
    action(Canvas.DOWN);
    fire();
    waitFor("the main menu", () -> MenuScreen.state == 0);
  }
}
