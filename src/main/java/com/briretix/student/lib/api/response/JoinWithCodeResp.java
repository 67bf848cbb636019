/*
 * Exposes a single query string through a getter; no setter is declared.
 */
package com.briretix.student.lib.api.response;

public class JoinWithCodeResp {

    String query;

    public String getQuery() {
        return query;
    }
}
