/*
 * Sends the board the dealTool command ["enableDraw", enable], which switches drawing on or off.
 */
package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Allows or stops drawing on the board.
 */
public class EnableDrawRequest extends DealToolRequest {
    private final boolean enable;

    public EnableDrawRequest(boolean enable) {
        this.enable = enable;
    }

    @Override
    protected List<Object> getMessage() {
        // The flag is boxed to a Boolean and follows the command name in the message list.
        return Arrays.<Object>asList("enableDraw", enable);
    }
}
