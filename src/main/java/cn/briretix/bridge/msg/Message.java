package cn.briretix.bridge.msg;

import cn.briretix.bridge.FlutterModule;

import java.util.HashMap;
import java.util.Map;

/**
 * A method call on the board's channel: the method name and its arguments. Messages that come in
 * from the board are built by MessageCenter; messages made here go out to the board with send().
 */
public class Message {
    private final String method;
    private final Object params;

    public Message(String method, Object params) {
        this.method = method;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public Object getParams() {
        return params;
    }

    /**
     * The control type of the message; plain messages, told apart by their method, have 0.
     */
    public int getType() {
        return 0;
    }

    public void send() {
        // Without a result of its own, the board's answer is only logged by MessageResult.
        send(new MessageResult());
    }

    public void send(MessageResult result) {
        // Goes through whatever module FlutterModule.MODULE holds at send time.
        FlutterModule.Companion.getMODULE().send(this, result);
    }

    /** The arguments of the messages that hand a file to the board. */
    protected static Map<String, Object> fileParams(Object info, String title) {
        Map<String, Object> params = new HashMap<>();
        // Both keys are always present; a HashMap lets info and title be null.
        params.put("info", info);
        params.put("title", title);
        return params;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{method='" + method + "', type=" + getType() + ", params=" + params + '}';
    }
}
