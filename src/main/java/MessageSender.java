/*
 * Holds the state of the purchase box drawn on the canvas. send fills the paged text and raises
 * active. paint blanks the whole screen and draws the text and the two soft-key labels. handleKey
 * turns a confirm into an order on the verifier and a background UploadTask. After a confirm the
 * box stays active until BMidlet.run lowers it, whereas a cancel lowers it here and reports result
 * 1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The purchase box drawn on the game canvas: the offer, confirmed with fire or the left soft key,
 * cancelled with the right soft key.
 */
public final class MessageSender {
  public boolean active = false;
  /** Price of the order, in yuan; the verifier's pendingCode carries it to the SMS. */
  public int cost;
  public GameScreen game;
  public PagedText text;
  public String code;

  public MessageSender(GameScreen game) {
    this.game = game;
    // The text wraps 20 px narrower than the screen and is drawn in white.
    text = new PagedText(GameScreen.SCREEN_WIDTH - 20, 8, 0xffffff);
  }

  public final void send(String msg, String code) {
    this.code = code;
    text.setText(msg);
    active = true;
  }

  public final void paint(Graphics g) {
    // The clip is reset to the full screen because earlier drawing in the frame may have left a
    // smaller one.
    g.setClip(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
    g.setColor(0);
    g.fillRect(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
    text.paint(g, 4, 20, false);
    g.setColor(0xffff00);
    g.drawString("确定", 2, GameScreen.SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("取消", GameScreen.SCREEN_WIDTH - 2, GameScreen.SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
  }

  public final void handleKey(int action) {
    switch (action) {
    case 256:
    case 0x2000:
      // The code and price are copied onto the verifier before the thread starts, because
      // UploadTask reads them from there. The box stays active, so later keys still reach it while
      // the SMS goes out.
      SmsVerifier verifier = game.midlet.verifier;
      verifier.pair[0] = code;
      verifier.pendingCode = cost;
      new UploadTask(verifier).start();
      break;
    case 0x4000:
      active = false;
      // 1 is the cancel result, the same one BMidlet.cancelUpload reports.
      game.onPurchaseResult(1);
      break;
    case 2:
      // These two keys move the paged text back or forward without closing the box.
      text.scroll(-1);
      break;
    case 64:
      text.scroll(1);
      break;
    default:
      break;
    }
  }
}
