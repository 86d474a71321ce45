package com.aldevo.appcontrol.bluetooth;

/**
 * Link states passed to IBaseCallback.onBleStateChanged.
 */
public enum CONNECTION_STATE {
	CONNECTING, // 蓝牙正在连接
	CONNECTED, // GATT服务器已启动并可用于操作
	DISCONNECT, // 蓝牙断开
}
