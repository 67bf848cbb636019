package com.briretix.util;

import java.io.Closeable;
import java.io.IOException;

public class IOStream {

    /**
     * Closes a stream, reader or writer; null is skipped and a failure to close is only printed.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            // Used from finally blocks, so a close failure is printed instead of replacing the
            // result or the exception.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
