/*
 * Listener registered with BleHelper for callback data and connection state changes.
 */
package com.aldevo.appcontrol.bluetooth;

public interface IBaseCallback {
	void onDataCallback(CallbackData data);
	void onBleStateChanged(CONNECTION_STATE state);
}
