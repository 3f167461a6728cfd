/*
 * Part of the SERVER STAND-IN (test code, not shipped): a plain stand-in for the sign-in service
 * (d-account), not a rebuilt one. Its pages auth.app.example/api/add_user and /api/login sign its
 * one account in at once and send the browser on to the app's callback
 * app.service.example/auth/callback/ok?session_key=...; auth.health-portal.example/api/get_token
 * exchanges that session key for the account's server API token (acs_t) and Opal access key
 * (acs_k), each encrypted as the protocol has it (AES/ECB with the client's API token, Base64).
 */
package standin.signin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

import standin.Codec;
import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.AccessKey;
import standin.Store.Token;
import standin.Store.User;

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

	private static void getToken(Exchange ex, Store store) throws IOException {
		ObjectNode answer = Exchange.JSON.createObjectNode();
		User user = store.takeSignInSession(ex.param("sk"));
		byte[] key = store.clientApiToken().getBytes(StandardCharsets.UTF_8);
		if (user == null || !(key.length == 16 || key.length == 24 || key.length == 32)) {
			answer.put("result", 1).put("error_code", user == null ? "WS0020011" : "WS0000001")
					.put("msg", user == null ? "Unknown session key" : "Client API token not registered");
			ex.json(200, answer);
			return;
		}
		answer.put("result", 0);
		if ("1".equals(ex.param("acs_token_option"))) {
			Token token = store.issueToken(user);
			answer.put("acs_t", encrypt(key, token.asResponse()));
		}
		if ("1".equals(ex.param("acs_key_option"))) {
			AccessKey accessKey = store.issueAccessKey(user);
			answer.put("acs_k", encrypt(key, "access_key=" + accessKey.key + "&access_key_secret=" + accessKey.secret
					+ "&access_key_expires=" + accessKey.lifetimeSeconds));
		}
		ex.json(200, answer);
	}

	private static String encrypt(byte[] key, String text) {
		return Base64.getEncoder().encodeToString(Codec.aes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
	}
}
