package com.briretix.student.lib.model;

/**
 * Tracking event of the verification-code login: the page (pcn), the event id (pevt) and the
 * page it was reached from (pcr).
 */
public class VerificationCodeValue extends BasePointValue {

    public VerificationCodeValue(String pcn, String pevt, String pcr) {
        this.pcn = pcn;
        this.pevt = pevt;
        this.pcr = pcr;
    }
}
