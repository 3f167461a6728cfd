/*
 * Part of the SERVER STAND-IN (test code, not shipped): the service's web site (www.service.example),
 * whose pages the app opens (the privacy-policy detail screen loads them after the OCSP check of the
 * site's certificate; help and member pages go to the browser). It presents the site's certificate
 * like the other hosts; it holds none of the site's pages, so every page is not found.
 */
package standin.web;

import java.io.IOException;

import standin.Exchange;
import standin.Host;
import standin.Store;

public final class SiteHost implements Host {

	public static final String NAME = "www.service.example";

	@Override
	public String[] names() {
		return new String[] {NAME};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		ex.text(404, "Not Found");
	}
}
