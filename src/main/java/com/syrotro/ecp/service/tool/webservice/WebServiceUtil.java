/*
 * Builds a SOAP envelope from an operation name and positional arguments, POSTs it with
 * HttpURLConnection, then parses the reply with a namespace-aware DOM and turns the response
 * wrapper's element children into strings. The address and namespace are instance fields set
 * through the setters, and callMethod reads them on each call. A SOAP fault, or a reply without a
 * Body, is raised as an IOException.
 */
package com.syrotro.ecp.service.tool.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.syrotro.ecp.framework.cons.MappConst;

/**
 * A small SOAP 1.1 client: calls an operation of a document/literal (JAX-WS style) service with
 * its arguments as arg0, arg1, ... in the namespace given by setSoapAction, and gives back the
 * text of the reply's return elements.
 */
public class WebServiceUtil {

	/**
	 * The same namespace writes the envelope and finds Body in the reply, so a reply in another
	 * SOAP version's namespace has no Body here.
	 */
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String url;

	private String soapAction;

	/** The service address; a trailing "?WSDL" is dropped. */
	public void setUrl(String url) {
		this.url = url;
	}

	/** The service namespace, also sent as the SOAPAction header. */
	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	/** Calls the operation; one entry per return element of the reply, as text. */
	public Object[] callMethod(String operation, Object[] params) throws Exception {
		String address = url;
		int query = address.indexOf('?');
		if (query != -1 && address.substring(query + 1).equalsIgnoreCase("wsdl")) {
			address = address.substring(0, query);
		}
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		body.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENV).append("\" xmlns:ns=\"")
				.append(escape(soapAction)).append("\"><soapenv:Body><ns:").append(operation).append('>');
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// A null argument is left out but the index still advances, so {"a", null, "b"}
				// sends arg0 and arg2.
				if (params[i] != null) {
					body.append("<arg").append(i).append('>').append(escape(params[i].toString())).append("</arg")
							.append(i).append('>');
				}
			}
		}
		body.append("</ns:").append(operation).append("></soapenv:Body></soapenv:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
		conn.setReadTimeout(MappConst.HTTP_READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
		// The header value is quoted, and it is an empty quoted string when no namespace was set.
		conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		int status = conn.getResponseCode();
		// At status 400 and above getInputStream would throw, and SOAP faults usually arrive with
		// HTTP 500, so the error stream is read to reach the fault body.
		InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
		byte[] reply = read(in);
		conn.disconnect();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// A reply that contains a DOCTYPE makes parse throw.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(reply));
		Element bodyElement = (Element) doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
		if (bodyElement == null) {
			throw new IOException("No SOAP body in the reply of " + address + " (HTTP " + status + ")");
		}
		// This is the wrapper element, such as the operation's response element or a Fault; an
		// empty Body gives an empty result.
		Element response = firstElement(bodyElement);
		if (response == null) {
			return new Object[0];
		}
		if ("Fault".equals(response.getLocalName())) {
			Node faultString = response.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
		}
		List<Object> result = new ArrayList<Object>();
		for (Node child = response.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Nested markup is flattened, so a child with sub-elements yields their
				// concatenated text.
				result.add(child.getTextContent());
			}
		}
		return result.toArray();
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// The ampersand is replaced first so the entities added after it are not escaped twice:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
