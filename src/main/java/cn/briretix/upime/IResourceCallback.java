package cn.briretix.upime;

/**
 * Answers IResourceProvider.getExtFileName with the local path of the file; null or empty when
 * there is none.
 */
public interface IResourceCallback {
    /**
     * Check for both null and empty before using path.
     */
    void onResult(String path);
}
