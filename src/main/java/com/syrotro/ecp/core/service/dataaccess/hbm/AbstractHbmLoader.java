/*
 * Builds, from one entity name, a map of resource models for that entity and each entity its
 * mapping reaches through association elements. getConfigEntityName starts with an empty map.
 * getConfigByEntityNames loads the mapping through the subclass's loadResource, parses it with
 * dom4j and passes each child of a class element to getCollectionElements and getSubEntityNames.
 * Those two call back into getConfigByEntityNames for each class or entity-name value that is not
 * yet a key. The map is the only shared state, and its keys are what stop the recursion on cycles.
 */
package com.syrotro.ecp.core.service.dataaccess.hbm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.HibernateException;
import org.springframework.util.StringUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

abstract class AbstractHbmLoader implements IHbmLoader {
	static final String HBM_SUFFIXES = ".hbm.xml";
	private static final String HBM_ONE_TO_ONE = "one-to-one";
	private static final String HBM_ONE_TO_MANY = "one-to-many";
	private static final String HBM_MANY_TO_MANY = "many-to-many";
	private static final String HBM_MANY_TO_ONE = "many-to-one";
	private static final String HBM_COLLECTION_BAG = "bag";
	private static final String HBM_COLLECTION_SET = "set";
	private static final String HBM_COLLECTION_MAP = "map";
	private static final String HBM_COLLECTION_LIST = "list";

	private static final String HBM_MAPPING_CLASS = "/hibernate-mapping/class";

	private static final String HBM_CLASS = "class";
	private static final String HBM_ENTITY_NAME = "entity-name";

	public AbstractHbmLoader() {
	}

	protected abstract HbmResourceModel loadResource(String fileName);

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

	private static final String CHARSET_UTF8 = "utf-8";

	protected Map<String, IHbmResourceModel> getConfigEntityName(String entityName) {
		Map<String, IHbmResourceModel> map = new HashMap<String, IHbmResourceModel>();
		return getConfigByEntityNames(map, entityName);
	}

	private Map<String, IHbmResourceModel> getConfigByEntityNames(Map<String, IHbmResourceModel> map, String rootEntityName) {
		InputStream inputStream = null;
		try {
			HbmResourceModel model = loadResource(rootEntityName);
			inputStream = model.getInputStream();
			// The root goes into the map before its children are parsed, so cycles end: if A has
			// many-to-one class="B" and B's set holds one-to-many class="A", the lookup from B
			// finds A already a key. The second loadResource call supplies the stored model, so
			// its stream is still unread after this one is parsed and closed.
			if(inputStream != null) {
			 // 存入新加载的模型，当前流仅用于解析关联实体
			 map.put(model.getEntityName(), loadResource(rootEntityName));
			}else {
				// A model without a stream adds nothing to the map and ends this branch.
				return map;
			}
			SAXReader saxReader = new SAXReader();
			// Every DTD or external entity lookup is answered with a bare XML header, so parsing
			// needs no DTD file or network access.
			saxReader.setEntityResolver(getDefaultDtdResolver());
			Document doc = saxReader.read(new InputSource(inputStream));
			// Only direct children of top-level class elements are examined, and associations
			// nested deeper are not followed.
			List<Element> list = doc.selectNodes(HBM_MAPPING_CLASS);
			for (Element element : list) {
				Iterator<Element> elementsIter = element.elementIterator();
				while (elementsIter.hasNext()) {
					Element subElement = elementsIter.next();
					getCollectionElements(map, subElement);
					// 只考虑对于关联关系的处理
					boolean isSubEntity = HBM_ONE_TO_ONE.equalsIgnoreCase(subElement.getName())
							|| HBM_ONE_TO_MANY.equalsIgnoreCase(subElement.getName())
							|| HBM_MANY_TO_MANY.equalsIgnoreCase(subElement.getName())
							|| HBM_MANY_TO_ONE.equalsIgnoreCase(subElement.getName());
					if (isSubEntity) {
						getSubEntityNames(map, subElement);
					}
				}
			}
		} catch (DocumentException e) {
			// A malformed mapping surfaces as a HibernateException whose message names the root
			// entity.
			throw new HibernateException("解析实体[" + rootEntityName + "]的模型文件时发生错误!");
		} finally {
			// Only the stream parsed here is closed; the stream of the model stored in the map
			// stays open for whoever reads it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}

	private final String PO_CLASS=HBM_CLASS;

	/**
	 * Inside bag, set, map and list elements only one-to-many children are followed, so other
	 * children such as many-to-many are not reached from here.
	 */
	private void getCollectionElements(Map<String, IHbmResourceModel> map, Element subElement) {
		boolean isCollection = HBM_COLLECTION_BAG.equalsIgnoreCase(subElement.getName())
				|| HBM_COLLECTION_SET.equalsIgnoreCase(subElement.getName())
				|| HBM_COLLECTION_MAP.equalsIgnoreCase(subElement.getName())
				|| HBM_COLLECTION_LIST.equalsIgnoreCase(subElement.getName());
		boolean isSelfContain = false;
		if (isCollection) {
			Iterator<Element> elements = subElement.elementIterator();
			while (elements.hasNext()) {
				Element element = elements.next();
				// 跳过指向所属类自身的关联
				isSelfContain = false;
				Attribute curClassAttr = element.attribute(PO_CLASS);
			
				// Self-reference is checked only when the collection sits directly under a class
				// element. A class element without a name attribute never counts as a self-reference.
				if (curClassAttr != null && StringUtils.hasText(curClassAttr.getValue())
						&&PO_CLASS.equals(subElement.getParent().getName()))
					isSelfContain = curClassAttr.getValue().equals(subElement.getParent().attributeValue("name"));
				// Example: in class name="Dept", a set with one-to-many class="Dept" is skipped,
				// while one-to-many class="Emp" leads to Emp being loaded.
				if (HBM_ONE_TO_MANY.equalsIgnoreCase(element.getName()) && !isSelfContain) {
					getSubEntityNames(map, element);
				}
			}
		}
	}

	/**
	 * The value of a class or entity-name attribute, with the attribute name matched
	 * case-insensitively, is used as the entity name for recursion unless already a key; all other
	 * attributes are ignored.
	 */
	private void getSubEntityNames(Map<String, IHbmResourceModel> map, Element subElement) {
		Iterator<Attribute> attributes = subElement.attributeIterator();
		//class或者class="package.###.实体名称"
		//one-to-one attributes属性field;name; cascade="all-delete-orphan|save-update|all";not-null="true";unique="true"
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			String attributeName = attribute.getName();
			if (HBM_CLASS.equalsIgnoreCase(attributeName)
					|| HBM_ENTITY_NAME.equalsIgnoreCase(attributeName))
				if (!map.containsKey(attribute.getValue()))
					getConfigByEntityNames(map, attribute.getValue());
		}
	}

	/**
	 * A new resolver is built for each parse and returns the same header whatever publicId and
	 * systemId it is given.
	 */
	private static EntityResolver getDefaultDtdResolver() {
		// 返回空内容，避免加载外部DTD
		return new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				return new InputSource(new ByteArrayInputStream(XML_HEADER.getBytes(CHARSET_UTF8)));
			}
		};
	}

}
