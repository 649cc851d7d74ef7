/* Stand-in for ksoap2 (not served): the HTTP connection of an HttpTransportSE call. */
package org.ksoap2.transport;

import java.io.IOException;

/**
 * Only disconnect() in this stub; ksoap2's ServiceConnection also connects, sets request
 * properties and opens the streams.
 */
public interface ServiceConnection {

	void disconnect() throws IOException;
}
