package running.component;

import static java.nio.charset.StandardCharsets.UTF_8;
import static modeling.component.ServiceFixture.input;
import static modeling.component.ServiceFixture.row;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import common.LogWriter;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

import running.common.DebugThread;
import running.common.RetMsgDecoder;
import running.server.TestSyncServer;

/**
 * Step-by-step debugging of RunMain (its step 4 runs RunInner) over the debug socket: a client
 * sends DebugThread's five messages (a 20-digit length, "T" back, the text), then answers each stop
 * of BRManager (a __DEBUG_DATASET__ message) with H, F or a command char and a debug DataSet
 * (DEBUG_COMMAND.GO_TYPE, BREAKPOINT_LIST), and receives "D" and the result at the end.
 */
class DebugTest {

	private static final String INPUT = "<NewDataSet><IN_DATA><A>abc</A></IN_DATA></NewDataSet>";

	private static int port;

	private Socket socket;
	private InputStream in;
	private Writer out;

	@BeforeAll
	static void startServer() throws Exception {
		services();
		port = debugServer();
	}

	@AfterEach
	void close() throws Exception {
		socket.close();
	}

	@Test
	void aClientStepsThroughAFlowAndTheFlowItCalls() throws Exception {
		open("steps", "RunMain", "IN_DATA", "OUT_DATA", INPUT);
		assertStop(mainFlow, "2");
		out.write("H");
		out.flush();
		assertEquals('H', in.read());
		go("I");
		assertStop(mainFlow, "3");
		// over step 4 (BISN) to the breakpoint in the flow it calls
		go("N", innerFlow, "2");
		assertStop(innerFlow, "2");
		go("N", mainFlow, "10");
		assertStop(mainFlow, "10");
		go("N");
		RetMsgDecoder result = result();
		assertTrue(result.getResult());
		assertEquals("abc|abc-inner|ABC|3|intl", DotNetXmlDataSetConverter.convertToDataSet(result.getDataSetXml()).getTable("OUT_DATA").getRow(0).getString("R"));
	}

	@Test
	void finishStopsTheRunWithADebugError() throws Exception {
		open("finish", "RunMain", "IN_DATA", "OUT_DATA", INPUT);
		assertStop(mainFlow, "2");
		out.write("F");
		out.flush();
		RetMsgDecoder result = result();
		assertFalse(result.getResult());
		assertEquals("Stopped to execute by user requestion", result.getExceptionMessage());
		assertEquals("DEBUG", result.getAdditionalDataValue("TYPE"));
	}

	/** Text beyond ASCII, in the input and in a breakpoint, arrives whole: lengths count its UTF-8 bytes. */
	@Test
	void textBeyondAsciiIsCountedInBytes() throws Exception {
		open("utf8", "RunMain", "IN_DATA", "OUT_DATA", INPUT.replace("abc", "äbc"));
		assertStop(mainFlow, "2");
		go("N", "Flüsse", "1");
		// the flow's switch refuses any value but abc, with the value in the message
		assertEquals("Value äbc is refused", result().getExceptionMessage());
	}

	/** No session without an id: the connection is closed unanswered and the refusal logged. */
	@Test
	void anEmptyDebugIdIsRefused() throws Exception {
		open("");
		assertEquals(-1, in.read());
		String log = "Log/RunningServer_" + new SimpleDateFormat(LogWriter.LOGFILE_DATE_FORMAT).format(new Date()) + ".log";
		assertTrue(Files.readString(TestRepository.home().resolve(log)).contains("debugID is empty"));
	}

	/** A client, served by a DebugThread as the listen loop starts one, sends its first messages. */
	private void open(String... messages) throws Exception {
		new DebugThread(TestSyncServer.getInstance()).start();
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(60000);
		in = socket.getInputStream();
		out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
		for (String message : messages) {
			out.write(String.format("%020d", message.getBytes(UTF_8).length));
			out.flush();
			assertEquals('T', in.read());
			out.write(message);
			out.flush();
		}
	}

	private String receive() throws Exception {
		int length = Integer.parseInt(read(20));
		out.write("T");
		out.flush();
		return read(length);
	}

	/** Lengths count UTF-8 bytes. */
	private String read(int length) throws Exception {
		byte[] text = in.readNBytes(length);
		if (text.length < length)
			throw new EOFException();
		return new String(text, UTF_8);
	}

	/** A stop at the step of that flow. */
	private void assertStop(String flow, String step) throws Exception {
		DataSet ds = DotNetXmlDataSetConverter.convertToDataSet(receive());
		assertEquals("__DEBUG_DATASET__", ds.getName());
		DataRow cmd = ds.getTable("SYS_BM_CMD").getRow(0);
		assertEquals(flow + ":" + step, cmd.getString("SBA_ID") + ":" + cmd.getString("SBC_NUM"));
	}

	/** Goes on: the command char, then the debug DataSet with GO_TYPE and the breakpoints flow, step, ... */
	private void go(String goType, String... breakpoints) throws Exception {
		DataSet ds = input("DEBUG_COMMAND", "GO_TYPE", goType);
		DataTable list = ds.addTable("BREAKPOINT_LIST");
		list.addColumn("SBA_ID");
		list.addColumn("SBC_NUM");
		for (int i = 0; i < breakpoints.length; i += 2)
			row(list, "SBA_ID", breakpoints[i], "SBC_NUM", breakpoints[i + 1]);
		String xml = DotNetXmlDataSetConverter.convertFromDataSet(ds);
		out.write(goType + String.format("%020d", xml.getBytes(UTF_8).length) + xml);
		out.flush();
	}

	/** The end: "D", "T" back, and the result message. */
	private RetMsgDecoder result() throws Exception {
		assertEquals("D", receive());
		out.write("T");
		out.flush();
		return new RetMsgDecoder(receive());
	}
}
