package controlling.server;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controlling servlet: the form field "method" names the ControlServer method, the other
 * fields are its arguments (session, service, data = input DataSet XML). The reply is the string
 * the method returns.
 */
public class ControlServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ControlServer server = ControlServer.getInstance();
		String reply;

		switch (String.valueOf(req.getParameter("method"))) {
			case "requestService":
				reply = server.requestService(req.getParameter("session"), req.getParameter("service"), req.getParameter("data"));
				break;
			case "requestLocalService":
				reply = server.requestLocalService(req.getParameter("service"), req.getParameter("data"));
				break;
			case "connectionTest":
				reply = server.connectionTest();
				break;
			default:
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown method: " + req.getParameter("method"));
				return;
		}

		resp.setContentType("text/plain; charset=UTF-8");
		resp.getWriter().write(reply);
	}
}
