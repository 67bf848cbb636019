/*
 * Mutable record pairing a source file path with a cancle flag, false by default.
 */
package com.briretix.student.lib.record.compress

data class Task(var srcFile: String, var cancle: Boolean = false)
