package com.briretix.student.lib.model;

/**
 * Temporary OSS credentials: key id, secret, security token and expiry, as the federation token
 * takes them.
 */
public class StsInfo {

    private String id;
    /**
     * The secret is passed on together with the id and token.
     */
    private String secret;
    private String token;
    /**
     * Kept as text, as the federation token takes it.
     */
    private String expire;

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getExpire() {
        return expire;
    }
}
