/*
 * Produces a Hibernate mapping document for a dynamic entity and returns it as a UTF-8 byte
 * stream. When the entity carries its own hbm stream, that document is parsed and patched in
 * place: entity name, table, renamed columns, extra dynamic properties and sets, and child class
 * mappings. Otherwise the whole document is built as text from the entity's property and
 * association metadata, with child entities appended as sibling class elements. The instance
 * fields are scratch state: initPropsGroup refills them for whichever entity is being handled, so
 * generators re-run it before reading them and to restore the outer entity afterwards. Column
 * names found in a keyword list loaded once from the classpath are wrapped in brackets.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.core.service.dataaccess.type.BigDecimalType;
import com.syrotro.ecp.core.service.dataaccess.type.DateType;
import com.syrotro.ecp.core.service.dataaccess.type.IntegerType;
import com.syrotro.ecp.core.service.dataaccess.type.LongType;
import com.syrotro.ecp.core.service.dataaccess.type.ShortType;
import com.syrotro.ecp.core.service.dataaccess.type.StringType;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.service.dataaccess.exception.DataaccessException;
import com.syrotro.ecp.service.entity.DynamicEntityCacheEnum;
import com.syrotro.ecp.service.entity.DynamicEntityCascadeEnum;
import com.syrotro.ecp.service.entity.DynamicEntityInverseEnum;
import com.syrotro.ecp.service.entity.DynamicEntityMappingEnum;
import com.syrotro.ecp.service.entity.DynamicEntityMetaData;
import com.syrotro.ecp.service.entity.DynamicMappingNameKey;
import com.syrotro.ecp.service.entity.PropertyDataTypeEnum;
import com.syrotro.ecp.service.entity.PropertyMetaData;
import com.syrotro.ecp.service.entity.PropertyTypeEnum;
import com.syrotro.ecp.service.internal.config.ApplicationConfig;
import com.syrotro.ecp.service.tool.XmlUtil;
import com.syrotro.ecp.service.xml.XmlDoc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 动态实体固化Hibernate配置文件转换类。
 * 通过配置的实体生成运行时的Hibernate文件。
 */
public final class HbmEntityTransUtil {
	private static final Logger LOG = LoggerFactory.getLogger(HbmEntityTransUtil.class);

	/**
	 * Fully qualified names of the custom type classes. getColumnType writes them into the type
	 * attribute, and genProperty recognises a type with startsWith because the returned string has
	 * extra attribute text after the class name.
	 */
	private static final String BIG_DECIMAL_TYPE_CLASS = BigDecimalType.class.getName();

	private static final String SHORT_TYPE_CLASS = ShortType.class.getName();

	private static final String INTEGER_TYPE_CLASS = IntegerType.class.getName();

	private static final String LONG_TYPE_CLASS = LongType.class.getName();

	private static final String STRING_TYPE_CLASS = StringType.class.getName();

	private static final String DATE_TYPE_CLASS = DateType.class.getName();

	/**
	 * Column length written by genIdProperty for every id or key-property whose Hibernate type is
	 * "string".
	 */
	private static final int STRING_PRIMERY_KEY_LENGTH = 36;

	/**
	 * XML declaration and DOCTYPE used only on the generation path of getInputStream; the merge
	 * path serialises the parsed document instead.
	 */
	private static final String HIBERNATE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE hibernate-mapping PUBLIC "
			+ "\"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" " + "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">";

	/**
	 * Properties of kind ID for the entity last passed to initPropsGroup. This list and the other
	 * three property lists always describe that entity, so callers must re-run initPropsGroup
	 * before reading them whenever another entity was processed in between.
	 */
	private final List<PropertyMetaData> idProps = new ArrayList<PropertyMetaData>();

	private final List<PropertyMetaData> fkProps = new ArrayList<PropertyMetaData>();

	private final List<PropertyMetaData> fixedProps = new ArrayList<PropertyMetaData>();

	private final List<PropertyMetaData> dynamicProps = new ArrayList<PropertyMetaData>();

	/**
	 * Keyed by the upper-cased property name, holding the column name, and filled only for
	 * properties whose column name differs from their property name.
	 */
	private final Map<String, String> changedProps = new HashMap<String, String>();// 映射改变的列

	/**
	 * Upper-cased names of child entities already mapped by a bag/one-to-many in a merged
	 * document. genSetItems skips these so no second set is generated, and rebuildChilds uses them
	 * to create missing child metadata.
	 */
	private final Set<String> childNameSet = new HashSet<String>();

	/**
	 * Lower-cased SQL keywords filled once by the static block and read by keyWordTransfer.
	 */
	private static final Set<String> KEYWORD = new HashSet<String>();

	private static final String SQL_KEYWORD_CONFIG_PARH = "classpath*:/META-INF/ecp-orm/sql.keyword";
	static {
		// 增加关键字配置
		InputStream in = null;
		// Any failure while finding, opening or reading the resource is only logged, so KEYWORD
		// stays empty and keyWordTransfer then returns every column name unchanged.
		try {
			List<URL> urls = ResourceUtil.findResources(SQL_KEYWORD_CONFIG_PARH);

			// Only the first resource whose stream opens is read; further matches on the classpath
			// are ignored.
			for (URL url : urls) {
				in = url.openStream();
				if (in != null) {
					break;
				}
			}
			if (in != null) {
				String content = IOUtils.toString(in, ApplicationConfig.INSTANCE.getCharset().name());
				// Keywords may be separated by any run of spaces, tabs or line breaks.
				String[] keywords = Pattern.compile("\\s+").split(content);
				for (String keyword : keywords) {
					// Stored in lower case so keyWordTransfer can match regardless of the case
					// used in column names.
					KEYWORD.add(keyword.toLowerCase());
				}
			}

		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("加载数据库关键字配置异常", e);
			}
		} finally {
			// Runs on every path, including when no resource was found and in is still null.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * A new object per call, because the property lists and name set are mutable state of one
	 * conversion and would mix if one instance were shared between threads.
	 */
	public static HbmEntityTransUtil instance() {
		return new HbmEntityTransUtil();
	}

	/**
	 * <p>
	 * 生成Hibernate资源流。
	 * </p>
	 * 首先默认从配置的Hibernate资源文件中获取，
	 * 如果没有则生成新的Hibernate资源文件。
	 *
	 * @param entity 动态实体元数据
	 * @return
	 */
	public InputStream getInputStream(DynamicEntityMetaData entity) {
		// Two paths: merge an embedded hbm stream, or build the document as text. Both end in the
		// finally block below.
		try {
			// 直接嵌入生成的hbm资源
			if (entity.getHbmInputStrem() != null) {
				// The merge path neither adds HIBERNATE_PREFIX nor calls genHibernateMappingStart;
				// the root element and header come from the supplied document.
				return merge(entity);
			}

			StringBuilder sb = new StringBuilder(HIBERNATE_PREFIX);

			// Order matters: opening root element, then the class mapping with its children
			// appended recursively, then the closing root element.
			genHibernateMappingStart(sb, entity);

			getHbmAsString(entity, sb);

			genHibernateMappingEnd(sb);

			String xml = sb.toString();

			if (LOG.isInfoEnabled()) {
				LOG.info("转换后最终生成的XML文件:" + xml);
			}

			// Returns null only when the UTF-8 encoding is unavailable, after the stack trace is
			// printed.
			return new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			// Clears every scratch collection on both paths, so the same instance starts empty on
			// its next call.
			idProps.clear();
			fkProps.clear();
			fixedProps.clear();
			dynamicProps.clear();
			childNameSet.clear();
			changedProps.clear();
		}

		return null;
	}

	private InputStream merge(DynamicEntityMetaData entity) {
		// Parses the embedded stream, patches it in place through mergeXML, then serialises the
		// whole patched document.
		XmlDoc xmlDoc = createDocument(entity.getHbmInputStrem());
		mergeXML(xmlDoc, entity);

		String xml = xmlDoc.getXml();

		if (LOG.isInfoEnabled()) {
			LOG.info("转换后最终生成的XML文件:" + xml);
		}

		try {
			return new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	private static XmlDoc createDocument(InputStream inputStream) {
		try {
			// The stream is always closed in the finally block, so an entity's embedded hbm stream
			// can be consumed only once. A parse failure is logged and rethrown as
			// DataaccessException.
			XmlDoc xmlDoc = new XmlDoc();
			xmlDoc.loadFromXml(inputStream);
			return xmlDoc;
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("动态实体固化Hibernate配置文件解析错误!" + e);
			}
			throw new DataaccessException(e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private void mergeXML(XmlDoc doc, DynamicEntityMetaData entity) {
		// Only the first class element is patched; the class element needs an entity-name or name
		// attribute, or the comparison below fails with a NullPointerException.
		Node classElement = doc.getNode("/hibernate-mapping/class");
		String parentEntityName = doc.getAttributeText(classElement, "entity-name");
		if (parentEntityName == null) {
			parentEntityName = doc.getAttributeText(classElement, "name");
		}
		// The comparison is case-sensitive, but the value written is lower-cased. For example, a
		// document named "order" and an entity named "ORDER" get entity-name="order".
		if (!parentEntityName.equals(entity.getEntityName())) {
			XmlUtil.setAttriuteText(classElement, "entity-name", entity.getEntityName().toLowerCase());
		}

		// 读取自定义的子实体
		NodeList childElement = doc.getNodeList("/hibernate-mapping/class/bag/one-to-many");
		if (childElement != null && childElement.getLength() > 0) {
			// The set is reset only when the document contains bag/one-to-many entries; each entry
			// then adds its rewritten child name.
			childNameSet.clear();
			for (int i = 0; i < childElement.getLength(); i++) {
				setSonSetProperty(parentEntityName, doc, childElement.item(i), entity);
			}
		}

		// Loads changedProps and dynamicProps for this entity; the two steps below read them, so
		// this call must come first.
		initPropsGroup(entity);

		// 替换列名
		replaceChangedColumn(doc, entity);

		// 合并动态属性
		mergeDynamicProperty(doc, entity);

		// 重新构建子实体
		rebuildChilds(entity);

		Node rootElement = doc.getNode("/hibernate-mapping");

		// Each child's class mappings are added to this document's root, either taken from its own
		// merged hbm or generated as text.
		if (entity.getChilds() != null) {
			Iterator<DynamicEntityMetaData> itr = entity.getChilds().values().iterator();
			while (itr.hasNext()) {
				StringBuilder sb = new StringBuilder();

				DynamicEntityMetaData subEntity = itr.next();
				// Points the child's parent metadata at this entity's name so generated references
				// from the child use the same name.
				if (subEntity.getParent() != null) {
					subEntity.getParent().setEntityName(entity.getEntityName());
				}
				if (subEntity.getHbmInputStrem() != null) {
					XmlDoc subDoc = createDocument(subEntity.getHbmInputStrem());

					// Recursive merge of the child document; it reuses this instance's fields, so
					// afterwards they describe the child, not this entity.
					mergeXML(subDoc, subEntity);

					NodeList classList = subDoc.getNodeList("/hibernate-mapping/class");
					// The existing class nodes are captured before setNodeChildXml and re-attached
					// afterwards with addNodeList, so they stay alongside the inserted child
					// classes.
					NodeList rootList = doc.getNodeList("/hibernate-mapping/class");

					List<Node> nodeList = new ArrayList<Node>();

					if (classList != null && classList.getLength() > 0) {
						for (int i = 0; i < classList.getLength(); i++) {
							String xml = doc.getXml(classList.item(i));

							// XML and DTD headers are stripped so the class fragment can be
							// inserted under an existing root.
							xml = XmlUtil.deleteXmlHeader(xml);
							xml = XmlUtil.deleteDTDHeader(xml);

							doc.setNodeChildXml(rootElement, xml);

							nodeList.add(doc.getNode("/class"));
						}
					}

					for (Node node : nodeList) {
						doc.addNode(rootElement, node);
					}

					addNodeList(doc, rootElement, rootList);

				} else {
					// Without an hbm stream the child mapping is generated as text; the current
					// class nodes are captured first and re-attached after the insert, as in the
					// branch above.
					getHbmAsString(subEntity, sb);

					NodeList classList = doc.getNodeList("/hibernate-mapping/class");

					doc.setNodeChildXml(rootElement, sb.toString());

					addNodeList(doc, rootElement, classList);
				}
			}
		}
	}

	private void rebuildChilds(DynamicEntityMetaData entity) {
		// Runs only when the merged document named children but the entity has no child metadata
		// of its own.
		if (childNameSet.size() > 0 && (entity.getChilds() == null || entity.getChilds().size() == 0)) {

			Iterator<String> it = childNameSet.iterator();
			while (it.hasNext()) {
				String subEntityName = it.next();
				if (subEntityName.indexOf("_") >= 0) {
					// The upper-cased name is split at underscores and the first two parts are
					// used. For example, "ORDER_LINE" gives classID "order" and typeID "line", and
					// "A_B_C" gives "a" and "b".
					String[] parts = subEntityName.split("_");

					String classID = parts[0].toLowerCase();
					String typeID = parts[1].toLowerCase();

					InputStream inputStream = getSubInputStream(classID, typeID);

					// A child is added only when a stream was obtained and the name is not the
					// entity itself. Each child gets a new, empty DynamicMappingNameKey.
					if (inputStream != null && !subEntityName.equals(entity.getEntityName().toUpperCase())) {
						DynamicMappingNameKey key = new DynamicMappingNameKey();
						DynamicEntityMetaData sub = new DynamicEntityMetaData();

						sub.setEntityName(subEntityName.toLowerCase());
						sub.setHbmInputStrem(inputStream);

						if (entity.getChilds() != null) {
							entity.getChilds().put(key, sub);
						} else {
							Map<DynamicMappingNameKey, DynamicEntityMetaData> map = new HashMap<DynamicMappingNameKey, DynamicEntityMetaData>();
							map.put(key, sub);
							entity.setChilds(map);
						}
					}
				}

			}
		}
	}

	private InputStream getSubInputStream(String classID, String typeID) {
		return null;
	}

	private void setSonSetProperty(String parentEntityName, XmlDoc doc, Node node, DynamicEntityMetaData entity) {
		// The child name comes from entity-name, or from class if that is absent. It must contain
		// a dot, or substring(0, -1) throws StringIndexOutOfBoundsException.
		String childName = doc.getAttributeText(node, "entity-name");
		boolean hasEntityName = true;
		if (childName == null) {
			hasEntityName = false;
			childName = doc.getAttributeText(node, "class");
		}
		int index = childName.lastIndexOf(".");
		// The prefix before the last dot is compared with the parent name. For example, parent
		// "a.Order" and child "a.Order.Line" give subEntityName = entity name + ".Line", written
		// back lower-cased to the attribute it came from.
		if (parentEntityName.equals(childName.substring(0, index))) {
			String subEntityName = entity.getEntityName() + childName.substring(index);
			XmlUtil.setAttriuteText(node, hasEntityName ? "entity-name" : "class", subEntityName.toLowerCase());

			// Stored upper-cased so genSetItems and rebuildChilds can compare case-insensitively.
			childNameSet.add(subEntityName.toUpperCase());

			Node parent = node.getParentNode();
			// The enclosing bag element gets the table name of the matching child metadata,
			// compared case-insensitively.
			if (entity.getChilds() != null && entity.getChilds().size() > 0) {
				Iterator<DynamicEntityMetaData> itr = entity.getChilds().values().iterator();
				while (itr.hasNext()) {
					DynamicEntityMetaData subEntity = itr.next();

					if (subEntity.getEntityName().toLowerCase().equals(subEntityName.toLowerCase())) {
						XmlUtil.setAttriuteText(parent, "table", subEntity.getTableName());
					}
				}
			}

		} else if (childName.indexOf("_") >= 0) {

			// A name that does not belong to this parent and contains an underscore is rejected;
			// other foreign names are left unchanged.
			throw new DataaccessException("E0203.0002");
		}
	}

	private void replaceChangedColumn(XmlDoc doc, DynamicEntityMetaData entity) {
		Node classElement = doc.getNode("/hibernate-mapping/class");
		String tableName = entity.getTableName();

		// The class table attribute is overwritten only when the entity has a table name and it
		// differs.
		if (tableName != null && !tableName.equals(XmlUtil.getAttributeText(classElement, "table"))) {
			XmlUtil.setAttriuteText(classElement, "table", tableName);
		}

		NodeList propertyList = doc.getNodeList("/hibernate-mapping/class/property");

		// Only direct class/property nodes are renamed, not those inside dynamic-component. Each
		// property needs a name attribute, and a nested column needs one too.
		if (changedProps.size() > 0 && propertyList != null && propertyList.getLength() > 0) {
			for (int i = 0; i < propertyList.getLength(); i++) {
				Node pnode = propertyList.item(i);

				// The lookup key is the upper-cased property name, or the nested column's name
				// when one exists. For example, with {"USERCODE" to "user_no"}, a property named
				// userCode without a column child gets column="user_no".
				String column = XmlUtil.getAttributeText(pnode, "name").toUpperCase();

				Node cnode = doc.getNode(pnode, "/column");
				if (cnode != null) {
					column = XmlUtil.getAttributeText(cnode, "name").toUpperCase();
					if (changedProps.containsKey(column)) {

						XmlUtil.setAttriuteText(cnode, "name", changedProps.get(column));
					}

				} else {
					if (changedProps.containsKey(column)) {

						XmlUtil.setAttriuteText(pnode, "column", changedProps.get(column));
					}
				}

			}
		}
	}

	private void mergeDynamicProperty(XmlDoc doc, DynamicEntityMetaData entity) {
		Iterator<PropertyMetaData> it = dynamicProps.iterator();

		// Names of properties already mapped directly under the class; dynamic properties with the
		// same name are dropped below so no name is mapped twice.
		NodeList fixedNodeList = doc.getNodeList("/hibernate-mapping/class/property");
		Set<String> fixedNameSet = new HashSet<String>();

		if (fixedNodeList != null && fixedNodeList.getLength() > 0) {
			for (int i = 0; i < fixedNodeList.getLength(); i++) {

				fixedNameSet.add(doc.getAttributeText(fixedNodeList.item(i), "name"));
			}
		}

		Node dynamicElement = doc.getNode("/hibernate-mapping/class/dynamic-component");

		List<PropertyMetaData> removeList = new ArrayList<PropertyMetaData>();

		while (it.hasNext()) {
			PropertyMetaData propertyMetaData = it.next();
			if (fixedNameSet.contains(propertyMetaData.getPropName())) {
				removeList.add(propertyMetaData);
			}
		}

		dynamicProps.removeAll(removeList);

		StringBuilder sb = new StringBuilder();
		genProperty(dynamicProps, sb);

		Map<DynamicMappingNameKey, DynamicEntityMetaData> childs = entity.getChilds();
		// Uses the entity's child metadata as it stands before rebuildChilds; children already in
		// childNameSet are skipped inside genSetItems.
		genSetItems(childs, sb);

		// Any generated element is longer than one character, so this tests for non-empty output.
		if (sb.toString().length() > 1) {
			// Existing properties and sets of the dynamic-component are captured before the insert
			// and re-attached afterwards.
			NodeList propertyNodes = doc.getNodeList("/hibernate-mapping/class/dynamic-component/property");
			NodeList setNodes = doc.getNodeList("/hibernate-mapping/class/dynamic-component/set");
			doc.setNodeChildXml(dynamicElement, sb.toString());

			addNodeList(doc, dynamicElement, propertyNodes);

			addNodeList(doc, dynamicElement, setNodes);
		}
	}

	private void addNodeList(XmlDoc doc, Node rootElement, NodeList classList) {
		// A null or empty list leaves rootElement unchanged; otherwise the nodes are appended in
		// list order.
		if (classList != null && classList.getLength() > 0) {
			for (int i = 0; i < classList.getLength(); i++) {
				doc.addNode(rootElement, classList.item(i));
			}
		}
	}

	private void getHbmAsString(DynamicEntityMetaData entity, StringBuilder sb) {
		// Emits, in order: class start, cache, id and many-to-one back-references, fixed
		// properties, fixed associations, then a dynamic-component holding dynamic associations,
		// dynamic properties and child sets, then the class end.
		genClassStart(sb, entity);

		genCacheElement(sb, entity.getCacheEnum());

		initPropsGroup(entity);
		// 主键属性定义
		genIdProperty(idProps, entity, sb);

		// Reloaded because genIdProperty's many-to-one generation calls initPropsGroup on parent
		// entities, leaving the lists describing a parent rather than this entity.
		initPropsGroup(entity);

		// 固化属性定义
		genProperty(fixedProps, sb);

		// 固化关联实体定义
		genFixedEntity(entity, sb);

		genDynamicComponentStart(sb);

		genDynamicEntity(entity, sb);

		// 动态属性
		genProperty(dynamicProps, sb);

		// 增加集合映射
		genSetItems(entity.getChilds(), sb);

		genDynamicComponentEnd(sb);

		genClassEnd(sb);

		// Child mappings are appended after this class's closing tag, so each child becomes a
		// sibling class under the same root. Recursion overwrites the scratch lists, but nothing
		// for this entity reads them afterwards.
		if (entity.getChilds() != null) {
			Iterator<DynamicEntityMetaData> it = entity.getChilds().values().iterator();
			while (it.hasNext()) {
				DynamicEntityMetaData sub = it.next();
				if (sub.getHbmInputStrem() != null) {
					XmlDoc subdoc = createDocument(sub.getHbmInputStrem());

					mergeXML(subdoc, sub);

					NodeList classList = subdoc.getNodeList("/hibernate-mapping/class");
					if (classList != null && classList.getLength() > 0) {
						for (int i = 0; i < classList.getLength(); i++) {
							String xml = subdoc.getXml(classList.item(i));
							xml = XmlUtil.deleteXmlHeader(xml);
							xml = XmlUtil.deleteDTDHeader(xml);

							sb.append(xml);
						}
					}

				} else {
					getHbmAsString(sub, sb);
				}

			}
		}
	}

	private void genFixedEntity(DynamicEntityMetaData entity, StringBuilder sb) {
		// Associations held in getChild (name to metadata) that are not dynamic are mapped
		// directly inside the class element.
		Map<String, DynamicEntityMetaData> childMap = entity.getChild();

		if (childMap != null) {
			Iterator<Entry<String, DynamicEntityMetaData>> it = childMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, DynamicEntityMetaData> entry = it.next();
				if (!entry.getValue().isDynamic()) {
					genEntity(entry, entity, sb);
				}
			}
		}

	}

	private void genDynamicEntity(DynamicEntityMetaData entity, StringBuilder sb) {
		// Dynamic associations are emitted inside the dynamic-component, since getHbmAsString
		// calls this after genDynamicComponentStart.
		Map<String, DynamicEntityMetaData> childMap = entity.getChild();

		if (childMap != null) {
			Iterator<Entry<String, DynamicEntityMetaData>> it = childMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, DynamicEntityMetaData> entry = it.next();
				if (entry.getValue().isDynamic()) {
					genEntity(entry, entity, sb);
				}
			}
		}

	}

	private void genEntity(Entry<String, DynamicEntityMetaData> entry, DynamicEntityMetaData entity, StringBuilder sb) {
		DynamicEntityMappingEnum mappingEnum = entry.getValue().getMappingEnum();
		// Enum names become element names, for example One_To_One becomes "one-to-one".
		String mapping = mappingEnum.name().toLowerCase().replaceAll("_", "-");

		// 特殊处理
		DynamicEntityCascadeEnum cascadeEnum = entry.getValue().getCascadeEnum();
		String cascade = null;
		// Save_Update_Persist is spelled out because the generic rule would produce the single
		// word "save-update-persist" instead of two comma-separated styles. A null cascade
		// defaults to "save-update".
		if (DynamicEntityCascadeEnum.Save_Update_Persist.equals(cascadeEnum)) {
			cascade = "save-update,persist";
		} else if (cascadeEnum == null) {
			cascade = DynamicEntityCascadeEnum.Save_Update.name().toLowerCase().replaceAll("_", "-");
		} else {
			cascade = cascadeEnum.name().toLowerCase().replaceAll("_", "-");
		}

		DynamicEntityInverseEnum inverseEnum = entry.getValue().getInverseEnum();

		if (DynamicEntityMappingEnum.One_To_One == mappingEnum) {
			sb.append("<").append(mapping).append(" name=\"").append(entry.getKey());
			sb.append("\" entity-name=\"").append(entry.getValue().getEntityName());
			sb.append("\" class=\"").append(entry.getValue().getClassName());

			sb.append("\" lazy=\"proxy\" constrained=\"true\" cascade=\"").append(cascade).append("\">");
			sb.append("</").append(mapping).append(">");

		} else if (DynamicEntityMappingEnum.One_To_Many == mappingEnum) {
			// One-to-many is written as an inverse bag whose key columns are the child's FK
			// columns.
			sb.append("<bag name=\"").append(entry.getKey()).append("\" ");

			sb.append("cascade=\"").append(cascade).append("\" inverse=\"true\" >");

			sb.append("<key>");
			// Switches the scratch lists to the child to read its fkProps, then restores them to
			// this entity.
			initPropsGroup(entry.getValue());
			for (PropertyMetaData prop : fkProps) {
				sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
			}
			initPropsGroup(entity);

			sb.append("</key>");

			genOneToMany(entry.getValue(), sb);

			sb.append("</bag>");

		} else if (DynamicEntityMappingEnum.Many_To_One == mappingEnum) {
			// A many-to-one association needs a non-null inverse value here.
			String inverse = inverseEnum.name().toLowerCase();

			sb.append("<").append(mapping).append(" name=\"").append(entry.getKey());
			sb.append("\" entity-name=\"").append(entry.getValue().getEntityName());
			sb.append("\" class=\"").append(entry.getValue().getClassName());

			sb.append("\" cascade=\"").append(cascade).append("\" unique=\"true\">");

			// With inverse "true" the join columns are the target's FK columns; otherwise they are
			// this entity's id columns, which is why the lists are reloaded first. Mapping kinds
			// other than the three handled here emit nothing.
			if ("true".equals(inverse)) {
				initPropsGroup(entry.getValue());
				for (PropertyMetaData prop : fkProps) {
					sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
				}
				initPropsGroup(entity);
			} else {
				initPropsGroup(entity);
				for (PropertyMetaData prop : idProps) {
					sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
				}
			}

			sb.append("</").append(mapping).append(">");
		}
	}

	private static String keyWordTransfer(String columnName) {
		// For example, if KEYWORD contains "order", the column "Order" becomes "[ORDER]"; names
		// not in the set come back unchanged.
		if (KEYWORD.contains(columnName.toLowerCase())) {
			return "[" + columnName.toUpperCase() + "]";
		}

		return columnName;
	}

	private void genSetItems(Map<DynamicMappingNameKey, DynamicEntityMetaData> childs, StringBuilder sb) {
		// A null child map emits nothing. Each remaining child becomes an inverse set keyed by its
		// one-to-many name.
		if (childs == null) {
			return;
		}
		Iterator<Entry<DynamicMappingNameKey, DynamicEntityMetaData>> it = childs.entrySet().iterator();
		while (it.hasNext()) {
			Entry<DynamicMappingNameKey, DynamicEntityMetaData> entry = it.next();

			DynamicEntityCascadeEnum cascadeEnum = entry.getValue().getCascadeEnum();
			if (childNameSet.contains(entry.getValue().getEntityName().toUpperCase())) {
				continue;
			}

			// 一对多的级联，是指通过父实体操作子实体的级联方式，一般设置为save-update
			String cascade = cascadeEnum == null ? DynamicEntityCascadeEnum.Save_Update.name() : cascadeEnum.name();

			// 特殊处理
			if (DynamicEntityCascadeEnum.Save_Update_Persist.name().equalsIgnoreCase(cascade)) {
				cascade = "save-update,persist";
			} else {
				cascade = cascade.toLowerCase().replaceAll("_", "-");
			}

			sb.append("<set name=\"").append(entry.getKey().getOneToManyName()).append("\" ");

			sb.append("cascade=\"").append(cascade).append("\" inverse=\"true\" >");

			// Leaves the scratch lists describing the child, or its parent, after this method;
			// callers that read them later reload them.
			initPropsGroup(entry.getValue());
			sb.append("<key>");

			if (fkProps.size() == 0) {
				// 子实体无外键时使用父实体主键列
				initPropsGroup(entry.getValue().getParent());
				for (PropertyMetaData prop : idProps) {
					sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
				}
			} else {
				for (PropertyMetaData prop : fkProps) {
					sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
				}
			}

			sb.append("</key>");

			genOneToMany(entry.getValue(), sb);
			sb.append("</set>");
		}
	}

	private void initPropsGroup(DynamicEntityMetaData entity) {
		// Null entity or null properties leave the previous contents untouched, so the lists still
		// describe the last entity loaded.
		if (entity == null || entity.getProps() == null) {
			return;
		}

		idProps.clear();
		fkProps.clear();
		fixedProps.clear();
		dynamicProps.clear();
		changedProps.clear();

		for (PropertyMetaData prop : entity.getProps()) {
			// Each property must have a non-null column name. For example, property userCode with
			// column user_no adds "USERCODE" to user_no. Properties of a kind other than the four
			// listed go into no list.
			if (!prop.getColumnName().equals(prop.getPropName())) {

				changedProps.put(prop.getPropName().toUpperCase(), prop.getColumnName());
			}
			if (prop.getPropEnum().equals(PropertyTypeEnum.ID)) {
				idProps.add(prop);
			} else if (prop.getPropEnum().equals(PropertyTypeEnum.FK)) {
				fkProps.add(prop);
			} else if (prop.getPropEnum().equals(PropertyTypeEnum.FIXED)) {
				fixedProps.add(prop);
			} else if (prop.getPropEnum().equals(PropertyTypeEnum.DYNAMIC)) {
				dynamicProps.add(prop);
			}
		}
	}

	private void genIdProperty(List<PropertyMetaData> idPropes, DynamicEntityMetaData entity, StringBuilder sb) {

		// Reads the idProps field filled by the caller. One id becomes an id element with an
		// assigned generator, several become a composite-id, and none emits no id element.
		if (idProps.size() == 1) {
			String type = getIDType(idProps.get(0).getPropTypeEnum());// 主键类型
			String name = idProps.get(0).getPropName();// 主键名称
			sb.append("<id name=\"").append(name);
			sb.append("\" type=\"").append(type).append("\">");
			if (type.equals("string")) {
				// The id column name is the property name, not its column name, and it is not
				// passed through keyWordTransfer.
				sb.append("<column name=\"" + name + "\" length=\"");
				sb.append(STRING_PRIMERY_KEY_LENGTH).append("\" />");
			}
			sb.append("<generator class=\"assigned\" />").append("</id>");
		} else if (idProps.size() > 1) {
			sb.append("<composite-id>");
			for (PropertyMetaData prop : idProps) {
				String name = prop.getPropName();// 主键名称
				sb.append("<key-property name=\"").append(name);
				String type = getIDType(prop.getPropTypeEnum());// 主键类型
				sb.append("\" type=\"").append(type).append("\">");
				if (type.equals("string")) {
					sb.append("<column name=\"" + name + "\" length=\"").append(STRING_PRIMERY_KEY_LENGTH).append("\" />");
				}
				sb.append("</key-property>");
			}
			sb.append("</composite-id>");
		}

		// A level of -1 walks the whole parent chain; a positive level limits how many ancestors
		// are walked; 0 or other negative values emit no back-reference.
		if (entity.getManyToOneLevel() == -1) {
			genManyToOne(entity, sb);
		} else if (entity.getManyToOneLevel() > 0) {
			int level = entity.getManyToOneLevel();
			genManyToOneByLevel(entity, sb, level);
		}
	}

	private void genManyToOneByLevel(DynamicEntityMetaData entity, StringBuilder sb, int level) {
		// For example, level 2 emits a many-to-one to the parent (level becomes 1), then to the
		// grandparent (level 0), then stops. Each element is marked insert and update false, so
		// Hibernate treats the association as read-only.
		DynamicEntityMetaData parent = entity.getParent();
		if (parent != null && level > 0) {
			level--;
			String manyToOneName = getManyToOneName(parent, entity);
			// When the parent has no name for this child, the element is skipped but the walk
			// still continues upward.
			if (manyToOneName != null && manyToOneName.length() > 0) {
				sb.append("<many-to-one name=\"").append(manyToOneName);
				sb.append("\" entity-name=\"").append(parent.getEntityName());
				sb.append("\"").append(" update=\"false\" insert=\"false\" >");

				initPropsGroup(parent);
				for (PropertyMetaData prop : idProps) {
					sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
				}
				sb.append("</many-to-one>");
			}
			genManyToOneByLevel(parent, sb, level);
		}
	}

	/**
	 * 设置本实体为多端。
	 *
	 * @param entity
	 * @param sb
	 */
	private void genManyToOne(DynamicEntityMetaData entity, StringBuilder sb) {
		// Emits a read-only many-to-one for every ancestor up the parent chain, using each
		// parent's id columns as join columns; it stops at an entity without a parent.
		DynamicEntityMetaData parent = entity.getParent();
		if (parent != null) {
			String manyToOneName = getManyToOneName(parent, entity);
			if (manyToOneName != null && manyToOneName.length() > 0) {
				sb.append("<many-to-one name=\"").append(manyToOneName);
				sb.append("\" entity-name=\"").append(parent.getEntityName());
				sb.append("\"").append(" update=\"false\" insert=\"false\" >");

				initPropsGroup(parent);
				for (PropertyMetaData prop : idProps) {
					sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName())).append("\" />");
				}
				sb.append("</many-to-one>");
			}
			genManyToOne(parent, sb);
		}
	}

	private static String getManyToOneName(DynamicEntityMetaData parent, DynamicEntityMetaData child) {
		// The parent's child map must be non-null. The name comes from the key whose value equals
		// the child, and null is returned when no entry matches.
		Iterator<Entry<DynamicMappingNameKey, DynamicEntityMetaData>> it = parent.getChilds().entrySet().iterator();
		while (it.hasNext()) {
			Entry<DynamicMappingNameKey, DynamicEntityMetaData> entry = it.next();
			if (entry.getValue().equals(child)) {
				return entry.getKey().getManyToOneName();
			}
		}
		return null;
	}

	private static void genOneToMany(DynamicEntityMetaData entity, StringBuilder sb) {
		// A null or empty entity name emits nothing, leaving the surrounding bag or set without a
		// one-to-many element.
		String oneToManyName = entity.getEntityName();

		if (oneToManyName != null && oneToManyName.length() > 0) {
			sb.append("<one-to-many entity-name=\"").append(oneToManyName).append("\" />");
		}
	}

	private static void genProperty(List<PropertyMetaData> props, StringBuilder sb) {
		// <property name="address"> <column name="address_c"
		// length="512"/> </property>
		// <property name="userCode" type="java.lang.String"> <column
		// name="user_no" length="11" /> </property>
		for (PropertyMetaData prop : props) {
			// Enum properties get a nested EnumType element with the enum class as parameter, so
			// getColumnType's result is used here only to choose the column attributes.
			if (PropertyDataTypeEnum.EnumType.equals(prop.getPropTypeEnum())) {
				sb.append("<property name=\"").append(prop.getPropName()).append("\">");
				sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName()));
				String type = getColumnType(prop);
				if (type.equals("string") || type.startsWith(STRING_TYPE_CLASS)) {
					sb.append("\" length=\"").append(prop.getPropTypeLen()).append("\"/>");
				} else if (type.startsWith(SHORT_TYPE_CLASS) || type.startsWith(INTEGER_TYPE_CLASS) || type.startsWith(LONG_TYPE_CLASS)) {
					sb.append("\" length=\"").append(prop.getPropTypeLen()).append("\"/>");
				} else if (type.startsWith(BIG_DECIMAL_TYPE_CLASS)) {
					sb.append("\" length=\"").append(prop.getPropTypeLen()).append("\" scale=\"").append(prop.getPropTypeDec()).append("\"/>");
				} else {
					sb.append("\"/>");
				}

				sb.append("<type name=\"org.hibernate.type.EnumType\">");
				sb.append("<param name=\"enumClass\">").append(prop.getPropTypeEnumImpl());
				sb.append("</param></type></property>");
			} else {
				sb.append("<property name=\"").append(prop.getPropName());
				String type = getColumnType(prop);
				// The type string already carries extra attributes. For example, STRING with
				// length 50 gives type="...StringType" length="50" on the property, and the column
				// below then also gets length="50".
				sb.append("\" type=\"").append(type).append("\">");
				sb.append("<column name=\"").append(keyWordTransfer(prop.getColumnName()));
				if (type.equals("string") || type.startsWith(STRING_TYPE_CLASS)) {
					sb.append("\" length=\"").append(prop.getPropTypeLen()).append("\"/>");
				} else if (type.startsWith(SHORT_TYPE_CLASS) || type.startsWith(INTEGER_TYPE_CLASS) || type.startsWith(LONG_TYPE_CLASS)) {
					sb.append("\" length=\"").append(prop.getPropTypeLen()).append("\"/>");
				} else if (type.startsWith(BIG_DECIMAL_TYPE_CLASS)) {
					// For a BigDecimal with length 10 and decimals 2, both the property and the
					// column get precision or length 10 with scale 2.
					sb.append("\" length=\"").append(prop.getPropTypeLen()).append("\" scale=\"").append(prop.getPropTypeDec()).append("\"/>");
				} else {
					sb.append("\"/>");
				}
				sb.append("</property>");
			}
		}

	}

	private static void genHibernateMappingStart(StringBuilder sb, DynamicEntityMetaData entity) {

		// Unless the entity requests auto-import, the root element sets auto-import="false".
		if (entity.isAutoImport()) {
			sb.append("<hibernate-mapping>");
		} else {
			sb.append("<hibernate-mapping auto-import=\"false\">");
		}
	}

	private static void genHibernateMappingEnd(StringBuilder sb) {
		sb.append("</hibernate-mapping>");
	}

	private static void genCacheElement(StringBuilder sb, DynamicEntityCacheEnum cacheEnum) {
		if (cacheEnum != null) {
			// Enum names become the usage value, with underscores turned into hyphens and letters
			// lower-cased, for example A_B becomes "a-b".
			String usage = cacheEnum.name().toLowerCase().replaceAll("_", "-");
			sb.append("<cache usage=\"").append(usage).append("\" />");
		}
	}

	private static void genClassStart(StringBuilder sb, DynamicEntityMetaData entity) {

		// <class name="com.syrotro.domain.Organization" table="organization" entity-name="OrganizationExt">
		sb.append("<class entity-name=\"").append(entity.getEntityName());
		sb.append("\" name=\"").append(entity.getClassName());
		sb.append("\" table=\"").append(entity.getTableName()).append("\"> ");
	}

	private static void genClassEnd(StringBuilder sb) {
		sb.append("</class>");
	}

	private static void genDynamicComponentStart(StringBuilder sb) {
		// <dynamic-component name="dynamicProperties" insert="true"
		// update="true" optimistic-lock="true" unique="false">
		sb.append("<dynamic-component insert=\"true\" name=\"dynamicProperties\" ");
		sb.append("optimistic-lock=\"true\" unique=\"false\" update=\"true\"> ");
	}

	private static void genDynamicComponentEnd(StringBuilder sb) {
		sb.append("</dynamic-component>");
	}

	private static String getIDType(PropertyDataTypeEnum enm) {
		// A null value fails in the switch. TEXT and any type not listed map to "string", which
		// makes genIdProperty add a length-36 column.
		switch (enm) {
		case Short:
			return "java.lang.Short";
		case INTEGER:
			return "java.lang.Integer";
		case LONG:
			return "java.lang.Long";
		case BIG_DECIMAL:
			return BIG_DECIMAL_TYPE_CLASS;
		case STRING:
			return "string";
		case TEXT:
			return "string";
		case DATE:
			return "java.util.Date";
		case TIMESTAMP:
			return "timestamp";
		default:
			return "string";
		}
	}

	private static String getColumnType(PropertyMetaData prop) {
		PropertyDataTypeEnum type = prop.getPropTypeEnum();
		// The returned text is a type name, often followed by a closing quote and further
		// attributes, meant to be placed inside type="..." by genProperty. A missing type fails
		// with the property serialised as JSON.
		if (type == null) {
			throw new RuntimeException("propType is null, entity: " + JSON.toJSONString(prop));
		}
		switch (type) {
		case Short:
			return SHORT_TYPE_CLASS + "\" precision=\"" + prop.getPropTypeLen();
		case INTEGER:
			return INTEGER_TYPE_CLASS + "\" precision=\"" + prop.getPropTypeLen();
		case LONG:
			return LONG_TYPE_CLASS + "\" precision=\"" + prop.getPropTypeLen();
		case BIG_DECIMAL:
			return BIG_DECIMAL_TYPE_CLASS + "\" precision=\"" + prop.getPropTypeLen() + "\" scale=\"" + prop.getPropTypeDec();
		case STRING:
			return STRING_TYPE_CLASS + "\" length=\"" + prop.getPropTypeLen();
		case TEXT:
			return "text";
		case DATE:
			return DATE_TYPE_CLASS;
		case TIMESTAMP:
			return "timestamp";
		case Byte:
			return "java.lang.Byte\" precision=\"" + prop.getPropTypeLen();
		case BLOB:
			return "blob";
		case CLOB:
			return "clob";
		case BOOLEAN:
			return "boolean";
		default:
			return "string";
		}
	}

}
