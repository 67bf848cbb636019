/*
 * Public list of integer ids, which stays null until a caller assigns one.
 */
package com.briretix.student.lib.api.request;

import java.util.List;

public class LiveInfoReq extends BasicReq {
    /**
     * 直播课Id
     */
    public List<Integer> ids;
}
