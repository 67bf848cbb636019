package cn.briretix.server;

import java.util.List;

/**
 * Receives the commands that the board sends on the channel.
 */
public interface ServiceCallback {
    /**
     * @param method  the channel method of the command
     * @param message the command's "message" list: its name or type first, then its values
     */
    void onCommand(String method, List<?> message);
}
