package com.zalderia.health.event;

/**
 * EventBus event: Posted when the user's photo changed; the settings screen reloads it.
 */
public class PhotoData {
}
