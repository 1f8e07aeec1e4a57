/*
 * Serves one debug client connection per thread, using a length-prefixed text protocol in which
 * each step is acknowledged. run accepts a socket from DebugServer and reads the debug ID through
 * receiveMessage. It then registers the connection under that ID and reads the activity ID, the
 * local server IP and port, and a DataSet XML. Next it runs the activity through the
 * TestSyncServer and, after a "D" marker is acknowledged, sends back the encoded success or
 * failure with sendMessage. Both directions follow one rule: a 20-digit decimal UTF-8 byte length,
 * a "T" acknowledgement, then the text.
 */
package running.common;

import common.LogWriter;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import running.exception.RunningServerBizException;
import running.exception.RunningServerSysException;
import running.server.DebugServer;
import running.server.TestSyncServer;

public class DebugThread extends Thread {
	/**
	 * The single char each side sends to accept a length header or a data block; it is compared
	 * ignoring case.
	 */
	private static final String handshakeAck = "T";
	private static final String dataMarker = "D";
	/**
	 * Formats a byte count at exactly the 20-char header width that receiveMessage reads; e.g. 12
	 * becomes eighteen zeros followed by 12.
	 */
	private static final DecimalFormat lengthFormat = new DecimalFormat("00000000000000000000");
		
	private TestSyncServer server;
	/**
	 * Set by run when a client is accepted; receiveMessage, sendMessage and readFromBuffer use
	 * reader and writer, so they must not be called before run has set them.
	 */
	private Socket socket;
	private BufferedReader reader;
	private BufferedWriter writer;
	
	public DebugThread(TestSyncServer server) {
		this.server = server;
	}
	
	@Override
	public void run() {
		String result = "";
		String actID = "";
		String localServerIP = "";
		String localServerPort = "";
		String debugId = "";
		DebugInfo debugInfo = null;
		
		try {						
			socket = DebugServer.acceptClient();	
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			
			debugId = receiveMessage();
			
			// An empty ID ends the session with no reply, because the finally block only sends a
			// result once debugInfo exists.
			if(debugId == null || debugId.isEmpty()) throw new RunningServerBizException("debugID is empty");
			
			debugInfo = new DebugInfo(socket,reader,writer);
			
			// Registered before the other fields are read, so the connection is known under its ID
			// while the test runs; the inner finally removes it again.
			DebugServer.addDebugSocket(debugId, debugInfo);			
			
			actID = receiveMessage();
			
			if(actID == null || actID.isEmpty()) throw new RunningServerBizException("actID2 is empty");
			
			localServerIP = receiveMessage();
			localServerPort = receiveMessage();			
							
			String debugInfoXml = receiveMessage();
			DataSet debugInfoDs = DotNetXmlDataSetConverter.convertToDataSet(debugInfoXml);
			
			DataSet retDs = server.ExecuteServiceForTest(actID, debugInfoDs, localServerIP, localServerPort, debugId);
			
			result = RetMsgEncoderForRunning.createSuccMessage(retDs);			
		} catch(Exception ex) {
			LogWriter.WriteRLog("DebugThread","Debug Socket Exception Occurred("+debugId+")", LogWriter.MSG_TYPE.ERROR, ex);
			result = RetMsgEncoderForRunning.createFailMessage(ex);			
		} finally {
			try {
				if(debugInfo != null) {
					// The client must answer the "D" marker with "T" before the result follows; at
					// end of stream read leaves the NUL char in the array, so the check fails.
					sendMessage(dataMarker);
					
					char[] responseData = new char[1];
					reader.read(responseData);			
					
					if(!handshakeAck.equalsIgnoreCase(new String(responseData))) throw new RunningServerSysException("Debug Socket Exception Occurred before sending result message");
					
					sendMessage(result);	
				}
			} catch (Exception ex) {
				LogWriter.WriteRLog("DebugThread", "Debug Socket Exception Occurred while sending result message", LogWriter.MSG_TYPE.ERROR, ex);
			} finally {
				// Runs even when sending failed; if one close throws, the later closes and the
				// removal are skipped.
				try {		
					if(reader != null) reader.close();
					if(writer != null) writer.close();				
					if(socket != null) socket.close();
					if(debugId != null && (!debugId.isEmpty())) DebugServer.removeDebugSocket(debugId);
				} catch(Exception ex) {
					LogWriter.WriteRLog("DebugThread", "Error Occurred while closing socket", LogWriter.MSG_TYPE.ERROR, ex);
				}
			}	
		}
	}
	
	/**
	 * Loops until all 20 header chars are in, since one read may return fewer, then parses them as
	 * a decimal byte length, acknowledges with "T" and reads the body; a non-numeric header throws
	 * NumberFormatException unwrapped.
	 */
	public String receiveMessage() throws Exception {
		try {
			char[] header = new char[20];
			int headerRead = 0;
			while(headerRead < header.length) {
				int readLength = reader.read(header, headerRead, header.length - headerRead);
				if(readLength < 0) throw new RunningServerSysException("Failed to receive message");
				headerRead += readLength;
			}
	
			int length = Integer.parseInt(new String(header));
	
			writer.write(handshakeAck);
			writer.flush();
	
			return readFromBuffer(length);
		}
		catch(IOException ex) {
			throw new RunningServerSysException("Failed to receive message");
		}
	}
	
	/**
	 * Counterpart of receiveMessage: sends the 20-digit UTF-8 byte length, waits for one
	 * acknowledgement char, then writes the whole text in one call.
	 */
	public void sendMessage(String data) throws Exception {
		try{
			char[] responseData = new char[1];
	
			String length;
			// DecimalFormat is not thread-safe and this instance is static, so every DebugThread
			// shares it.
			synchronized(lengthFormat) {
				length = lengthFormat.format(data.getBytes(StandardCharsets.UTF_8).length);
			}
	
			writer.write(length);
			writer.flush();
	
			reader.read(responseData);
	
			if(!handshakeAck.equalsIgnoreCase(new String(responseData))) throw new RunningServerSysException("Failed to handshake while sending message length");
	
			writer.write(data);
			writer.flush();
		}
		catch(IOException ex){
			throw new RunningServerSysException("Failed to send message");
		}
	}
	
	/**
	 * Reads until the UTF-8 bytes of the chars received reach length. Bodies under 1024 bytes are
	 * read in small steps with no acknowledgement. Longer ones are read in 1024-byte blocks, each
	 * answered with "T"; e.g. length 2500 gives blocks of 1024, 1024 and 452 and three
	 * acknowledgements.
	 */
	public String readFromBuffer(int length) throws Exception {
		if(length < 0) throw new RunningServerSysException("Invalid message length");
	
		int block = 1024;
		int offset = 0;
		StringBuilder buffer = new StringBuilder(Math.min(length, block));
		char[] tempBuffer = new char[block];
	
		if(length < block) {
			// E.g. 10 ASCII bytes are requested as 3, 2, 1, 1, 1, 1 and 1 chars; Math.max keeps
			// asking for one char once fewer than three bytes are left.
			int remaining = length;
			int index = 0;
	
			// length counts UTF-8 bytes and a char takes at most three, so asking for a third of the
			// bytes left never reads into the next message
			while(remaining > index){
		        int readLength = reader.read(tempBuffer, 0, Math.max(1, (remaining - index) / 3));
	
		        if(readLength < 0) throw new RunningServerSysException("Failed to receive message");
	
		        buffer.append(tempBuffer, 0, readLength);
	
		        index += utf8Length(tempBuffer, readLength);
	        }
		} else {
			while (offset < length){
				// block keeps its value between passes, so it shrinks only for the final, partial
				// block.
				block = Math.min(length - offset, block);
	
				int index = 0;
	
				while(block > index) {
					int readLength = reader.read(tempBuffer, 0, block - index);
	
					if(readLength < 0) throw new RunningServerSysException("Failed to receive message");
	
					buffer.append(tempBuffer, 0, readLength);
	
					index += utf8Length(tempBuffer, readLength);
				}
	
				offset += block;
	
				// acknowledge each received block
				writer.write(handshakeAck);
				writer.flush();
			}
		}
	
		return buffer.toString();
	}

	/** The UTF-8 bytes of the chars; each half of a surrogate pair counts two of its four. */
	public static int utf8Length(char[] chars, int count) {
		int bytes = 0;
		// E.g. 'A', 'é' and '가' count 1 + 2 + 3 = 6 bytes.
		for(int i = 0; i < count; i++)
			bytes += chars[i] < 0x80 ? 1 : (chars[i] < 0x800 || Character.isSurrogate(chars[i])) ? 2 : 3;
		return bytes;
	}
}
