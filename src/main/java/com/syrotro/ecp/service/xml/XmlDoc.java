package com.syrotro.ecp.service.xml;

import com.syrotro.ecp.service.tool.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An XML document loaded into DOM, with XPath lookups. A path that starts with "/" is taken
 * from the document when no node is given, and from the node (as its child path) when one is.
 * External DTDs are not fetched.
 */
public class XmlDoc {

	private Document document;

	public void loadFromXml(InputStream in) throws Exception {
		this.document = newBuilder().parse(in);
	}

	public void loadFromFile(String path) throws Exception {
		this.document = newBuilder().parse(new File(path));
	}

	/** The document element. */
	public Node getRootNode() {
		return document.getDocumentElement();
	}

	public Node getNode(String path) {
		return getNode(document, path);
	}

	/** The first node at the path below the node, or null. */
	public Node getNode(Node node, String path) {
		return (Node) evaluate(node, path, XPathConstants.NODE);
	}

	public NodeList getNodeList(String path) {
		return (NodeList) evaluate(document, path, XPathConstants.NODESET);
	}

	public String getAttributeText(Node node, String name) {
		return XmlUtil.getAttributeText(node, name);
	}

	/** The whole document as text. */
	public String getXml() {
		return getXml(document);
	}

	/** The node as text, with an XML declaration. */
	public String getXml(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			if (node instanceof Document && ((Document) node).getDoctype() != null) {
				Document doc = (Document) node;
				if (doc.getDoctype().getPublicId() != null) {
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
				}
				if (doc.getDoctype().getSystemId() != null) {
					transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
				}
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception e) {
			throw new IllegalStateException("XML output failed", e);
		}
	}

	/** Replaces the node's children with the elements of the XML fragment. */
	public void setNodeChildXml(Node node, String xml) {
		Document fragment;
		try {
			fragment = newBuilder().parse(new InputSource(new StringReader("<fragment>" + xml + "</fragment>")));
		}
		catch (Exception e) {
			throw new IllegalArgumentException("not an XML fragment: " + xml, e);
		}
		while (node.getFirstChild() != null) {
			node.removeChild(node.getFirstChild());
		}
		NodeList children = fragment.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			node.appendChild(document.importNode(children.item(i), true));
		}
	}

	/** Appends the node (taken over from another document if needed) under the parent. */
	public void addNode(Node parent, Node child) {
		Node node = child.getOwnerDocument() == document ? child : document.importNode(child, true);
		parent.appendChild(node);
	}

	private Object evaluate(Node node, String path, javax.xml.namespace.QName type) {
		String expression = path;
		if (!(node instanceof Document) && expression.startsWith("/")) {
			expression = "." + expression;
		}
		try {
			return XPathFactory.newInstance().newXPath().evaluate(expression, node, type);
		}
		catch (XPathExpressionException e) {
			throw new IllegalArgumentException("bad path: " + path, e);
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}
}
