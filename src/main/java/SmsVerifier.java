/*
 * Listens for an SMS on a local port, checks the received text as a validation code, and reports
 * the outcome to the midlet. open() must be called first; it registers this object as the message
 * listener. Each incoming notification starts a thread that runs run(), which receives the
 * message, stores its text in BMidlet.reply and calls the midlet's success or failure handler. The
 * prompt, error and notice forms are rebuilt on each show, and commandAction routes their commands
 * by which form is on screen.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsVerifier implements CommandListener, Runnable, MessageListener {
    private Message lastMessage;
    public int state = 1;
    public int pendingCode;
    public BMidlet midlet;
    public String url;
    public String[] pair;
    public String text;
    public String port;
    public Displayable returnScreen;
    private MessageConnection connection;
    public Display display;
    private Form confirmForm;
    private Form resultForm;
    private Form noticeForm;
    private Form errorForm;
    private Command okCommand;
    private Command backCommand;

    public SmsVerifier(BMidlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        initialize();
    }

    private void initialize() {
        port = ":5000";
        url = new StringBuffer("sms://").append(port).toString();
        pair = new String[2];
        okCommand = new Command("确定", Command.OK, 1);
        backCommand = new Command("返回", Command.BACK, 1);
    }

    public final void open() {
        try {
            // Closes any earlier connection first, so only one listener is ever registered.
            if (connection != null) {
                close2();
            }
            connection = (MessageConnection) Connector.open(url);
            connection.setMessageListener(this);
            return;
        } catch (Exception ex) {
            // On failure the exception is only printed, and connection stays null until the next
            // open().
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    public final void close2() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ex) {
                Exception e = ex;
                ex.printStackTrace();
            }

            connection = null;
        }
    }

    private void clearForms() {
        errorForm = null;
        noticeForm = null;
        resultForm = null;
        confirmForm = null;
        System.gc();
    }

    /**
     * OK on this form starts an UploadTask and Back cancels the upload, as routed in
     * commandAction.
     */
    private void showPrompt(String text) {
        if (confirmForm != null) {
            confirmForm = null;
            System.gc();
        }
        confirmForm = new Form("提示");
        confirmForm.append(text);
        confirmForm.addCommand(okCommand);
        confirmForm.addCommand(backCommand);
        confirmForm.setCommandListener(this);
        display.setCurrent(confirmForm);
    }

    public final void showError(String text) {
        if (errorForm != null) {
            errorForm = null;
            System.gc();
        }
        errorForm = new Form("错误");
        errorForm.append(text);
        errorForm.addCommand(backCommand);
        errorForm.setCommandListener(this);
        display.setCurrent(errorForm);
    }

    public final void showNotice(String text) {
        if (noticeForm != null) {
            noticeForm = null;
            System.gc();
        }
        noticeForm = new Form("提示");
        noticeForm.append(text);
        noticeForm.addCommand(backCommand);
        noticeForm.setCommandListener(this);
        display.setCurrent(noticeForm);
    }

    /**
     * returnScreen must be set beforehand. Passing true also closes the SMS connection.
     */
    public final void returnToScreen(boolean flag) {
        if (flag) {
            close2();
        }
        display.setCurrent(returnScreen);
        clearForms();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable.equals(confirmForm)) {
            if (command.equals(okCommand)) {
                new UploadTask(this).start();
                return;
            } else {
                midlet.cancelUpload();
                return;
            }
        }
        if (displayable.equals(errorForm)) {
            if (command.equals(backCommand)) {
                // Back on the error form offers a retry prompt rather than leaving.
                showPrompt("是否重试一次？");
            }
            return;
        }
        if (displayable.equals(resultForm)) {
            if (command.equals(backCommand)) {
                midlet.backToMenu();
            }
            return;
        }
        if (displayable.equals(noticeForm)) {
            if (command.equals(backCommand)) {
                midlet.returnToGame();
            }
        }
    }

    /**
     * The listener callback only starts a thread, because receive() blocks and must not run on the
     * notifying thread.
     */
    public final void notifyIncomingMessage(MessageConnection messageconnection) {
        if (messageconnection == connection) {
            System.out.println("Get Receive Msg!");
            new Thread(this).start();
        }
    }

    public final void run() {
        try {
            lastMessage = connection.receive();
            if (lastMessage != null && (lastMessage instanceof TextMessage)) {
                // The payload is stored on BMidlet before isCodeValid runs, so the check reads
                // this reply.
                BMidlet.reply = ((TextMessage) lastMessage).getPayloadText();
                if (BMidlet.isCodeValid()) {
                    System.out.println("Right ValidateCode!");
                    midlet.handleSuccess(1);
                } else {
                    System.out.println("Wrong ValidateCode!");
                    midlet.handleFailure(4);
                }
            }
        } catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
            // Any failure while receiving or checking is reported as failure 3.
            midlet.handleFailure(3);
        }
    }
}
