package cn.briretix.bridge.msg;

/**
 * Selects control messages by their type (the first entry of their "message" list, see CTMessage)
 * whatever their method, and builds them as the given CTMessage class.
 */
public class CtrlMessageKey extends MessageKey {
    private final int type;
    private final Class<? extends CTMessage> messageClass;

    public CtrlMessageKey(int type) {
        this(type, CTMessage.class);
    }

    public CtrlMessageKey(int type, Class<? extends CTMessage> messageClass) {
        // super gets no method, since matching here is by type only.
        super(null);
        this.type = type;
        this.messageClass = messageClass;
    }

    @Override
    public boolean matches(String method, Object arguments) {
        return CTMessage.typeOf(arguments) == type;
    }

    @Override
    public Message createMessage(String method, Object arguments) {
        try {
            // The class needs a public (String, Object) constructor; without one every matching
            // message throws IllegalStateException here.
            return messageClass.getConstructor(String.class, Object.class).newInstance(method, arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + messageClass.getName(), e);
        }
    }
}
