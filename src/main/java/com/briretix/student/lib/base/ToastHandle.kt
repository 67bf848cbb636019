package com.briretix.student.lib.base

/**
 * @name 基类
 * @describe 用于Toast
 */
data class ToastHandle(val content: String): DefalutHandle(null)
