package com.syrotro.ecp.service.tool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public final class XmlUtil implements IEcpToolLogic {

	private XmlUtil() {
	}

	/** Sets (or adds) the attribute on the element. */
	public static void setAttriuteText(Node node, String name, String value) {
		((Element) node).setAttribute(name, value);
	}

	/** The attribute's value, or null when the node has no such attribute. */
	public static String getAttributeText(Node node, String name) {
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/** The text inside the node. */
	public static String getNodeValue(Node node) {
		return node.getTextContent();
	}

	/** The node's element children, without text, comment or other nodes. */
	public static NodeList getNoTextChildNodes(Node node) {
		final List<Node> elements = new ArrayList<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add(children.item(i));
			}
		}
		return new NodeList() {
			@Override
			public Node item(int index) {
				return index < elements.size() ? elements.get(index) : null;
			}

			@Override
			public int getLength() {
				return elements.size();
			}
		};
	}

	/** The text without its leading XML declaration (&lt;?xml ...?&gt;). */
	public static String deleteXmlHeader(String xml) {
		return xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
	}

	/** The text without its document type declaration (&lt;!DOCTYPE ...&gt;). */
	public static String deleteDTDHeader(String xml) {
		return xml.replaceFirst("\\s*<!DOCTYPE[^>\\[]*(\\[[^\\]]*\\])?[^>]*>", "");
	}
}
