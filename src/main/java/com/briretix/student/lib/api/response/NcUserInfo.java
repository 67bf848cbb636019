package com.briretix.student.lib.api.response;

import android.net.Uri;

import cn.briretix.data.User;

import com.briretix.util.BriretixProp;

/**
 * A teacher or student as the user-info lookups return it. The fields are also written as JSON
 * into the live-class launch URL (ClassInfo), so their names are part of that format.
 */
public class NcUserInfo {

    private int id;
    private String name;
    private String loginName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * A live-class member with the given role ("speaker", "assistant" or "listener"), on the same
     * server as the signed-in user.
     */
    public User toUser(String role) {
        User user = new User();
        user.setLoginName(loginName);
        user.setName(name);
        user.setRole(role);
        // Env is the host only, not the URL. Uri.getHost() gives null for a setting without a
        // scheme, such as a bare host name.
        user.setEnv(Uri.parse(BriretixProp.getOem_server()).getHost());
        return user;
    }
}
