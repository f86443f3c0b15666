/*
 * Runs the MIDlet's lifecycle and its SMS purchase flow. startApp builds the canvas, score
 * submitter, screen manager and verifier once, shows the canvas, and restores the paid flag from
 * the "comfirm" record. sendMessage stores orderCode and clears reply before the text goes out, so
 * isCodeValid can only match the reply that arrives afterwards. The result handlers report to
 * GameScreen.onPurchaseResult (0 for success, 1 for cancel) and then hand the display back through
 * the verifier.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The MIDlet that the phone starts: it builds the game canvas, the score forms and the SMS
 * verifier, keeps the RMS records and sends the orders by SMS.
 */
public final class BMidlet extends MIDlet implements Runnable {
  /** The service number that orders and score uploads are sent to. */
  public static final String SERVICE_NUMBER = "10669588";
  /** The code of the last order sent, and the reply that SmsVerifier received for it. */
  public static String orderCode;
  public static String reply;
  public Display display;
  public GameScreen game;
  public ScoreSubmitter submitter;
  public SmsVerifier verifier;

  public final void startApp() {
    // startApp runs again on every resume after pauseApp, so the null test builds the screens only
    // the first time and keeps their state on later calls.
    if (game == null) {
      display = Display.getDisplay(this);
      game = new GameScreen(this);
      submitter = new ScoreSubmitter(this);
      new ScreenManager(display, submitter, game);
      verifier = new SmsVerifier(this);
      // When the verifier is done with its own screens, it hands the display back to this canvas.
      verifier.returnScreen = game;
    }
    display.setCurrent(game);
    // The store holds the single byte written by serializeFlags. A nonzero byte turns on the full
    // version for both the canvas and the menu. An empty or unreadable store gives null, and the
    // flags keep their current values.
    byte[] flags = loadRecord("comfirm");
    if (flags != null) {
      GameScreen.hw_sj = flags[0] != 0;
      MenuScreen.fullVersion = GameScreen.hw_sj;
    }
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
    if (game != null) {
      game.stopMusic();
    }
  }

  public final void exitApp() {
    // A MIDlet that calls notifyDestroyed itself is not sent destroyApp by the platform, so the
    // music is stopped here first.
    destroyApp(true);
    notifyDestroyed();
  }

  /**
   * The price in yuan, as the purchase messages and the upload confirmation show it.
   */
  public static String getPrice(int fee) {
    return String.valueOf(fee);
  }

  /**
   * Record 1 of the store of that name, or null when there is none.
   */
  public final byte[] loadRecord(String name) {
    // openRecordStore creates a missing store, which then has no records and yields null. Any RMS
    // failure is printed and also yields null, so callers cannot tell a failure from an empty
    // store. Record IDs start at 1, so record 1 is the first one ever added.
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(name, true);
      return store.getNumRecords() == 0 ? null : store.getRecord(1);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      ScoreStorage.closeStore(store);
    }
  }

  public final void saveRecord(byte[] data, String name) {
    // Each store holds one record: the first save adds it and later saves overwrite record 1 in
    // place. Failures are printed and dropped; data must not be null.
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ScoreStorage.closeStore(store);
    }
  }

  public final byte[] serializeFlags() throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    // writeBoolean writes one byte, 1 for true and 0 for false, so the full version serializes to
    // {1} and matches the flags[0] != 0 test in startApp.
    dos.writeBoolean(GameScreen.hw_sj);
    dos.close();
    return bos.toByteArray();
  }

  public final void showScoreLimit() {
    // The end screen follows only when ScreenManager.showScoreLimit returns true.
    if (ScreenManager.showScoreLimit()) {
      ScreenManager.showEndScreen();
    }
  }

  /**
   * Sends one text message, code then tag then body, to the service number.
   */
  public final void sendMessage(String code, String tag, String body, int fee) throws ChainedException {
    System.out.println("send sms code=" + code + " fee=" + getPrice(fee));
    // Setting the code and clearing reply before sending means a reply left over from an earlier
    // order cannot make isCodeValid pass for this one.
    orderCode = code;
    reply = null;
    MessageConnection conn = null;
    try {
      conn = (MessageConnection) Connector.open("sms://" + SERVICE_NUMBER);
      TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText(code + tag + body);
      conn.send(msg);
    } catch (Exception e) {
      // Any failure while opening, casting, building or sending is wrapped in a ChainedException.
      // UploadTask catches it and calls handleFailure(2).
      throw new ChainedException("sms send failed: ", e);
    } finally {
      // The connection is closed whether or not the send succeeded. An error on close is ignored
      // so it cannot replace the outcome of the send.
      if (conn != null) {
        try {
          conn.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * The reply that SmsVerifier received must carry the code of the order sent.
   */
  public static boolean isCodeValid() {
    // This is a substring test, so the reply may carry other text around the code. A reply of "OK
    // X1" passes for the order code "X1". A null on either side fails.
    return reply != null && orderCode != null && reply.indexOf(orderCode) >= 0;
  }

  public final void cancelUpload() {
    // 1 is the same cancel result that the purchase box reports for its right soft key.
    game.onPurchaseResult(1);
    returnToGame();
  }

  /**
   * Back to the canvas with the purchase box still open, so that GameScreen.showNotify resumes
   * play and music; the box closes after that, in run.
   */
  public final void returnToGame() {
    verifier.returnToScreen(true);
    // callSerially queues run on the UI event thread after the display switch, so the purchase box
    // is lowered only once the canvas is showing again.
    display.callSerially(this);
  }

  public final void run() {
    game.messageSender.active = false;
  }

  public final void backToMenu() {
    // Menu state 0 on scene 1 is the main menu, as the tests check after a cancelled revive or the
    // credits.
    game.menuScreen.setState(0);
    GameScreen.sceneId = 1;
    verifier.returnToScreen(true);
  }

  public final void handleSuccess(int n) {
    // 0 is the success result. The notice then comes from the verifier's own screen.
    game.onPurchaseResult(0);
    verifier.showNotice(TextResources.texts[0]);
  }

  public final void handleFailure(int n) {
    // n is only logged. UploadTask passes 2 when the send fails.
    System.out.println("purchase failed: " + n);
    verifier.showError(TextResources.texts[1]);
  }
}
