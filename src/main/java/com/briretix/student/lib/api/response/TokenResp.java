/*
 * Upload token reply with a location path, subName and query, plus nested STS credentials,
 * provider, region, bucket and domain strings.
 */
package com.briretix.student.lib.api.response;

public class TokenResp extends BasicResp {

    public String locationPath;
    public int subName;
    public String query;
    public StsToken stsToken;

    /**
     * Inner non-static class, so each StsToken holds a reference to its enclosing TokenResp; all
     * its values, expire included, are strings.
     */
    class StsToken{
        public String expire;
        public String accessKeyId;
        public String protocol;
        public String domain;
        public String bucket;
        public String accessKeySecret;
        public String provider;
        public String accelerateDomain;
        public String uploadPath;
        public String region;
        public String stsToken;
    }
}
