/*
 * Holds one debug client's socket with its UTF-8 reader and writer, which DebugThread builds and
 * registers with DebugServer under the debug ID for the length of the session.
 */
package running.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.net.Socket;

public class DebugInfo {
	private Socket socket;
	private BufferedReader reader;
	private BufferedWriter writer;
		
	public DebugInfo(Socket socket, BufferedReader reader, BufferedWriter writer) {
		this.socket = socket;
		this.reader = reader;
		this.writer = writer;
	}
	
	public Socket getSocket() {
		return this.socket;
	}
	
	public BufferedReader getReader() {
		return this.reader;
	}
	
	public BufferedWriter getWriter() {
		return this.writer;
	}
}
