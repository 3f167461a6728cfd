/*
 * Part of the SERVER STAND-IN (test code, not shipped): a plain stand-in for the sign-in service
 * (d-account), not a rebuilt one. Its pages auth.app.example/api/add_user and /api/login sign its
 * one account in at once and send the browser on to the app's callback
 * app.service.example/auth/callback/ok?session_key=...; auth.health-portal.example/api/get_token,
 * which would exchange that session key for the account's tokens, refuses it.
 */
package standin.signin;

import java.io.IOException;

import standin.Exchange;
import standin.Host;
import standin.Store;

public final class SignInHost implements Host {

	public static final String PAGES = "auth.app.example";
	public static final String CALLBACK = "app.service.example";
	public static final String TOKEN_EXCHANGE = "auth.health-portal.example";

	@Override
	public String[] names() {
		return new String[] {PAGES, CALLBACK, TOKEN_EXCHANGE};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		String where = ex.host() + ex.path();
		if (where.equals(PAGES + "/api/add_user") || where.equals(PAGES + "/api/login")) {
			String sessionKey = store.newSignInSession(store.signInAccount());
			ex.redirect("https://" + CALLBACK + "/auth/callback/ok?session_key=" + sessionKey);
		} else if (where.startsWith(CALLBACK + "/auth/callback/")) {
			ex.send(200, "text/html; charset=UTF-8", "<html><body>OK</body></html>");
		} else if (where.equals(TOKEN_EXCHANGE + "/api/get_token")) {
			getToken(ex, store);
		} else {
			ex.text(404, "Not Found");
		}
	}

	/**
	 * The app sends an empty client id and holds no key to read an answer with (README), so the
	 * exchange refuses every session key it is given.
	 */
	private static void getToken(Exchange ex, Store store) throws IOException {
		boolean known = store.takeSignInSession(ex.param("sk")) != null;
		ex.json(200, Exchange.JSON.createObjectNode().put("result", 1)
				.put("error_code", known ? "WS0000001" : "WS0020011")
				.put("msg", known ? "Client API token not registered" : "Unknown session key"));
	}
}
