/*
 * Serializable base for beans; TAG holds the runtime subclass's simple name, such as BleDevice.
 */
package com.aldevo.appcontrol.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	protected String TAG = this.getClass().getSimpleName();
}
