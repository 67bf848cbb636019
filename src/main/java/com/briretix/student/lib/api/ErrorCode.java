/*
 * Holds the response code that marks a successful API call.
 */
package com.briretix.student.lib.api;

public class ErrorCode {

    /**成功*/
    public static final int SUCCESS = 0;

}
