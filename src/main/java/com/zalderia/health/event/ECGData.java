package com.zalderia.health.event;

/**
 * EventBus event: Posted after an ECG measurement is saved; the home screen reloads its ECG card.
 */
public class ECGData {
}
