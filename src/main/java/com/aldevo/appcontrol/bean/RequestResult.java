package com.aldevo.appcontrol.bean;

import com.aldevo.appcontrol.util.StatusCode;

/**
 * The car server's answer: a StatusCode and the data it returns.
 */
public class RequestResult<T> {
	private short code;
	private T data;

	/**
	 * Only StatusCode.SUCCESS counts; code is 0 while unset.
	 */
	public boolean isSuccess() {
		return code == StatusCode.SUCCESS;
	}
}
