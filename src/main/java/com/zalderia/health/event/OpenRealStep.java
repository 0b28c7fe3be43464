package com.zalderia.health.event;

/**
 * EventBus event: The band has switched live step reporting on again (end of a history sync).
 */
public class OpenRealStep {
}
