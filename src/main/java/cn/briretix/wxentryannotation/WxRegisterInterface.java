/*
 * Marks a type with a packageName; CLASS retention keeps it in class files but not at runtime.
 */
package cn.briretix.wxentryannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface WxRegisterInterface {
    public String packageName();
}
