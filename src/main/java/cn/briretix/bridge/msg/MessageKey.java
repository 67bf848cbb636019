package cn.briretix.bridge.msg;

/**
 * Selects incoming messages by their method name, and builds the Message handed to observers.
 */
public class MessageKey {
    private final String method;

    public MessageKey(String method) {
        this.method = method;
    }

    public boolean matches(String method, Object arguments) {
        // A null method matches nothing; keys that select otherwise override this.
        return this.method != null && this.method.equals(method);
    }

    public Message createMessage(String method, Object arguments) {
        return new Message(method, arguments);
    }
}
