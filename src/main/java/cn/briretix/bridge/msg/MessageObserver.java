package cn.briretix.bridge.msg;

import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the messages of the keys it subscribed to in MessageCenter.
 */
public interface MessageObserver {
    /**
     * @return true when the observer consumed the message and answers result itself; false leaves
     * the message to the next observer.
     */
    boolean onMessage(@NotNull Message message, @NotNull MethodChannel.Result result);
}
