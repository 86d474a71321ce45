/*
 * Serializable holder for a BLE device's address, name and model; toString leaves out modelName.
 */
package com.aldevo.appcontrol.bean;

public class BleDevice extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String address;
	public String deviceName;
	public String modelName;

	@Override
	public String toString() {
		return "deviceName:" + deviceName + ",addr:" + address;
	}

}
