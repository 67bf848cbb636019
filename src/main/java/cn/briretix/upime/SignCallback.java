package cn.briretix.upime;

/**
 * Answers IResourceProvider.signQuery with the signed query, or null when signing failed.
 */
public interface SignCallback {
    /**
     * sign can be null, so check it before building a request from it.
     */
    void onSignCompleted(String sign);
}
