package com.briretix.student.lib.model;

/**
 * Result codes of the server that the app tells apart.
 */
public enum TErrorCode {
    COMMON_ACCESS_TOKEN_ERROR(2),       // token 失效
    COMMON_CLIENT_VERSION_OLD(9),       // 客户端版本过旧
    TUSERSERVICE_NO_SUCH_USER(1001),    // 用户名或密码错误
    TUSERSERVICE_ORG_MISMATCH(1002),    // 用户不属于该组织
    TUSERSERVICE_USER_EXPIRED(1003),    // 账号已过期
    LOGIN_ERROR_TIMES_OUT(1004);        // 登录错误次数过多，账号冻结

    private final int value;

    TErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
