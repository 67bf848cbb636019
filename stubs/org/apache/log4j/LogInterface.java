// Replacement for the app maker's org.apache.log4j look-alike (its own logging jar), which no registry serves:
// the app's callback that uploads the log files the logger has written.
package org.apache.log4j;

public interface LogInterface {

    /**
     * Uploads the log folder: an empty info asks for the client log, any other info names the live class
     * whose log it is.
     */
    void upload(String info);
}
