/*
 * Stand-in for the agent library's ServerAgentHttp (server.agent), which is not available here. It
 * is a real HTTP client: it posts the call as form fields (service, data = the input DataSet as
 * .NET DataSet XML, inTables, outTables) to the running servlet of another server of this kind at
 * endpoint + "/running", and reads the SUCC/FAIL reply that SyncServer.ExecuteServiceForHttp
 * writes with RetMsgDecoder: SUCC gives the DataSet, FAIL throws the exception it encodes.
 */
package server.agent;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import running.common.RetMsgDecoder;

public class ServerAgentHttp {
	private final String endpoint;

	public ServerAgentHttp(String endpoint) {
		this.endpoint = endpoint;
	}

	public DataSet executeService(String service, DataSet inDs, String requestTables, String resultTables) throws Exception {
		String body = field("service", service) + "&" + field("data", DotNetXmlDataSetConverter.convertFromDataSet(inDs))
				+ "&" + field("inTables", requestTables) + "&" + field("outTables", resultTables);

		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + "/running").openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
			}
			String reply;
			try (InputStream in = conn.getInputStream()) {
				reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}

			RetMsgDecoder decoder = new RetMsgDecoder(reply);
			// Throws the decoded exception when the reply is FAIL.
			decoder.checkReturnValue();
			return decoder.getIsDataSetXmlExist() ? DotNetXmlDataSetConverter.convertToDataSet(decoder.getDataSetXml()) : new DataSet();
		} finally {
			conn.disconnect();
		}
	}

	private static String field(String name, String value) {
		return name + "=" + (value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8));
	}
}
