/*
 * Runs a local HTTP server and points the API URL at it to check what RequestBuilder sends: before
 * login the body has no token, and after updateUserData a check_token call posts the caller's map
 * plus eid, token, app version, device id and a current timestamp.
 */
package com.valnetec.yunpian.app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valnetec.yunpian.app.YunPianApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

	@Test
	public void bodyCarriesDeviceVersionTimeAndAccountToTheSetUrl() throws Exception {
		final Map<String, Object> received = new HashMap<String, Object>();
		// Port 0 lets the system choose a free port; the URL below uses the one it got.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				received.put("query", exchange.getRequestURI().getQuery());
				// Gson reads a JSON object into a Map with numbers as Double, hence 2.0 below.
				received.putAll(new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), Map.class));
				byte[] reply = "{\"result_code\":0}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		// Set before any request is built here, so the call goes to this server.
		System.setProperty("yunpian.api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
		try {
			assertFalse(RequestBuilder.getInstance().buildBody(null).containsKey("token"));
			YunPianApplication.getApplication().getAccount().updateUserData("13800000000", 42, "eid42", 0L, "tok", 3600);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", 2);
			// execute() returns only after the reply, so the handler has filled received before
			// the assertions.
			RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class)
					.check_token(RequestBuilder.getInstance().buildBody(map)).execute();
		} finally {
			// Cleared and stopped even when the call fails, so later tests do not post to a closed
			// port.
			System.clearProperty("yunpian.api_url");
			server.stop(0);
		}
		assertEquals("c=main&m=check_login_status", received.get("query"));
		assertEquals(2.0, received.get("page"));
		assertEquals("eid42", received.get("eid"));
		assertEquals("tok", received.get("token"));
		assertEquals(YunPianApplication.getApplication().getVersionMame(), received.get("app_version"));
		assertTrue(received.get("device_id").toString().length() > 0);
		assertTrue(Math.abs(Long.parseLong((String) received.get("timestamp")) - System.currentTimeMillis()) < 60000);
	}
}
