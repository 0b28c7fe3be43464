/*
 * Plain data holder with public fields qrstype and afflag.
 */
package com.zalderia.health.model;

public class AIResult {
    public int qrstype;
    public String afflag;
}
