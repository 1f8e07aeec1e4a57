/*
 * Decodes a result message whose first four chars are a SUCC or FAIL header, compared ignoring
 * case. After SUCC the rest is kept as DataSet XML. After FAIL the rest is parsed as a DataSet:
 * row 0 of its MESSAGE table gives the exception type code and text, and later rows give extra
 * key/value pairs. The constructor does all the parsing, so the getters read fixed state, and
 * checkReturnValue turns a failure back into a thrown exception chosen by the type code.
 */
package running.common;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import running.exception.RunningServerBizException;
import running.exception.RunningServerDbgException;
import running.exception.RunningServerException;
import running.exception.RunningServerLocException;
import running.exception.RunningServerSysException;

public class RetMsgDecoder {
	public static final String HEADER_SUCC = "SUCC";
	public static final String HEADER_FAIL = "FAIL";
	
	/**
	 * Type codes read from the KEY of the first MESSAGE row; checkReturnValue compares them
	 * ignoring case.
	 */
	public static final String EXCEPTION_TYPE_RUNNING_SERVER_DBG_EXCEPTION = "RSDE";
	public static final String EXCEPTION_TYPE_RUNNING_SERVER_BIZ_EXCEPTION = "RSBE";
	public static final String EXCEPTION_TYPE_RUNNING_SERVER_SYS_EXCEPTION = "RSLE";
	public static final String EXCEPTION_TYPE_RUNNING_SERVER_LOC_EXCEPTION = "RSSE";	
	public static final String EXCEPTION_TYPE_RUNNING_SERVER_UNKNOWN_EXCEPTION = "UKWN";	
	
	private boolean result = false;
	private String dataSetXml = "";
	private boolean isDataSetXmlExist = false;
	private boolean hasAdditionalData = false;
	private String exceptionType = "";
	private String exceptionMessage = "";
	/**
	 * Extra key/value pairs from a failure message; a repeated key keeps its last value.
	 */
	private HashMap<String, String> additionalData = new HashMap<String, String>();  
	private String message;
	
	public boolean getIsAdditionalDataExist() {
		return hasAdditionalData;
	}
	
	public boolean getResult() {
		return this.result;
	}
	
	public String getDataSetXml() {
		return this.dataSetXml;
	}
	
	public boolean getIsDataSetXmlExist() {
		return isDataSetXmlExist;
	}
	
	public String getExceptionType() {
		return this.exceptionType;
	}
	
	public String getExceptionMessage() {
		return this.exceptionMessage;
	}

	public void putAdditionalDataValue(String key, String value) {
		this.additionalData.put(key, value);
	}
	
	public String getAdditionalDataValue(String key) {
		return this.additionalData.get(key);
	}
	
	/**
	 * The key set is a view backed by the map, so removing from it removes entries here.
	 */
	public Set<String> getAdditionalDataKeySet() {
		return this.additionalData.keySet();
	}

	/**
	 * A message that is null, shorter than four chars, or headed by anything but SUCC or FAIL
	 * throws a plain Exception; e.g. "succ" is accepted.
	 */
	public RetMsgDecoder(String message) throws Exception {
		if(message != null) {
			if(message.length() >= 4) {
				this.message = message;
		
				int dataIndex = 0;
		
				String header = this.message.substring(dataIndex, dataIndex+4);
		
				if(header.equalsIgnoreCase(HEADER_SUCC)) {
					parseSuccess();
				} else if(header.equalsIgnoreCase(HEADER_FAIL)) {
					parseFailure();
				} else {
					throw new Exception("Fail to parse message. The message doesn't start with a defined header.");
				}
			} else {
				throw new Exception("Invalid return message");
			}
		} else {
			throw new Exception("Invalid return message");
		}
	}
		
	private void parseSuccess() {
		int dataIndex = 4;
		
		try{			
			// A bare "SUCC" carries no XML; e.g. "SUCC<xml/>" keeps "<xml/>" and sets the flag.
			if(this.message.length() == 4) {
				this.dataSetXml = "";
				this.isDataSetXmlExist = false;
			} else {
				this.dataSetXml = this.message.substring(dataIndex);
				this.isDataSetXmlExist = true;
			}
			
			this.result = true;
		} catch(Exception ex){
			// Resets all decoded state before rethrowing, so no partial result is left.
			this.result = false;
			this.dataSetXml = null;
			this.isDataSetXmlExist = false;
			this.hasAdditionalData = false;
			this.additionalData.clear();
			
			throw ex;
		}
	}
	
	private void parseFailure() {
		int dataIndex = 4;
					
		try{	
			this.dataSetXml = this.message.substring(dataIndex);
			
			DataSet ds = DotNetXmlDataSetConverter.convertToDataSet(this.dataSetXml);
			
			// Without a MESSAGE table exceptionType stays empty, and checkReturnValue then throws
			// "Unknown Exception".
			if(ds.isExistTable("MESSAGE")) {
				this.exceptionType = ds.getTable("MESSAGE").getRow(0).getString("KEY");
				this.exceptionMessage = ds.getTable("MESSAGE").getRow(0).getString("VALUE");
				
				// Only rows after the first become additional data; e.g. three rows give one
				// type/message pair and two extra entries, and hasAdditionalData is set.
				if(ds.getTable("MESSAGE").getRowCount() > 1) {
					for(int i=1;i<ds.getTable("MESSAGE").getRowCount();i++) {
						this.additionalData.put(ds.getTable("MESSAGE").getRow(i).getString("KEY"), ds.getTable("MESSAGE").getRow(i).getString("VALUE"));
					}
					
					this.hasAdditionalData = true;
				} else {
					this.hasAdditionalData = false;
				}
			}
			
			this.result = false;			
		} catch(Exception ex){
			// Clears everything decoded so far and rethrows the conversion or lookup error to the
			// constructor.
			this.result = false;
			this.dataSetXml = null;
			this.exceptionType = "";
			this.exceptionMessage = "";
			this.hasAdditionalData = false;
			this.additionalData.clear();
			
			throw ex;
		}
	}

	
	/**
	 * Reads a two-hex-digit count, then for each entry a two-hex-digit key length, a
	 * four-hex-digit value length, the key and the value. E.g. "01030002abcxy" read from index 0
	 * yields key "abc" with value "xy". Each value's length is skipped at the start of the next
	 * entry.
	 */
	private void parseAdditionalData(int index) 
	{		
		int userDataCnt = 0;
		int length = 0;
		int metaDataLength = 2;
		
		
		userDataCnt = Integer.parseInt(this.message.substring(index, index+metaDataLength),16);		
		
		if(userDataCnt > 0){
			
			int userDataKeyLength = 0;
			int userDataValueLength = 0;
			
			String key = "";
			String val = "";
			
			for(int i=0;i<userDataCnt;i++){
				
				if (i == 0){
									
					index = index + metaDataLength;
				}else{
					
					index = index + length;				
				}
				
				userDataKeyLength   = Integer.parseInt(this.message.substring(index, index+metaDataLength),16);
				index               = index + metaDataLength;				
				userDataValueLength = Integer.parseInt(this.message.substring(index, index+metaDataLength*2),16);				
				index               = index + metaDataLength*2;				
				key                 = this.message.substring(index, index+userDataKeyLength);				
				index               = index + userDataKeyLength;
				val                 = this.message.substring(index, index+userDataValueLength);
				length = userDataValueLength;
				additionalData.put(key, val);
				
			}
			this.hasAdditionalData = true;
		}else{
			this.hasAdditionalData = false;
		}
	};
	
	/**
	 * Copies each additional pair into the exception's data map so callers can read it from the
	 * thrown exception.
	 */
	private void copyAdditionalData(RunningServerException re) {
		Iterator<String> keys = this.additionalData.keySet().iterator();
		
		while(keys.hasNext()) {
			String key = keys.next();
			String value = this.additionalData.get(key);
			
			re.data.put(key, value);
		}
	}
	
	/**
	 * Returns quietly on success; otherwise it matches the type code ignoring case. The DBG code
	 * gets only the message, while BIZ, SYS and LOC also carry the additional data. UKWN becomes a
	 * plain Exception with the message, and any other code, including an empty one, throws
	 * "Unknown Exception".
	 */
	public void checkReturnValue() throws Exception {		
		if(result) return;
		
		if(exceptionType.equalsIgnoreCase(EXCEPTION_TYPE_RUNNING_SERVER_DBG_EXCEPTION)) {
			throw new RunningServerDbgException(exceptionMessage);
		} else if(exceptionType.equalsIgnoreCase(EXCEPTION_TYPE_RUNNING_SERVER_BIZ_EXCEPTION)) {
			RunningServerBizException ex = new RunningServerBizException(exceptionMessage);

			copyAdditionalData(ex);
			
			throw ex;
		} else if(exceptionType.equalsIgnoreCase(EXCEPTION_TYPE_RUNNING_SERVER_SYS_EXCEPTION)) {
			RunningServerSysException ex = new RunningServerSysException(exceptionMessage);
			
			copyAdditionalData(ex);
			
			throw ex;
		} else if(exceptionType.equalsIgnoreCase(EXCEPTION_TYPE_RUNNING_SERVER_LOC_EXCEPTION)) {
			RunningServerLocException ex = new RunningServerLocException(exceptionMessage);
			
			copyAdditionalData(ex);
			
			throw ex;
		} else if(exceptionType.equalsIgnoreCase(EXCEPTION_TYPE_RUNNING_SERVER_UNKNOWN_EXCEPTION)) {
			Exception ex = new Exception(exceptionMessage);
			
			throw ex;
		} else {
			throw new Exception("Unknown Exception");
		}
	}
}
