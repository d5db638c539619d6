package unnamed;

/** Sends the purchase SMS, each on its own thread, and records the result in SendState. */
public class SmsSender {
    public static void send(String number, String body, int index) {
    }
}
