/*
 * Holds string constants for login environment codes and, for each service, one base address per
 * environment. The environments are test, gray, release, debug and USA, plus debug and release
 * ones for a partner. Nothing here chooses among them.
 */
package com.briretix.student.lib.model;

public class EnvConstant {

    public static final String LOGIN_ENV = "login_switch_env";
    public static final String BRIRETIX = "lumio";
    /**
     * Each environment code is a single letter followed by '!'.
     */
    public static final String LOGIN_TEST = "t!";   // 测试环境
    public static final String LOGIN_DEV = "d!";    // 开发环境
    public static final String LOGIN_RELEASE = "p!";// 线上正式环境
    public static final String LOGIN_GRAY = "b!";    // 线上灰度环境
    public static final String LOGIN_USA= "u!";    // usa正式环境
    public static final String LOGIN_YANGGUAN = "y!";// 合作方正式环境

    // 互动数据服务器地址
    public static final String THRIFT_SERVER_TEST = "https://test.lumio.example/";
    /**
     * For every environment the OEM_SERVER value is the same string as the matching THRIFT_SERVER
     * value.
     */
    public static final String THRIFT_SERVER_GRAY = "https://b.lumio.example/";
    public static final String THRIFT_SERVER_RELEASE = "https://www.lumio.example/";
    public static final String THRIFT_SERVER_DEBUG = "https://dev.lumio.example/";
    public static final String THRIFT_SERVER_USA = "https://usa.lumio.example/";

    public static final String YANGGUAN_THRIFT_SERVER_DEBUG = "https://livedev.partner.example/";//合作方debug环境
    public static final String YANGGUAN_THRIFT_SERVER_RELEASE = "https://livehome.partner.example/";//合作方正式环境


    // 文件地址（互动地址）
    public static final String FILE_SERVER_TEST = "https://test.lumio.example/nc/";
    /**
     * Each file server base is its environment's thrift base with "nc/" appended; all bases end in
     * '/', so relative paths can be appended directly.
     */
    public static final String FILE_SERVER_GRAY = "https://b.lumio.example/nc/";
    public static final String FILE_SERVER_RELEASE = "https://www.lumio.example/nc/";
    public static final String FILE_SERVER_DEBUG = "https://dev.lumio.example/nc/";
    public static final String FILE_SERVER_USA = "https://usa.lumio.example/nc/";

    public static final String YANGGUAN_FILE_SERVER_DEBUG = "https://livedev.partner.example/nc/";//合作方debug环境
    public static final String YANGGUAN_FILE_SERVER_RELEASE = "https://livehome.partner.example/nc/";//合作方正式环境

    /**
     * Has only a release variant, unlike the groups around it.
     */
    public static final String SINGLE_PAGE_RELEASE = "https://wwwr.lumio.example/";

    // OEM地址
    public static final String OEM_SERVER_TEST = "https://test.lumio.example/";
    public static final String OEM_SERVER_GRAY = "https://b.lumio.example/";
    public static final String OEM_SERVER_RELEASE = "https://www.lumio.example/";
    public static final String OEM_SERVER_DEBUG = "https://dev.lumio.example/";
    public static final String OEM_SERVER_USA = "https://usa.lumio.example/";

    public static final String YANGGUAN_OEM_SERVER_DEBUG = "https://livedev.partner.example/";//合作方debug环境
    public static final String YANGGUAN_OEM_SERVER_RELEASE = "https://livehome.partner.example/";//合作方正式环境

    // 速算游戏地址
    public static final String SS_PATH_TEST = "https://test.lumio.example/smalltool/susuan/index.html?token=";
    /**
     * Each path ends in "?token=", so the token string is meant to be appended directly to the
     * URL.
     */
    public static final String SS_PATH_GRAY = "https://b.lumio.example/smalltool/susuan/index.html?token=";
    public static final String SS_PATH_RELEASE = "https://www.lumio.example/smalltool/susuan/index.html?token=";
    public static final String SS_PATH_DEBUG = "https://dev.lumio.example/smalltool/susuan/index.html?token=";
    public static final String SS_PATH_USA = "https://usa.lumio.example/smalltool/susuan/index.html?token=";

    public static final String YANGGUAN_SS_PATH_DEBUG = "https://livedev.partner.example/smalltool/susuan/index.html?token=";//合作方debug环境
    public static final String YANGGUAN_SS_PATH_RELEASE = "https://livehome.partner.example/smalltool/susuan/index.html?token=";//合作方正式环境


    /**
     * Two storage bucket base addresses, one general and one USA; unlike the groups above, they
     * have no per-environment variants.
     */
    public static final String OSS_PATH = "https://file-lumio.oss-cn-hangzhou.aliyuncs.com/";
    public static final String OSS_PATH_USA = "https://usa-lumio.oss-cn-hangzhou.aliyuncs.com/";

}
