// Stand-in for the operator's SMS centre (billing), reached by Connector.open("sms://...") in
// place of MicroEmulator's own sms Connection, which answers null to everything. It answers
// unpaid: every message sent to a number is charged, and send fails with an IOException until a
// test's own call to setPaid(true). Paid, it carries the message and answers the order with a
// text message carrying the same text to every connection opened as a server ("sms://:port").
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
  private static boolean paid = false;
  private static final Vector servers = new Vector();
  private final Vector inbox = new Vector();
  private String address;
  private MessageListener listener;

  /** For tests only: whether the charging service accepts the orders sent from now on. */
  public static void setPaid(boolean value) {
    paid = value;
  }

  public javax.microedition.io.Connection open(String name) throws IOException {
    Connection c = new Connection();
    c.address = name;
    if (name.startsWith("sms://:")) {
      servers.addElement(c);
    }
    return c;
  }

  public Message newMessage(String type) {
    return newMessage(type, address);
  }

  public Message newMessage(String type, String addr) {
    // Binary messages are rejected here with IllegalArgumentException, while WMA accepts
    // BINARY_MESSAGE.
    if (!TEXT_MESSAGE.equals(type)) {
      throw new IllegalArgumentException(type);
    }
    return new Text(addr);
  }

  public int numberOfSegments(Message msg) {
    // Always returns 1, however long the text is, whereas WMA counts the segments the message
    // needs.
    return 1;
  }

  public synchronized Message receive() throws IOException {
    while (inbox.isEmpty()) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new IOException("interrupted");
      }
    }
    Message m = (Message) inbox.elementAt(0);
    inbox.removeElementAt(0);
    return m;
  }

  public void send(Message msg) throws IOException {
    if (!paid) {
      throw new IOException("charge refused: not paid");
    }
    String text = ((TextMessage) msg).getPayloadText();
    Vector to = (Vector) servers.clone();
    for (int i = 0; i < to.size(); i++) {
      Connection server = (Connection) to.elementAt(i);
      Text answer = new Text(msg.getAddress());
      answer.setPayloadText(text);
      server.deliver(answer);
    }
  }

  private void deliver(Message m) {
    synchronized (this) {
      inbox.addElement(m);
      notifyAll();
    }
    if (listener != null) {
      listener.notifyIncomingMessage(this);
    }
  }

  public void setMessageListener(MessageListener l) {
    listener = l;
  }

  /**
   * Close only unregisters the server, so later calls still work, unlike a closed Generic
   * Connection Framework connection, which throws IOException.
   */
  public void close() {
    servers.removeElement(this);
  }

  private static final class Text implements TextMessage {
    private String address;
    private String payload;
    private final Date timestamp = new Date();

    Text(String address) {
      this.address = address;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String addr) {
      address = addr;
    }

    public Date getTimestamp() {
      return timestamp;
    }

    public String getPayloadText() {
      return payload;
    }

    public void setPayloadText(String text) {
      payload = text;
    }
  }
}
