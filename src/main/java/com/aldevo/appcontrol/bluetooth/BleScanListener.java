/*
 * Callbacks for a BLE scan: its start, each device found, and its finish.
 */
package com.aldevo.appcontrol.bluetooth;

import com.aldevo.appcontrol.bean.BleDevice;

public interface BleScanListener {
    void onBleScan(BleDevice bleDevice);

    void onScanStart();

    void onScanFinish();
}
