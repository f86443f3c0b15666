/*
 * Exercises purchases below the menus. It calls requestPurchase for every id, sends an order
 * answer straight to the service number, and calls sendMessage while unpaid. The send must fail
 * with an IOException that is then wrapped in a ChainedException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.sms.Connection;
import org.junit.Test;

/** The price and code of each purchase id, and an answer that carries another order's code. */
public class PurchaseRulesTest {
  @Test
  public void eachIdHasItsPriceCodeAndOffer() {
    GameScreen game = Phone.start();
    Phone.toMainMenu();
    // Ids 0 to 6 are valid. Each costs 2, except id 5 at 4, and the codes run from 0001 to 0007.
    // Id 7 opens no box.
    for (int id = 0; id < 7; id++) {
      game.requestPurchase(id);
      assertTrue(game.messageSender.active);
      assertEquals(id == 5 ? 4 : 2, game.messageSender.cost);
      assertEquals("000" + (id + 1), game.messageSender.code);
      // The check uses indexOf > 0, so the price must appear after the start of the prompt text.
      assertTrue(game.purchasePrompts[id].indexOf((id == 5 ? 4 : 2) + "元") > 0);
      game.messageSender.active = false;
    }
    game.requestPurchase(7);
    assertFalse(game.messageSender.active);
  }

  @Test
  public void anAnswerForAnotherOrderIsAnError() throws Exception {
    Phone.start();
    Phone.toMainMenu();
    SmsVerifier verifier = Phone.midlet.verifier;
    verifier.open();
    // The verifier awaits 0003, but the sms Connection echoes the sent text 0001 to listeners, so
    // the answer belongs to another order.
    BMidlet.orderCode = "0003";
    Connection.setPaid(true);
    MessageConnection c = (MessageConnection) Connector.open("sms://" + BMidlet.SERVICE_NUMBER);
    try {
      TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
      m.setPayloadText("0001");
      c.send(m);
    } finally {
      c.close();
      Connection.setPaid(false);
    }
    // The error screen replaces the game on another thread, so the test polls for any screen other
    // than the game.
    Phone.waitFor("the error", () -> Phone.current() != Phone.game);
    assertEquals("错误失败!", Phone.text(Phone.current()));
  }

  @Test
  public void aRefusedSendKeepsTheRefusalAsItsCause() {
    Phone.start();
    try {
      // Unpaid, the send throws an IOException, and sendMessage must keep it as the cause.
      Phone.midlet.sendMessage("0001", "", "", 2);
      fail("sent unpaid");
    } catch (ChainedException e) {
      assertTrue(e.getCause() instanceof IOException);
    }
  }
}
