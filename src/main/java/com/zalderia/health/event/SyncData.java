package com.zalderia.health.event;

/**
 * EventBus event: Asks the home screen to sync the band's history again (e.g. after the user profile changed).
 */
public class SyncData {
}
