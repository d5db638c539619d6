package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) type of this name, which no registry serves: SmsSender only passes
 * it on. Never reached in the emulator, whose Connector.open of an sms:// address fails first.
 */
public interface Message {
}
