package running.server;

import dataset.converter.DotNetXmlDataSetConverter;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import running.common.RetMsgEncoderForRunning;

/**
 * The running servlet: runs the service named by the form field "service" on SyncServer with the
 * input DataSet XML "data" and the comma lists of input and output tables "inTables" and
 * "outTables" (the fields server.agent.ServerAgentHttp posts), and answers the SUCC/FAIL string.
 */
public class RunningServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String reply;

		try {
			reply = SyncServer.getInstance().ExecuteServiceForHttp(req.getParameter("service"),
					DotNetXmlDataSetConverter.convertToDataSet(req.getParameter("data")), req.getParameter("inTables"), req.getParameter("outTables"));
		} catch (Exception e) {
			// A missing or bad "data" field
			reply = RetMsgEncoderForRunning.createFailMessage(e);
		}

		resp.setContentType("text/plain; charset=UTF-8");
		resp.getWriter().write(reply);
	}
}
