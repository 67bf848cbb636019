package com.briretix.student.lib.util;

/**
 * The app's language helpers under this package's name; they are those of
 * com.briretix.util.LanguageUtil.
 */
public class LanguageUtil extends com.briretix.util.LanguageUtil {
}
