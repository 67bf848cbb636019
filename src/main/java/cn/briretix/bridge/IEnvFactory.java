package cn.briretix.bridge;

/**
 * What the hosting app decides for the live-class module.
 */
public interface IEnvFactory {
    /** Whether the star (praise) marks are shown. */
    boolean isShowStar();

    /** The full URL of a head image from its stored source. */
    String acquireImageHead(String source);
}
