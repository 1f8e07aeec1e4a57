/*
 * Starts the web app from src/main/webapp in an embedded Jetty server bound to loopback, after
 * pointing the program at the test home, then posts form bodies to each servlet path and checks
 * the text replies. The server is started once before all tests and stopped once after them, and
 * the base URL it sets is shared by every test. Each request goes through post, which uses
 * HTTP/1.1 and fails the test on any status but 200.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

/**
 * The web app (src/main/webapp) in Jetty on loopback, with the test home and no licence: each
 * servlet answers, connection tests succeed and gated calls fail.
 */
class WebAppTest {
	/**
	 * The input DataSet XML is form-encoded once here, so it can be joined straight into a form
	 * body after "data=".
	 */
	private static final String DATA = URLEncoder.encode("<NewDataSet><IN_DATA><A>1</A></IN_DATA></NewDataSet>", StandardCharsets.UTF_8);

	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		// Must run before server.start, so the servlets already find the test home when the web
		// app initialises them.
		TestRepository.home();
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so the connector takes a free one chosen by the system; that is why base
		// is built only after start, from getLocalPort.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// The servlet classes come from the test classpath, so the web app shares this JVM's
		// classes and home.
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static String post(String path, String form) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
				.send(request, HttpResponse.BodyHandlers.ofString());
		// The reply body is the assertion message, so a non-200 status shows what the servlet
		// answered.
		assertEquals(200, response.statusCode(), response.body());
		return response.body();
	}

	@Test
	void modeling() throws Exception {
		assertEquals("SUCC", post("/modeling", "method=connectionTest"));
		String reply = post("/modeling", "method=logIn&session=x&password=y");
		// connectionTest answers without a licence, while logIn is gated and must fail with the
		// licence text.
		assertTrue(reply.startsWith("FAIL") && reply.contains("No licence can be checked"), reply);
	}

	@Test
	void controlling() throws Exception {
		assertEquals("SUCC", post("/controlling", "method=connectionTest"));
		String reply = post("/controlling", "method=requestLocalService&service=err_selall");
		assertTrue(reply.startsWith("FAIL") && reply.contains("No licence can be checked"), reply);
	}

	@Test
	void running() throws Exception {
		String reply = post("/running", "service=SVC1&data=" + DATA + "&inTables=IN_DATA&outTables=OUT_DATA");
		// The running servlet must fail on the service call, and the reply must name services that
		// have not finished loading.
		assertTrue(reply.startsWith("FAIL") && reply.contains("did not Finish Loading Services"), reply);
	}

	@Test
	void testRunning() throws Exception {
		// For the test running servlet only the FAIL prefix is checked, not the message text.
		assertTrue(post("/test/running", "service=SVC1&data=" + DATA + "&inTables=IN_DATA&outTables=OUT_DATA").startsWith("FAIL"));
	}
}
