package com.briretix.student.lib.util;

/**
 * The url prefixes of file covers for the storage locations that hold Q&A recordings ("qa") and
 * micro-lessons ("nmini"); append the cover's name.
 */
public class CoverUtil {

    private static CoverUtil instance;

    public static synchronized CoverUtil getInstance() {
        if (instance == null) {
            instance = new CoverUtil();
        }
        return instance;
    }

    /**
     * Res.getLocationUrl is given no file name, so the result ends at the location's folder.
     */
    public String getQaCover() {
        return Res.getLocationUrl("qa", "");
    }

    public String getMiniCover() {
        return Res.getLocationUrl("nmini", "");
    }
}
