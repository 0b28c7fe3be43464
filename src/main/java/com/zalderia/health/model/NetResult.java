/*
 * Plain holder with a public numeric code, a message and a data string.
 */
package com.zalderia.health.model;

public class NetResult {
    public int code;
    public String message;
    public String data;
}
