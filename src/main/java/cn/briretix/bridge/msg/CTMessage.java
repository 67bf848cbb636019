package cn.briretix.bridge.msg;

import java.util.List;
import java.util.Map;

/**
 * A control message from the board. Its arguments are a map whose "message" entry is a list:
 * the type (a number) first, then the values of that type.
 */
public class CTMessage extends Message {
    /** The type of messages that are not control messages. */
    public static final int NO_TYPE = -1;

    public CTMessage(String method, Object params) {
        super(method, params);
    }

    /**
     * The "message" list of the arguments, type included at index 0.
     */
    public List<?> getParams_2() {
        return messageList(getParams());
    }

    @Override
    public int getType() {
        // Read from the arguments, not the method, so one method can carry different types.
        return typeOf(getParams());
    }

    static List<?> messageList(Object arguments) {
        if (arguments instanceof Map) {
            Object list = ((Map<?, ?>) arguments).get("message");
            if (list instanceof List) {
                return (List<?>) list;
            }
        }
        // Null when the arguments are not a map or hold no list under "message".
        return null;
    }

    static int typeOf(Object arguments) {
        List<?> list = messageList(arguments);
        // Any number works: 2001.0 from the board gives 2001; a missing, empty or non-numeric list
        // gives NO_TYPE.
        if (list != null && !list.isEmpty() && list.get(0) instanceof Number) {
            return ((Number) list.get(0)).intValue();
        }
        return NO_TYPE;
    }
}
