/*
 * Stand-in for the licence module's SocketUtil (license.util), an outside library that is not
 * available here. It writes and reads whole strings on a socket, each sent as its UTF-8 length
 * (a 4-byte int) followed by its bytes, so a reply may hold line breaks (an XML DataSet). Reads
 * wait at most the timeout given; closing closes the socket.
 */
package license.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketUtil implements AutoCloseable {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public SocketUtil(Socket socket, int timeout) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(timeout);
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	public void write(String message) throws IOException {
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	public String read() throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
