/*
 * Short status codes: 0 is success, 1 a parameter error, 2 a server error.
 */
package com.aldevo.appcontrol.util;

public class StatusCode {

	public static final short SUCCESS = 0;
	public static final short PARAMETER_ERROR = 1;
	public static final short SERVER_ERROR = 2;
}
