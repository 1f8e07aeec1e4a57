/*
 * Adapts RetMsgEncoder for this server, fixing the status codes to SUCC and FAIL and choosing a
 * four-letter error prefix from the exception's type. For a RunningServerException, its data map
 * becomes the short data, so all of its entries reach the failure table. A STACK_TRACE key in that
 * map suppresses the generated trace.
 */
package running.common;

import dataset.DataSet;

import java.util.HashMap;

import running.exception.RunningServerBizException;
import running.exception.RunningServerDbgException;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;

public class RetMsgEncoderForRunning {
	public static String createSuccMessage(){
		return createSuccMessage(null);
	}
	
	public static String createSuccMessage(DataSet ds){
		return RetMsgEncoder.createSuccMessage("SUCC", ds);
	}
	
	public static String createFailMessage(Throwable exception){
		return createFailMessage(exception, null);
	}
	
	public static String createFailMessage(Throwable exception, HashMap<String, Object> longData){
		// The instanceof checks run in order and the first match wins; any other Throwable gets
		// UKWN.
		String prefix = "";
		if(exception instanceof RunningServerDbgException){
			prefix = "RSDE";
		}else if(exception instanceof RunningServerBizException){
			prefix = "RSBE";
		}else if(exception instanceof RunningServerLocException){
			prefix = "RSSE";
		}else if(exception instanceof RunningServerSysException){
			prefix = "RSLE";
		}else{
			prefix = "UKWN";
		}
		
		HashMap<String, Object> shortData = null;
		if(exception instanceof RunningServerException)
			shortData = ((RunningServerException)exception).data;
		
		return RetMsgEncoder.createFailMessage("FAIL", exception, prefix, shortData, longData);
	}
}
