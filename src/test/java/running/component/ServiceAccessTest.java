package running.component;

import static modeling.component.ServiceFixture.input;
import static modeling.component.ServiceFixture.schema;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import dataset.DataSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import running.exception.RunningServerException;
import running.server.RunningServlet;

/**
 * SA services: a class from a jar on SOC_PATH, and legacy servers (SYS_SERV): the SAP, SQS, SNS
 * and Solace stand-ins, and another server of this kind over HTTP (ServerAgentHttp to the running
 * servlet in Jetty on loopback). That servlet's SyncServer refuses without a
 * licence, so what the HTTP call can show is the round trip bringing back the failure it encodes.
 */
class ServiceAccessTest {

	private static Server jetty;
	private static int port;
	private static SvcManager server;

	@BeforeAll
	static void startServers() throws Exception {
		services();
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(RunningServlet.class, "/running");
		jetty.setHandler(context);
		jetty.start();
		port = connector.getLocalPort();

		// the jar class gets IN_DATA by reference first, then by copy
		String sa = subs("SA_IN", "SA_OUT", schema("SA_IN", "A", "SA_OUT", "R"));
		flow("RunByRef", "IN_DATA, A, OUT_DATA, R, SA_OUT, R", null, new Object[][] {
				{ "SBC_TYPE", "STRT" },
				{ "SBC_TYPE", "OCOM", "SBC_MTHD", "RunUpper", "SBC_RQST", "IN_DATA", "SBC_RSLT", "SA_OUT", "SBC_PROP", "CallbyReference=TRUE", "SBC_SUBS", sa },
				{ "SBC_TYPE", "OCOM", "SBC_MTHD", "RunUpper", "SBC_RQST", "IN_DATA", "SBC_RSLT", "OUT_DATA", "SBC_SUBS", sa },
				{ "SBC_TYPE", "ENDD" } }, null);
		server = start("SERVICE");
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	@Test
	void aJarClassServiceRuns() throws Exception {
		DataSet out = execute(server, "upper", input("IN", "A", "abc"), "IN", "OUT");
		assertEquals("ABC", out.getTable("OUT").getRow(0).getString("R"));
	}

	/** A table handed over by reference is back under its own name for the next step. */
	@Test
	void aTableGivenByReferenceComesBack() throws Exception {
		DataSet out = execute(server, "RunByRef", input("IN", "A", "abc"), "IN", "OUT");
		assertEquals("ABC", out.getTable("OUT").getRow(0).getString("R"));
	}

	/** The stand-ins answer each result table with the input table at its place. */
	@ParameterizedTest
	@ValueSource(strings = { "SAPN", "ASQS", "ASNS", "SOLA" })
	void aLegacyServiceCallsItsAdaptor(String type) throws Exception {
		DataSet out = execute(server, "EXT.echo" + type, input("IN", "A", type), "IN", "OUT");
		assertEquals(type, out.getTable("OUT").getRow(0).getString("A"));
	}

	@Test
	void aLegacyServiceCallsAnotherServerOverHttp() throws Exception {
		DataSet in = input("IN", "A", "x");
		in.merge(input("__BIZACTOR_INFO__", "__LEGACYSOURCE__", "Port=" + port).getTable(0));
		RunningServerException e = assertThrows(RunningServerException.class, () -> execute(server, "EXT.echoBIZA", in, "IN", "OUT"));
		assertEquals("SYSTEM", e.data.get("TYPE"));
		assertTrue(e.getMessage().contains("BizActor Server did not Finish Loading Services"), e.getMessage());
	}
}
