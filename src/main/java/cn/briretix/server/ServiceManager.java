package cn.briretix.server;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Hands each command of the board to the registered callbacks, in registration order.
 */
public class ServiceManager {
    private final Logger logger = Logger.getLogger(ServiceManager.class);

    private final List<ServiceCallback> callbacks = new ArrayList<>();

    public synchronized void addCallback(ServiceCallback callback) {
        // A callback is held once; adding it again keeps its first position.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ServiceCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Calls without a "message" list carry no command and are skipped.
     */
    public void handle(String method, List<?> message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        List<ServiceCallback> targets;
        synchronized (this) {
            // Callbacks run on a copy, so one may add or remove callbacks during handle; changes
            // apply from the next command.
            targets = new ArrayList<>(callbacks);
        }
        logger.debug("command " + method + ": " + message + " to " + targets.size() + " callback(s)");
        for (ServiceCallback callback : targets) {
            callback.onCommand(method, message);
        }
    }

    public synchronized void release() {
        callbacks.clear();
    }
}
