import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.sms.Connection;
import org.junit.Test;

/** The upload's digit letters, the 5000 cap, and exit held back at the cap. */
public class ScoreRulesTest {
  private static String upload(MessageConnection listener) throws Exception {
    Connection.setPaid(true);
    try {
      // The test expects these exact strings for 4096 and for 6000.
      Phone.midlet.submitter.run(); // on this thread, so its reset ends before the next addScore
      return ((TextMessage) listener.receive()).getPayloadText();
    } finally {
      Connection.setPaid(false);
    }
  }

  @Test
  public void digitsBecomeLettersAndTheScoreStopsAt5000() throws Exception {
    Phone.start();
    Phone.toMainMenu();
    MessageConnection listener = (MessageConnection) Connector.open("sms://:5000");
    try {
      ScoreSubmitter.addScore(4096);
      assertEquals("0000UPSpggi", upload(listener));
      // The earlier upload reset the score, so the stored score is 6000 whole; only the uploaded
      // text is capped at 5000.
      ScoreSubmitter.addScore(6000);
      assertEquals(6000, ScoreSubmitter.loadPlayScore());
      assertEquals("0000UPSoggg", upload(listener));
    } finally {
      listener.close();
    }
  }

  @Test
  public void atTheCapExitShowsTheScoreFormInstead() {
    Phone.start();
    Phone.toMainMenu();
    ScoreSubmitter.addScore(5000);
    // At 5000, exit is refused and the score form appears on its own, so the test polls for it.
    assertFalse(ScreenManager.isExitAllowed());
    Phone.waitFor("the score form", () -> Phone.current() == ScreenManager.scoreForm);
  }
}
