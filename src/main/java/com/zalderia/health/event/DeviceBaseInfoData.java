package com.zalderia.health.event;

/**
 * EventBus event: the band's base info reply, with its firmware version mainVersion.subVersion.
 */
public class DeviceBaseInfoData {
    private final int mainVersion;
    private final int subVersion;

    public DeviceBaseInfoData(int mainVersion, int subVersion) {
        this.mainVersion = mainVersion;
        this.subVersion = subVersion;
    }

    public int getMainVersion() {
        return mainVersion;
    }

    public int getSubVersion() {
        return subVersion;
    }
}
