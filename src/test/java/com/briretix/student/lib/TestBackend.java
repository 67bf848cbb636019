package com.briretix.student.lib;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the replacement backend (stubs/backend) as its own process, once for all tests of a run, unless one
 * already listens on 127.0.0.1:443. Its data is the seed file's, as loaded at that start.
 */
public final class TestBackend {
    private TestBackend() {
    }

    /**
     * Synchronized so that two callers in one JVM cannot both find no listener and start two
     * backends.
     */
    public static synchronized void ensureRunning() throws Exception {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "backend.Backend",
                System.getProperty("backend.dir"), System.getProperty("backend.seed"))
                .redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("backend.dir"), "backend.log"))
                .start();
        // Without this hook the child process would outlive the test JVM and keep port 443 for
        // later runs.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits ten seconds or more (each failed connect can add up to 200 ms); if nothing listens
        // by then, it returns without error.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
