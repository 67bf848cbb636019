package io.agora.edu.rtc;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0f0041;

        private string() {
        }
    }
}
