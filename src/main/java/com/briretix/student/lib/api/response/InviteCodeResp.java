package com.briretix.student.lib.api.response;

/**
 * Reply of the live-class invite request.
 */
public class InviteCodeResp {

    /**
     * The invite code of one live class, from which the invite link is built.
     */
    public static class InviteCode {

        /**
         * Only the code is returned; the caller builds the link.
         */
        private String inviteCode;

        public String getInviteCode() {
            return inviteCode;
        }
    }
}
