/*
 * Opens help from the main menu and the story entry above the first one. It checks that the story
 * spans more than one page and that down and up move it a page each way. The right soft key must
 * close the text first and the help list second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest {
  @Test
  public void helpTextsPageWithUpDownAndCloseWithTheRightSoftKey() {
    GameScreen game = Phone.start();
    Phone.toMainMenu();
    for (int i = 0; i < 3; i++) {
      Phone.action(Canvas.DOWN);
    }
    Phone.fire(); // 帮  助
    assertEquals(3, MenuScreen.state);
    // UP from the first help item wraps to the story entry.
    Phone.action(Canvas.UP); // 介绍, the story: wraps from 发行商
    Phone.fire();
    PagedText text = game.menuScreen.messageBox;
    assertTrue(game.menuScreen.messageShowing);
    assertTrue("the story is longer than a page", text.hasNext());
    Phone.action(Canvas.DOWN);
    // One page down sets the offset to the lines per page, and one page up brings it back to 0.
    assertEquals(text.linesPerPage, text.scrollOffset);
    Phone.action(Canvas.UP);
    assertEquals(0, text.scrollOffset);
    Phone.key(-7);
    assertEquals(false, game.menuScreen.messageShowing);
    Phone.key(-7);
    assertEquals(0, MenuScreen.state);
  }
}
