/*
 * Success message event; Vm screens show its content as a success-styled toast.
 */
package com.briretix.student.lib.base

data class SubmitSuccess(val content: String): DefalutHandle(null)
