/*
 * Runtime-visible annotation on types that names a response parser class, which is BasicResp
 * unless another is given.
 */
package com.briretix.student.lib.api;

import com.briretix.student.lib.api.response.BasicResp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParserInfo {

  Class parser() default BasicResp.class;
}
