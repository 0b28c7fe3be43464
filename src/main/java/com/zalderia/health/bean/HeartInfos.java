package com.zalderia.health.bean;

/**
 * Element type of HeartLineActivity.heartList; no members are used.
 */
public class HeartInfos {
}
