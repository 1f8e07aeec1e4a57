package running.server;

import common.ConfigurationManager;

import dataset.converter.DotNetXmlDataSetConverter;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import running.common.RetMsgEncoderForRunning;

/**
 * The test running servlet: RunningServlet's fields, run on TestSyncServer. Its init starts the
 * debug server when the test running server is configured (TEST_RUNNING_SERVLET_URL).
 */
public class TestRunningServlet extends HttpServlet {

	@Override
	public void init() {
		if (ConfigurationManager.get("TEST_RUNNING_SERVLET_URL").length() > 0) {
			new DebugServer().startListen();
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String reply;

		try {
			reply = TestSyncServer.getInstance().ExecuteServiceForHttp(req.getParameter("service"),
					DotNetXmlDataSetConverter.convertToDataSet(req.getParameter("data")), req.getParameter("inTables"), req.getParameter("outTables"));
		} catch (Exception e) {
			// A missing or bad "data" field, or an input the server does not catch
			reply = RetMsgEncoderForRunning.createFailMessage(e);
		}

		resp.setContentType("text/plain; charset=UTF-8");
		resp.getWriter().write(reply);
	}
}
