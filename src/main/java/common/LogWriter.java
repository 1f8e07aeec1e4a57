/*
 * Appends timestamped log lines to one file per server kind per day, under the home folder from
 * the BIZACTOR_HOME system property. Each public Write method only picks a SERVER_TYPE, whose
 * prefix names the file, and forwards to writeLog. writeLog formats the line and any stack trace,
 * then appendToFile opens, appends to and closes the file under a class-wide lock.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogWriter {
	private static String bizActorHome = null;

	public static final String LOGFILE_DATE_FORMAT = "yyyyMMdd";
	public static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public enum MSG_TYPE {INFORMATION, ERROR, WARNING};
	/**
	 * Each prefix is joined with the day as yyyyMMdd plus .log to form the file name, e.g. RUNNING
	 * writes to RunningServer_ followed by the eight-digit day.
	 */
	public enum SERVER_TYPE {
		MODELING("ModelingServer_"),
		RUNNING("RunningServer_"),
		MODELINGPERF("ModelingServerPerf_"),
		RUNNINGPERF("RunningServerPerf_"),
		WARNING("RunningServerWarning_"),
		CONTROLLING("ControllingServer_");
		
		private final String prefix;
		
		public String getPrefix() {
			return prefix;
		}		
		
		SERVER_TYPE(String prefix) {
			this.prefix = prefix;
		}
	}	
	
	static {
		// Runs once at class load, and the property must already be set, since trim on a missing
		// one throws and the class fails to initialize. Backslashes become slashes and one
		// trailing slash is dropped, e.g. "C:\app\" becomes "C:/app".
		bizActorHome = System.getProperty("BIZACTOR_HOME").trim();
		bizActorHome = bizActorHome.replace('\\', '/');
		if ( bizActorHome.endsWith("/") )
			bizActorHome = bizActorHome.substring(0, bizActorHome.length() - 1);
	}
	
	public static void WriteMLog(String logSenderID, String msg, MSG_TYPE msgType) {
		writeLog(SERVER_TYPE.MODELING, logSenderID, msg, msgType, null);
	}
	
	public static void WriteMLog(String logSenderID, String msg, MSG_TYPE msgType, Throwable th) {
		writeLog(SERVER_TYPE.MODELING, logSenderID, msg, msgType, th);
	}
	
	public static void WriteRLog(String logSenderID, String msg, MSG_TYPE msgType) {
		writeLog(SERVER_TYPE.RUNNING, logSenderID, msg, msgType, null);
	}
	
	public static void WriteRLog(String logSenderID, String msg, MSG_TYPE msgType, Throwable th) {
		writeLog(SERVER_TYPE.RUNNING, logSenderID, msg, msgType, th);
	}	
	
	public static void WriteMPLog(String logSenderID, String msg, MSG_TYPE msgType) {
		writeLog(SERVER_TYPE.MODELINGPERF, logSenderID, msg, msgType, null);
	}
	
	public static void WriteMPLog(String logSenderID, String msg, MSG_TYPE msgType, Throwable th) {
		writeLog(SERVER_TYPE.MODELINGPERF, logSenderID, msg, msgType, th);
	}
	
	public static void WriteRPLog(String logSenderID, String msg, MSG_TYPE msgType) {
		writeLog(SERVER_TYPE.RUNNINGPERF, logSenderID, msg, msgType, null);
	}
	
	public static void WriteRPLog(String logSenderID, String msg, MSG_TYPE msgType, Throwable th) {
		writeLog(SERVER_TYPE.RUNNINGPERF, logSenderID, msg, msgType, th);
	}
	
	public static void WriteWarningLog(String logSenderID, String msg, MSG_TYPE msgType) {
		writeLog(SERVER_TYPE.WARNING, logSenderID, msg, msgType, null);
	}
	
	public static void WriteCLog(String logSenderID, String msg, MSG_TYPE msgType) {
		writeLog(SERVER_TYPE.CONTROLLING, logSenderID, msg, msgType, null);
	}
	
	public static void WriteCLog(String logSenderID, String msg, MSG_TYPE msgType, Throwable th) {
		writeLog(SERVER_TYPE.CONTROLLING, logSenderID, msg, msgType, th);
	}
	
	private static void writeLog(SERVER_TYPE serverType, String logSenderID, String msg, MSG_TYPE msgType, Throwable th){
		// A home that is blank after trimming discards every message silently.
		if (bizActorHome == null || bizActorHome.trim().length() == 0)
			return;

		String prefixName = serverType.getPrefix();

		// One Calendar reading feeds both formats, so each line goes to the file of the same day
		// as its own timestamp, even around midnight.
		Calendar cal = Calendar.getInstance();

		String logfileDateStr = new SimpleDateFormat(LOGFILE_DATE_FORMAT).format(cal.getTime());
		String logDateStr = new SimpleDateFormat(LOG_DATE_FORMAT).format(cal.getTime());

		String fname = bizActorHome + "/Log/" + prefixName + logfileDateStr + ".log";

		StringBuilder sb = new StringBuilder(128);
		// The layout is type:timestamp:sender:message, e.g. "ERROR:yyyy-MM-dd
		// HH:mm:ss.SSS:sender:text", ended by ConfigurationManager's newline and followed by any
		// stack trace.
		sb.append(msgType).append(":")
				.append(logDateStr).append(":")
				.append(logSenderID).append(":")
				.append(msg).append(ConfigurationManager.newline);

		if (th != null){
			ByteArrayOutputStream ba = new ByteArrayOutputStream(1024);
			PrintStream ps = new PrintStream(ba);
			th.printStackTrace(ps);
			ps.close();

			sb.append(ba.toString());
		}

		appendToFile(fname, sb.toString());
	}
	
	/**
	 * Synchronized on the class, so concurrent writers in this JVM never interleave within a file;
	 * the file is reopened in append mode on each call, and an IOException is only printed, never
	 * passed to the caller.
	 */
	private static synchronized void appendToFile(String fname, String script){
		File fObject = new File(fname);

		try (FileWriter writer = new FileWriter(fObject, true)) {

			writer.write(script);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
