/* Stand-in for ksoap2 (not served): writes the SOAP 1.2 request and parses the reply with the JDK's XML parser (body element to SoapObject, Fault to SoapFault12). */
package org.ksoap2.serialization;

import org.ksoap2.SoapFault12;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {

	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	/** .NET style: the method's parameters are written in the method's namespace. */
	public boolean dotNet;
	private SoapObject request;
	private Object bodyIn;

	/** @param version SoapEnvelope.VER12, the only version the stand-in writes */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	public Object getResponse() throws SoapFault12 {
		if (bodyIn instanceof SoapFault12) {
			throw (SoapFault12) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		// Always the first property in this stub; ksoap2 returns a Vector of all the properties
		// when the body element has more than one.
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	public String toXml() {
		String tag = dotNet ? request.name : "n0:" + request.name;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soap12=\"")
				.append(SOAP12).append("\"><soap12:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		writeProperties(xml, request);
		return xml.append("</").append(tag).append("></soap12:Body></soap12:Envelope>").toString();
	}

	private static void writeProperties(StringBuilder xml, SoapObject object) {
		for (int i = 0; i < object.values.size(); i++) {
			String name = object.names.get(i);
			Object value = object.values.get(i);
			if (value == null) {
				xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
				continue;
			}
			xml.append('<').append(name).append('>');
			if (value instanceof SoapObject) {
				writeProperties(xml, (SoapObject) value);
			} else {
				xml.append(escape(value.toString()));
			}
			xml.append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP12, "Body").item(0);
		if (body == null) {
			throw new IOException("the reply has no SOAP 1.2 body");
		}
		Element first = firstElement(body);
		if (first != null && SOAP12.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
			Node reason = first.getElementsByTagNameNS(SOAP12, "Reason").item(0);
			bodyIn = new SoapFault12((reason == null ? first : reason).getTextContent().trim());
		} else {
			bodyIn = first == null ? null : toSoapObject(first);
		}
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				// A leaf becomes its text as a String in this stub, where ksoap2 gives a
				// SoapPrimitive, or null for an xsi:nil element; xsi:type attributes are not read
				// here.
				object.addProperty(node.getLocalName(), firstElement(node) == null ? node.getTextContent() : toSoapObject((Element) node));
			}
		}
		return object;
	}
}
