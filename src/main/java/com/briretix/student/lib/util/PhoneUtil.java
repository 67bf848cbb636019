package com.briretix.student.lib.util;

import com.briretix.util.InputCheck;

public class PhoneUtil {

    /**
     * Whether text is a mobile number (see InputCheck.isPhone).
     */
    public static boolean isMobileNum(String text) {
        // Null and format handling are entirely InputCheck.isPhone's.
        return InputCheck.isPhone(text);
    }
}
