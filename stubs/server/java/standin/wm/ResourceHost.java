/*
 * Part of the SERVER STAND-IN (test code, not shipped): the app's resource server
 * (resource.example), serving what the Store holds: json/final_date.json (the service-end date) and
 * json/app_info.json (the important banner; not found when there is none).
 */
package standin.wm;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import standin.Exchange;
import standin.Host;
import standin.Store;

public final class ResourceHost implements Host {

	public static final String NAME = "resource.example";

	@Override
	public String[] names() {
		return new String[] {NAME};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		if ("GET".equals(ex.method()) && "/json/final_date.json".equals(ex.path())) {
			ex.json(200, Exchange.JSON.createObjectNode().put("wm_final_date", store.serviceEndDate()));
		} else if ("GET".equals(ex.method()) && "/json/app_info.json".equals(ex.path())
				&& store.importantBanner() != null) {
			ObjectNode info = Exchange.JSON.createObjectNode();
			info.set("login_info", store.importantBanner());
			ex.json(200, info);
		} else {
			ex.text(404, "Not Found");
		}
	}
}
