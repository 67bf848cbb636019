package cn.briretix.upime;

/**
 * Told of the live class's events.
 */
public interface ILiveClassListener {
    /** The live-class screen is up; board lets the app insert resources. */
    void onLiveClassReady(UpimeBoard board);

    /** The live-class screen closed; reason is upimefActivity.EXIT_*. */
    void onExited(int reason);

    void onSkinChanged(int skinId);
}
