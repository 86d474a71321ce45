/*
 * Runs UploadUserInfoTask against a CarServer on a loopback port the system picks; the
 * carserver.host property points the app at its /carserver context. A user with name and phone is
 * accepted and kept. A missing phone, a null user, no listener, or a 200 answer that is not JSON
 * each give false. Tests that stop the server start a new one on the same port in finally, so the
 * property stays valid for later tests.
 */
package com.aldevo.appcontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldevo.appcontrol.bean.User;
import com.aldevo.carserver.CarServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Uploads to the stand-in car server on loopback; the carserver.host property points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadUserInfoTaskTest {
	private static CarServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CarServer(0);
		server.start();
		// Port 0 lets the system pick a free port. The property is set after start so getPort
		// gives the bound port.
		System.setProperty("carserver.host", "http://127.0.0.1:" + server.getPort() + "/carserver");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static User user(String json) {
		// users come as JSON, as PhoneUtil.getUser reads them
		return new Gson().fromJson(json, User.class);
	}

	@Test
	public void userWithNameAndPhoneUploads() throws Exception {
		User user = user("{\"username\":\"Li Lei\",\"phone\":\"13800000000\",\"carnum\":\"AB123\"}");
		// execute() runs the task off the caller, and get() blocks for its Boolean result.
		assertTrue(new UploadUserInfoTask(RuntimeEnvironment.getApplication(), user).execute().get());
		// getUsers returns a copy in arrival order, so the last entry is the user just sent.
		Map<String, String> kept = server.getUsers().get(server.getUsers().size() - 1);
		assertEquals("Li Lei", kept.get("username"));
		assertEquals("13800000000", kept.get("phone"));
		assertEquals("AB123", kept.get("carnum"));
	}

	@Test
	public void serverRefusalOrNoUserIsFalse() {
		int before = server.getUsers().size();
		assertFalse(UploadUserInfoTask.uploadUserSync(user("{\"username\":\"Li Lei\"}")));
		assertFalse(UploadUserInfoTask.uploadUserSync(null));
		// An unchanged count shows the refused uploads stored nothing.
		assertEquals(before, server.getUsers().size());
	}

	@Test
	public void noServerListeningIsFalse() throws Exception {
		int port = server.getPort();
		// With nothing bound to the port, the connection is refused.
		server.stop();
		try {
			assertFalse(UploadUserInfoTask.uploadUserSync(user("{\"username\":\"Li Lei\",\"phone\":\"13800000000\"}")));
		} finally {
			server = new CarServer(port);
			server.start();
		}
	}

	@Test
	public void answerThatIsNotJsonIsFalse() throws Exception {
		int port = server.getPort();
		server.stop();
		// Binding a plain HTTP server to the same port makes the URL from the property reach it;
		// it answers 200 with HTML.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>Bad Gateway</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			assertFalse(UploadUserInfoTask.uploadUserSync(user("{\"username\":\"Li Lei\",\"phone\":\"13800000000\"}")));
		} finally {
			page.stop(0);
			server = new CarServer(port);
			server.start();
		}
	}
}
