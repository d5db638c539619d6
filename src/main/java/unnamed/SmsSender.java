/*
 * Sends each text message on its own thread and publishes the outcome in the SendState field
 * chosen by index, so a caller can poll instead of blocking. send marks the slot pending before
 * starting the thread, and run sets it to 1 or -1 once the attempt ends.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends the purchase SMS, each on its own thread, and records the result in SendState. */
public class SmsSender implements Runnable {
    private final String number;
    private final String body;
    private final int index;

    private SmsSender(String number, String body, int index) {
        this.number = number;
        this.body = body;
        this.index = index;
    }

    /** Sets result index (0-3) to pending, then sends on a new thread: 1 once sent, -1 on any failure. */
    public static void send(String number, String body, int index) {
        // Pending is recorded before the thread exists, so this send's own result always lands
        // after it.
        setResult(index, 0);
        new Thread(new SmsSender(number, body, index)).start();
    }

    public void run() {
        // Stays -1 unless connection.send returns without throwing.
        int result = -1;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(body);
                connection.send(message);
                result = 1;
            } finally {
                // Runs even when building or sending the message throws.
                connection.close();
            }
        } catch (Exception e) {
            Logger.log("sms " + index, e.toString());
        }
        setResult(index, result);
    }

    private static void setResult(int index, int result) {
        switch (index) {
            case 0:
                SendState.resultA = result;
                break;
            case 1:
                SendState.resultB = result;
                break;
            case 2:
                SendState.resultC = result;
                break;
            // Any index other than 0-2 writes resultD.
            default:
                SendState.resultD = result;
        }
    }
}
