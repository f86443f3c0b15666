/**
 * Sends the verifier's order by SMS on its own thread, once the reply connection is open.
 */
public final class UploadTask extends Thread {
  /**
   * The verifier carries the order: pair[0] is the SMS code and pendingCode the price.
   */
  private final SmsVerifier verifier;

  public UploadTask(SmsVerifier verifier) {
    this.verifier = verifier;
  }

  public final void run() {
    // open runs first on this thread, and the send follows on the same thread, so the UI thread
    // never waits on either.
    verifier.open();
    try {
      // With an empty tag and body, the message text is the code alone. The price only reaches the
      // log line.
      verifier.midlet.sendMessage(verifier.pair[0], "", "", verifier.pendingCode);
    } catch (ChainedException e) {
      e.printStackTrace();
      // 2 is the failure code that BMidlet.handleFailure logs.
      verifier.midlet.handleFailure(2);
    }
  }
}
