package cn.briretix.bridge;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

import org.apache.log4j.Logger;

/**
 * The answer of the board to a Request. Errors and unknown methods are only logged unless a
 * subclass overrides them.
 */
public abstract class RequestResult implements MethodChannel.Result {
    /**
     * getClass() names the logger after the subclass, so each request logs under its own class.
     */
    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * success stays abstract: every request handles its own answer.
     */
    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        logger.error("request error: " + errorCode + ", " + errorMessage + ", " + errorDetails);
    }

    @Override
    public void notImplemented() {
        logger.warn("request not implemented");
    }
}
