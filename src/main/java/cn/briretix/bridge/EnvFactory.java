package cn.briretix.bridge;

/**
 * The module's own choices, used until the app sets its factory: stars are shown and head image
 * sources are already URLs.
 */
public class EnvFactory implements IEnvFactory {

    @Override
    public boolean isShowStar() {
        return true;
    }

    @Override
    public String acquireImageHead(String source) {
        // No prefix is added; a relative source stays relative.
        return source;
    }
}
