/*
 * Opens the exit item from the main menu and answers the question twice. Back must return the
 * canvas. OK must end the program, so the emulator's current MIDlet changes and the game loop's
 * running flag drops.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitTest {
  @Test
  public void exitAsksThenEndsTheProgram() {
    GameScreen game = Phone.start();
    Phone.toMainMenu();
    // UP from the first main-menu item wraps to the exit item.
    Phone.action(Canvas.UP);
    Phone.fire(); // 退  出
    Phone.waitFor("the question", () -> Phone.current() == game.confirmDialog);
    assertSame(game, Phone.pick("返回"));
    Phone.key(-7);
    Phone.fire();
    Phone.waitFor("the question", () -> Phone.current() == game.confirmDialog);
    Phone.command(game.confirmDialog, "确定");
    // After notifyDestroyed the emulator no longer reports this MIDlet as current.
    Phone.waitFor("the end of the program", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    assertFalse(GameScreen.running);
  }
}
