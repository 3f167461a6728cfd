/*
 * Part of the SERVER STAND-IN (test code, not shipped): one of the servers that the stand-in plays,
 * reached by its host names. Each host lives in its own file and is listed in StandIns.hosts().
 */
package standin;

import java.io.IOException;

public interface Host {

	/** The host names (as the app's code and settings write them) this host answers. */
	String[] names();

	/** Answers one request, reading and writing the shared store. */
	void handle(Exchange exchange, Store store) throws IOException;
}
