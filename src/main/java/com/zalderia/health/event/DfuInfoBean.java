package com.zalderia.health.event;

/**
 * EventBus event: the band to flash in recovery (DFU) mode.
 */
public class DfuInfoBean {
    public String dfuDeviceMac;
    public String dfuDeviceName;

    public DfuInfoBean(String dfuDeviceMac, String dfuDeviceName) {
        this.dfuDeviceMac = dfuDeviceMac;
        this.dfuDeviceName = dfuDeviceName;
    }

    @Override
    public String toString() {
        return "DfuInfoBean{dfuDeviceMac=" + dfuDeviceMac + ", dfuDeviceName=" + dfuDeviceName + "}";
    }
}
