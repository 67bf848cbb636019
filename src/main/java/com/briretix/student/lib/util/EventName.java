/*
 * Pairs each tracked event with the string sent for it, which is readable through the field or
 * value().
 */
package com.briretix.student.lib.util;

public enum EventName {
    View("view"),
    Smsverifypevt("click.goto.smsverify"),
    Getsms("click.getsms"),
    Login("click.login");
    public final String value;

    EventName(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
