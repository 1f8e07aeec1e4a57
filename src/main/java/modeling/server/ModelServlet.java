package modeling.server;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The modeling servlet: the form field "method" names the ModelServer method, the other fields
 * are its arguments (session, password, service, data = input DataSet XML). The reply is the
 * string the method returns.
 */
public class ModelServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ModelServer server = ModelServer.getInstance();
		String reply;

		switch (String.valueOf(req.getParameter("method"))) {
			case "requestService":
				reply = server.requestService(req.getParameter("session"), req.getParameter("service"), req.getParameter("data"));
				break;
			case "logIn":
				reply = server.logIn(req.getParameter("session"), req.getParameter("password"));
				break;
			case "logOut":
				reply = server.logOut(req.getParameter("session"));
				break;
			case "connectionTest":
				reply = server.connectionTest();
				break;
			case "getServiceInfoXml":
				reply = server.getServiceInfoXml(req.getParameter("service"), req.getParameter("data"));
				break;
			case "requestServiceForUIP":
				reply = server.requestServiceForUIP(req.getParameter("service"), req.getParameter("data"));
				break;
			case "getSystemList":
				reply = server.getSystemList();
				break;
			default:
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown method: " + req.getParameter("method"));
				return;
		}

		resp.setContentType("text/plain; charset=UTF-8");
		// getSystemList answers null, which gives an empty body.
		if (reply != null) resp.getWriter().write(reply);
	}
}
