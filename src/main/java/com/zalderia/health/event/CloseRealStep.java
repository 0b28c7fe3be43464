package com.zalderia.health.event;

/**
 * EventBus event: The band has switched live step reporting off (start of a history sync).
 */
public class CloseRealStep {
}
