/*
 * Server URLs built from the carserver.host system property, with a built-in host used when the
 * property is unset; both URLs are fixed once when the class loads.
 */
package com.aldevo.appcontrol.util;

public class WebConfig {
	
	public static final String SERVER_HOST = System.getProperty("carserver.host", "http://203.0.113.10/carserver");
	public static final String URL_USER = SERVER_HOST + "/user";
	public static final String URL_UPGRADE = SERVER_HOST + "/update";
}
