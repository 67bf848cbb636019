/*
 * Three public string fields, path, bucket and pre, with no logic.
 */
package com.briretix.student.lib.model;

public class LocationPath {
    public String path;
    public String bucket;
    public String pre;
}
