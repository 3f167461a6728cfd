/*
 * Part of the SERVER STAND-IN (test code, not shipped): the employers' consent service that the
 * app's company-code screen (consent/ThirdPartyProvisionConsentRequest) asks, answered from
 * HealthSupport:
 *   api.consent-service.example/api/res_url  where the consent page for joining (type 1) or
 *       leaving (type 2) a program is
 * A refusal as the app reads it: JSON with "message" and "code", HTTP 400 "Object Not Found
 * Error" for an unknown program. The page itself and the other health-support services are not
 * played: the app cannot reach them here (README).
 */
package standin.support;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import standin.Exchange;
import standin.Host;
import standin.Store;

public final class HealthSupportHost implements Host {

	public static final String CONSENT = "api.consent-service.example";

	@Override
	public String[] names() {
		return new String[] {CONSENT};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		HealthSupport support = HealthSupport.of(store);
		if (!ex.path().equals("/api/res_url") || !"GET".equals(ex.method())) {
			ex.text(404, "Not Found");
			return;
		}
		String key = String.valueOf(ex.param("code"));
		String type = String.valueOf(ex.param("type"));
		if (!support.programs.contains(key) || !(type.equals("1") || type.equals("2"))) {
			ex.json(400, Exchange.JSON.createObjectNode().put("code", "E404").put("message", "Object Not Found Error"));
			return;
		}
		ObjectNode answer = Exchange.JSON.createObjectNode().put("code", key).put("type", Integer.parseInt(type));
		answer.putObject("data").put("url",
				"https://" + CONSENT + "/consent/" + key + (type.equals("1") ? "/join" : "/withdraw"));
		ex.json(200, answer);
	}
}
