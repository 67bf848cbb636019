package com.briretix.student.lib.api.request;

import com.briretix.student.lib.AppLike;

/**
 * Base of every JSON request body. It carries the signed-in user's token as the body field
 * "token", which the servlets read the same way as in DataService's hand-built bodies; the token
 * is taken when the request is created and is null before login, in which case it is left out.
 */
public class BasicReq {

    /**
     * Read once, when the request object is built; a request built before login keeps a null
     * token.
     */
    public String token = AppLike.getAppLike().getToken();
}
