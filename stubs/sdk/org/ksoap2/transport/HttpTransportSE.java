/* Stand-in for ksoap2 (not served): posts the SOAP 1.2 request with HttpURLConnection and hands the reply to the envelope; with debug it keeps both dumps. */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	public boolean debug;
	public String requestDump;
	public String responseDump;
	private final String url;
	private final int timeout;
	private HttpURLConnection connection;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		// a SOAP 1.2 Fault comes with an error status
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			response.write(buffer, 0, n);
		}
		in.close();
		// The dumps are set only once the whole reply has been read; ksoap2 sets requestDump
		// before sending, so it is kept even when the call then fails.
		if (debug) {
			requestDump = new String(request, "UTF-8");
			responseDump = response.toString("UTF-8");
		}
		envelope.parse(new ByteArrayInputStream(response.toByteArray()));
	}

	public ServiceConnection getServiceConnection() {
		return new ServiceConnection() {
			@Override
			public void disconnect() {
				if (connection != null) {
					connection.disconnect();
				}
			}
		};
	}
}
