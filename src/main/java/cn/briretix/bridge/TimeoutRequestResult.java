package cn.briretix.bridge;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * A RequestResult that calls onTimeout when no answer came within the timeout, counted from
 * startTiming (FlutterModule.sendRequest starts it). Subclasses call super in success, error and
 * notImplemented, which stops the timer; onTimeout comes at most once and never after an answer.
 */
public abstract class TimeoutRequestResult extends RequestResult {
    public static final long DEFAULT_TIMEOUT = 30000;

    /**
     * Timeouts run on the main thread, whatever thread starts the timing.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final long timeout;
    private boolean finished;

    /**
     * onTimeout runs only when finish() wins; an answer that came first has already set finished.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (finish()) {
                onTimeout();
            }
        }
    };

    public TimeoutRequestResult() {
        this(DEFAULT_TIMEOUT);
    }

    public TimeoutRequestResult(long timeout) {
        this.timeout = timeout;
    }

    /**
     * The delay counts from here, not from construction.
     */
    public void startTiming() {
        HANDLER.postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void success(@Nullable Object result) {
        // Success only stops the timer; subclasses handle the value after calling super.
        finish();
    }

    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        finish();
        super.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        finish();
        super.notImplemented();
    }

    public void onTimeout() {
        logger.warn("request timed out after " + timeout + " ms");
    }

    /**
     * @return false when the result was already answered or timed out.
     */
    private synchronized boolean finish() {
        // Runs once: a late answer after a timeout, or a timeout after an answer, gets false here.
        if (finished) {
            return false;
        }
        finished = true;
        HANDLER.removeCallbacks(timeoutRunnable);
        // The result is taken off the module both on an answer and on a timeout.
        FlutterModule.Companion.getMODULE().removeFlutterResult(this);
        return true;
    }
}
