package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) type of this name, which no registry serves: only the member
 * SmsSender calls. Never reached in the emulator, whose Connector.open of an sms:// address fails
 * first.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
