/*
 * Checks two ways of running services: a test run on its own TEST server, and ordinary calls on a
 * shared SERVICE server whose input and output pass through the XML and JSON converters. The test
 * run is checked for its output row and for the debug and query trace tables returned with it.
 * services() runs first, then the SERVICE server is started once for all tests.
 */
package running.component;

import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.converter.JsonDataSetConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Test runs on the TEST server (TestSyncServer.ExecuteServiceForTest: the service is found in the
 * repository, exposed or not, and its debug prints and queries come back), and the XML, XMLS and
 * JSON forms of a call on the SERVICE server, converted as SyncServer's ExecuteServiceXML, XMLS and
 * JSON convert them.
 */
class TestRunTest {

	/**
	 * Started once in startServers and shared by the conversion test; the test-run test starts its
	 * own TEST server instead.
	 */
	private static SvcManager server;

	@BeforeAll
	static void startServers() throws Exception {
		services();
		server = start("SERVICE");
	}

	@Test
	void aTestRunRunsAnUnexposedServiceAndReturnsItsTraces() throws Exception {
		// The last two arguments name the request and result tables; RunHidden is expected to echo
		// column A's value into R.
		DataSet out = test(start("TEST"), "RunHidden", input("IN_DATA", "A", "h"), "IN_DATA", "OUT_DATA");
		assertEquals("h", out.getTable("OUT_DATA").getRow(0).getString("R"));
		assertTrue(out.getTable("BIZACTOR_EXEC_DEBUG").containValue("MESSAGE", "hidden ran"));
		DataTable queries = out.getTable("BIZACTOR_EXEC_QRY");
		// Exactly one query trace row is expected, tagged with its DA name and with a COUNT of 1.
		assertEquals(1, queries.getRowCount());
		assertTrue(queries.getRow(0).getString("QUERY").contains("[DA:RunEcho]"), queries.getRow(0).getString("QUERY"));
		assertEquals(1, queries.getRow(0).getInt("COUNT"));
	}

	@Test
	void xmlAndJsonCallsAreConvertedBothWays() throws Exception {
		DataSet in = DotNetXmlDataSetConverter.convertToDataSet("<NewDataSet><IN_DATA><A>x</A></IN_DATA></NewDataSet>");
		String xml = DotNetXmlDataSetConverter.convertFromDataSet(execute(server, "RunInner", in, "IN_DATA", "OUT_DATA"), false);
		// strip and the CRLF replacement keep the comparison independent of trailing whitespace
		// and line-ending style.
		assertEquals("<NewDataSet>\n  <OUT_DATA>\n    <R>x-inner</R>\n  </OUT_DATA>\n</NewDataSet>", xml.strip().replace("\r\n", "\n"));

		in = DotNetXmlDataSetConverter.convertToDataSet("<NewDataSet><IN_DATA><A>y</A></IN_DATA></NewDataSet>");
		// Passing true adds the schema, shown by the xs:element for R, and that form must still
		// convert back to a DataSet.
		String xmls = DotNetXmlDataSetConverter.convertFromDataSet(execute(server, "RunInner", in, "IN_DATA", "OUT_DATA"), true);
		assertTrue(xmls.contains("<xs:element name=\"R\""), xmls);
		assertEquals("y-inner", DotNetXmlDataSetConverter.convertToDataSet(xmls).getTable("OUT_DATA").getRow(0).getString("R"));

		in = JsonDataSetConverter.convertToDataSet("{\"tables\":[{\"name\":\"IN_DATA\",\"rows\":[{\"A\":\"z\"}]}]}");
		String json = JsonDataSetConverter.convertFromDataSet(execute(server, "RunInner", in, "IN_DATA", "OUT_DATA"));
		// Only the rows fragment is matched, so other JSON fields and their order do not matter.
		assertTrue(json.contains("\"rows\":[{\"R\":\"z-inner\"}]"), json);
	}
}
