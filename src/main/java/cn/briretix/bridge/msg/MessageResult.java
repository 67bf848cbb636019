package cn.briretix.bridge.msg;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

import org.apache.log4j.Logger;

/**
 * The answer of the board to a sent Message. This base only logs it; override to act on it.
 */
public class MessageResult implements MethodChannel.Result {
    /**
     * Named after MessageResult, not the subclass, so overriding results all log under this class.
     */
    protected final Logger logger = Logger.getLogger(MessageResult.class);

    @Override
    public void success(@Nullable Object result) {
        logger.debug("message success: " + result);
    }

    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        logger.error("message error: " + errorCode + ", " + errorMessage + ", " + errorDetails);
    }

    @Override
    public void notImplemented() {
        logger.warn("message not implemented");
    }
}
