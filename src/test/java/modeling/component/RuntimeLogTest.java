/*
 * Writes log lines through LogWriter as the running server does, then reads them back through
 * SysManager's log listing and analysis calls. All the files live in the Log folder of the test
 * repository home. Files are found by their daily names, built from LogWriter.LOGFILE_DATE_FORMAT
 * and the current date. Warning analysis splits a line into service, warning type, user and date.
 * Event analysis turns a log into typed events and attaches stack-trace lines to the event above
 * them. The last test checks that a modeling-server log is refused by AnalyzeLog, and that a path
 * leading out of the Log folder returns no events.
 */
package modeling.component;

import static modeling.component.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import common.LogWriter;

import dataset.DataRow;
import dataset.DataTable;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import repository.TestRepository;

/**
 * Runtime log reading and analysis from the home's Log folder (rlog_sel, analyze_rlog,
 * eventlist_sel, analyze_eventlog, analyze_eventlogfordesigner), on lines the running side writes
 * through LogWriter, called as ModelServer.executeService calls them ("admin", appName "0").
 */
@ExtendWith(ServiceFixture.class)
class RuntimeLogTest {

	private final SysManager sys = new SysManager("0");
	/**
	 * RLog_Sel gets this folder with a trailing slash. The other paths are built from it.
	 */
	private final String log = TestRepository.home().resolve("Log").toString();
	/**
	 * Computed once per test instance, so it matches the file name only if the date has not
	 * changed since the instance was built.
	 */
	private final String today = new SimpleDateFormat(LogWriter.LOGFILE_DATE_FORMAT).format(new Date());

	/**
	 * Returns the first row whose column holds the value. The test fails, with the value as
	 * message, when containValueRowIdx returns a negative index.
	 */
	private static DataRow rowOf(DataTable t, String column, String value) {
		int idx = t.containValueRowIdx(column, value);
		assertTrue(idx >= 0, value);
		return t.getRow(idx);
	}

	@Test
	void warningLogsAreListedAndTheirServicesFound() throws Exception {
		// as the running DAManager warns when a service combines too many UNION ALL statements
		LogWriter.WriteWarningLog("DAManager", "Combining UNION ALL statement is exceed! (" + DA_ID2 + ")", LogWriter.MSG_TYPE.WARNING);

		// Lists the folder's warning files by FILENAME. The row's FILEFULLPATH is the path
		// AnalyzeLog needs.
		DataTable files = sys.RLog_Sel(input("SYS_RLOG_PATH", "DIRECTORY", log + "/")).getTable("SYS_RLOG_FILE");
		String file = rowOf(files, "FILENAME", "RunningServerWarning_" + today + ".log").getString("FILEFULLPATH");

		// From the message, the parenthesised DA_ID2 becomes SERVICE_NAME and the leading
		// "Combining UNION ALL" becomes WARNING_TYPE. SU_ID must read "admin".
		DataRow warning = rowOf(sys.AnalyzeLog(input("SYS_RLOG_PATH", "fileLoc", file)).getTable("SYS_RLOG_INFO"), "SERVICE_NAME", DA_ID2);
		assertEquals("Combining UNION ALL", warning.getString("WARNING_TYPE"));
		assertEquals("admin", warning.getString("SU_ID"));
		// DATE uses yyyy-MM-dd, unlike the file name, so only its date prefix is compared.
		assertTrue(warning.getString("DATE").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())), warning.getString("DATE"));
	}

	@Test
	void eventLogsAreListedAndSplitIntoEvents() throws Exception {
		// nanoTime makes the message unique, since the daily file can hold lines from earlier
		// runs.
		String started = "started " + System.nanoTime();
		LogWriter.WriteRLog("SyncServer", started, LogWriter.MSG_TYPE.INFORMATION);
		// An error with an exception, so a stack trace follows the message in the file.
		LogWriter.WriteRLog("BRManager", "service failed", LogWriter.MSG_TYPE.ERROR, new IllegalStateException("boom"));

		// With null input, EVENT_LIST pairs a display name with the LOG path that the analysis
		// calls take back.
		DataTable logs = sys.RLog_SelNew(null).getTable("EVENT_LIST");
		String file = rowOf(logs, "LOGDISPLAYNAME", "RunningServer_" + today + ".log").getString("LOG");
		// EVENT_TYPE_LIST has four rows.
		assertEquals(4, sys.RLog_SelNew(null).getTable("EVENT_TYPE_LIST").getRowCount());

		// Analyzed for user admin. The started message must come back as an INFORMATION event from
		// SyncServer.
		DataTable events = sys.AnalyzeLogNew("admin", input("EVENT_LIST", "LOG", file)).getTable("EVENTLOG_INFO");
		DataRow info = rowOf(events, "MESSAGE", started);
		assertEquals("INFORMATION", info.getString("TYPE"));
		assertEquals("SyncServer", info.getString("SOURCE"));
		// the stack trace lines belong to the event above them
		DataRow error = events.getRow(events.getRowCount() - 1);
		assertEquals("ERROR", error.getString("TYPE"));
		assertTrue(error.getString("MESSAGE").startsWith("service failed"));
		assertTrue(error.getString("MESSAGE").contains("IllegalStateException: boom"));

		// events before the given time are left out
		assertTrue(sys.AnalyzeLogNew("admin", input("EVENT_LIST", "LOG", file, "TIME_FROM", "9999-01-01 00:00:00.000")).getTable("EVENTLOG_INFO").isEmpty());
		// the designer reads the last hour of a server's log
		assertTrue(sys.AnalyzeLogForDesigner("admin", input("EVENT_LIST", "LOG", "RUNNING")).getTable("EVENTLOG_INFO").containValue("MESSAGE", started));
	}

	@Test
	void onlyWarningLogsAndFilesOfTheLogFolderAreRead() throws Exception {
		// Writes the modeling-server log so that the file exists. AnalyzeLog still refuses it with
		// FileNotFoundException, because it is not a warning log.
		LogWriter.WriteMLog("ModelServer", "modeling", LogWriter.MSG_TYPE.INFORMATION);
		assertThrows(FileNotFoundException.class, () -> sys.AnalyzeLog(input("SYS_RLOG_PATH", "fileLoc", log + "/ModelingServer_" + today + ".log")));
		// The path climbs out of the Log folder with "..", and the call returns no events instead
		// of reading that file.
		assertTrue(sys.AnalyzeLogNew("admin", input("EVENT_LIST", "LOG", log + "/../Server/BizActor.config")).getTable("EVENTLOG_INFO").isEmpty());
	}
}
