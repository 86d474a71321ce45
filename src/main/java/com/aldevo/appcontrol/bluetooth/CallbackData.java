package com.aldevo.appcontrol.bluetooth;

/**
 * One result handed to the IBaseCallback listeners: its CallbackType, a status and an optional
 * result value.
 */
public class CallbackData {
	/**
	 * One of the CallbackType values.
	 */
	private int type;
	private int status;
	private Object result;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * A successful status says nothing about result, which may still be null.
	 */
	public boolean isSuccess() {
		return status == DataPacket.STATUS_OK;
	}

	@Override
	public String toString() {
		// Used for log lines.
		return "type:" + type + ",status:" + status + ",result:" + result;
	}
}
