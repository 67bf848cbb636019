package cn.briretix.server.req;

import cn.briretix.bridge.FlutterModule;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A command for the board. It is sent as the channel method of its kind with the arguments
 * {"message": [command, values...]}, the form the board uses for its own commands.
 */
public abstract class Request {

    public enum Method {
        /** Board tools: inserting objects, drawing, recording. */
        dealTool
    }

    public final Method method;

    protected Request(Method method) {
        this.method = method;
    }

    /** The command name followed by its values. */
    protected abstract List<Object> getMessage();

    public Map<String, Object> getParameter() {
        Map<String, Object> parameter = new HashMap<>();
        // getMessage runs on each call, reading the fields as they are then.
        parameter.put("message", getMessage());
        return parameter;
    }

    public void send() {
        send(null);
    }

    public void send(MethodChannel.Result result) {
        // Sent through whatever module FlutterModule.MODULE holds when send runs.
        FlutterModule.Companion.getMODULE().sendRequest(this, result);
    }
}
