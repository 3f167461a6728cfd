/*
 * Part of the SERVER STAND-IN (test code, not shipped): the app's resource server
 * (resource.example), serving the files the Store holds: json/final_date.json (the service-end
 * date) and json/app_info.json (the important banner), as data a test or run puts in.
 */
package standin.wm;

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
		String content = "GET".equals(ex.method()) ? store.resource(ex.host(), ex.path()) : null;
		if (content == null) {
			ex.text(404, "Not Found");
		} else {
			ex.send(200, "application/json; charset=UTF-8", content);
		}
	}
}
