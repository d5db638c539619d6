package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the WMA (JSR 120) type of this name, which no registry serves: only the members
 * SmsSender calls. Never reached in the emulator, whose Connector.open of an sms:// address fails
 * first.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
