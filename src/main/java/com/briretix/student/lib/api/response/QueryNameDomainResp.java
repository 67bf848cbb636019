/*
 * Holds one domain string; setDomain returns this so calls can be chained.
 */
package com.briretix.student.lib.api.response;

public class QueryNameDomainResp {

    String domain;

    public String getDomain() {
        return domain;
    }

    public QueryNameDomainResp setDomain(String domain) {
        this.domain = domain;
        return this;
    }
}
