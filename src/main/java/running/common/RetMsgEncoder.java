/*
 * Builds reply strings as a status code followed by a DataSet serialized by
 * DotNetXmlDataSetConverter. The success path serializes a DataSet the caller supplies. The
 * failure path first builds one MESSAGE table of KEY/VALUE rows from an exception and two optional
 * maps, then serializes that. formatStackTrace turns a Throwable's printed stack trace into a
 * string for those rows.
 */
package running.common;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

public class RetMsgEncoder {

	/**
	 * A null DataSet adds nothing, so createSuccMessage("SUCC", null) returns just "SUCC".
	 */
	public static String createSuccMessage(String cs, DataSet ds){
		StringBuilder sb = new StringBuilder();
		String strDS = ds == null ? "" : DotNetXmlDataSetConverter.convertFromDataSet(ds);
		
		sb.append(cs).append(strDS);
		
		return sb.toString();
	}
	
	/**
	 * The exception must be non-null, because its message is read unconditionally. Map values are
	 * cast to String, so a non-String value throws ClassCastException.
	 */
	public static String createFailMessage(String cs, Throwable exception, String errprefix, HashMap<String, Object> shortData, HashMap<String, Object> longData){
		StringBuilder sb = new StringBuilder();

		// Any STACK_TRACE key in shortData, whatever its value, suppresses the generated trace and
		// cause rows. The map's own STACK_TRACE row is then the only one.
		boolean showTrace = true;
		if(shortData != null && shortData.containsKey("STACK_TRACE"))
			showTrace = false;
		
		DataSet ds = new DataSet();
		DataTable dt = new DataTable("MESSAGE");
		dt.addColumn("KEY");
		dt.addColumn("VALUE");
		ds.addTable(dt);

		String msg = exception.getMessage();
		if(msg == null)
			msg = "";
		
		// The first row always holds errprefix as its key and the exception message as its value,
		// or an empty string if the message is null.
		DataRow dr = dt.addRow();
		dr.setString("KEY", errprefix);
		dr.setString("VALUE", msg);
		
		if(showTrace == true){
			dr = dt.addRow();
			dr.setString("KEY", "STACK_TRACE");
			
			String strStackTrace = formatStackTrace(exception);
			if(strStackTrace == null)
				strStackTrace = "";
			dr.setString("VALUE", strStackTrace);
			
			// Only the direct cause gets its own rows, although printStackTrace already includes
			// the Caused by chain in the main trace.
			Throwable cause = exception.getCause();
			if(cause != null){
				String causeMsg = cause.getMessage();
				String causeStrackTrace = formatStackTrace(cause);
				
				if(causeMsg == null)
					causeMsg = "";
				
				if(causeStrackTrace == null)
					causeStrackTrace = "";
				
				dr = dt.addRow();
				dr.setString("KEY", "CAUSE_EXCEPTION_MESSAGE");
				dr.setString("VALUE", causeMsg);

				dr = dt.addRow();
				dr.setString("KEY", "CAUSE_EXCEPTION_STACK_TRACE");
				dr.setString("VALUE", causeStrackTrace);
			}
		}
		
		int shortDataSize = shortData == null ? 0 : shortData.size();
		int longDataSize = longData == null ? 0 : longData.size();

		// HashMap iteration order is unspecified, so these rows come in no fixed order, though
		// every shortData row comes before any longData row.
		if((shortData != null && shortDataSize > 0)){
			java.util.Set<String> keys = shortData.keySet();
			Iterator<String> itor = keys.iterator();
			
			String key = null;
			String value = null;
			
			while(itor.hasNext()){
				key = itor.next();
				value = (String)shortData.get(key);
				
				dr = dt.addRow();
				dr.setString("KEY", key);
				dr.setString("VALUE", value);
			}
		}

		if((longData != null && longDataSize > 0)){
			java.util.Set<String> keys = longData.keySet();
			Iterator<String> itor = keys.iterator();
			
			String key = null;
			String value = null;
			
			while(itor.hasNext()){
				key = itor.next();
				value = (String)longData.get(key);
				
				dr = dt.addRow();
				dr.setString("KEY", key);
				dr.setString("VALUE", value);
			}
		}
		
		String strDS = DotNetXmlDataSetConverter.convertFromDataSet(ds);
		
		sb.append(cs).append(strDS);

		return sb.toString();
	}
	
	
	/**
	 * Closing the PrintStream flushes it before the bytes are read back. toString decodes them
	 * with the platform default charset, and the 1024-byte buffer grows as needed.
	 */
	private static String formatStackTrace(Throwable t){
		ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
		PrintStream ps = new PrintStream(bo);
		t.printStackTrace(ps);
		ps.close();
		return bo.toString();
	}
}
