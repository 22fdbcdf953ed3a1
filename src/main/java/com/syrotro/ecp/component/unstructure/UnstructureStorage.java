/*
 * Sends every attachment read, write and delete call to one backend context chosen by storage
 * type, and can create the attachment tables when the data source is injected. init() takes the
 * type from the ecp.default.storage system property, or from UNSTRUCTURE_DEFAULT_STORAGE in the
 * properties when that is empty. It then builds or picks the matching context and fills any
 * missing reference, summary or detail collaborators from the Spring context. All interface
 * methods go through getDefaultService(), so init() has to run before any of them, and
 * setProperties() before init() when the properties fallback is needed.
 */
package com.syrotro.ecp.component.unstructure;

import com.syrotro.ecp.component.unstructure.atm.AtmStorageConfig;
import com.syrotro.ecp.component.unstructure.context.IAttachmentReferenceContext;
import com.syrotro.ecp.component.unstructure.context.IEntityAttachmentContext;
import com.syrotro.ecp.component.unstructure.context.spi.AbstractAttachmentContext;
import com.syrotro.ecp.component.unstructure.context.spi.CosAttachmentContext;
import com.syrotro.ecp.component.unstructure.context.spi.FileAttachmentContext;
import com.syrotro.ecp.component.unstructure.context.spi.ObsAttachmentContext;
import com.syrotro.ecp.component.unstructure.context.spi.SFTPAttachmentContext;
import com.syrotro.ecp.component.unstructure.hdfs.HdfsStorageConfig;
import com.syrotro.ecp.component.unstructure.obs.ObsTemplate;
import com.syrotro.ecp.component.unstructure.oss.OssStorageConfig;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentDetailRole;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentSummaryRole;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.config.DatabaseType;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.storage.IUnStructureStorage;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.sftp.SFTPUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;
import com.syrotro.necp.core.service.tool.SpringUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 非结构化组件存储接口实现类
 *
 */
@Service
@Transactional
public class UnstructureStorage implements IUnStructureStorage {
	
	/**
	 * Shared by all instances; written to when the table probe in initSchema fails.
	 */
	private static IEcpLog log = EcpLogFactory.getLog(UnstructureStorage.class);
	
	/**
	 * Starts as an empty set so lookups have an object to query until setProperties replaces it.
	 */
	private Properties properties = new Properties();

	/**
	 * 附件存储服务(数据库服务)
	 */
	private IEntityAttachmentContext entityAttachmentContext = null;

	/**
	 * Used by initSchema both for the table probe query and for running the schema scripts.
	 */
	private DataSource dataSource;
	
	/**
	 * Setter injection runs initSchema at once, so schema creation happens as soon as Spring
	 * supplies the data source. nwEnv is already set at that point because field initializers run
	 * during construction, before any setter.
	 */
	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		
		initSchema();
	}
	
	/**
	 * @param entityAttachmentContext the entityAttachmentContext to set
	 */
	@Autowired
	@Qualifier("entityAttachmentContext")
	public void setEntityAttachmentContext(IEntityAttachmentContext entityAttachmentContext) {
		// Becomes the backend for the DB type and for any empty or unrecognised storage type.
		this.entityAttachmentContext = entityAttachmentContext;
	}

	/**
	 * 实际引用的服务
	 */
	private IEntityAttachmentContext service = null;
	
	/**
	 * 是否NW环境
	 */
	private boolean nwEnv = "dap".equals(ServerProps.getProperty("ecp.env"));

	/**
	 * 设置配置属性
	 * @param properties
	 */
	public void setProperties(Properties properties) {
		// Replaces the whole set; init reads each UNSTRUCTURE_* key from it only when the matching
		// system property is empty.
		this.properties = properties;
	}
	
	/**
	 * 根据存储类型初始化实际引用的服务
	 */
	protected void init() {
		// Overrides UNSTRUCTURE_FILE_STORAGEADDRESS for the FILE and SFTP backends; the other
		// storage types do not read it.
		String sysProStorageAddress = System.getProperty("ecp.unstructure.storageaddress");

		// For example, -Decp.default.storage=FILE wins over UNSTRUCTURE_DEFAULT_STORAGE=DB in the
		// properties.
		String storeType = System.getProperty("ecp.default.storage"); 
		if (StringUtil.isEmpty(storeType)){
			storeType = (String) properties.get("UNSTRUCTURE_DEFAULT_STORAGE");
		}

		// Matching is exact and case-sensitive, so "db" falls through to the final else, which
		// also picks the database context.
		if ("DB".equals(storeType)){
			service = this.entityAttachmentContext;
		} else if ("FILE".equals(storeType)) {
			service = new FileAttachmentContext();
			//设置存储地址
			if (StringUtil.isEmpty(sysProStorageAddress)){
				sysProStorageAddress = properties.get("UNSTRUCTURE_FILE_STORAGEADDRESS").toString();
			}
			
			// When the address is still empty after the fallback, no address is set on the file
			// context.
			if (StringUtil.isNotEmpty(sysProStorageAddress)){
				((FileAttachmentContext)service).setStorageAddress(sysProStorageAddress);
			}
		} else if ("SFTP".equals(storeType)) {
			service = new SFTPAttachmentContext();
		
			//设置存储地址
			if (StringUtil.isEmpty(sysProStorageAddress)){
				sysProStorageAddress = properties.get("UNSTRUCTURE_FILE_STORAGEADDRESS").toString();
			}
			
			if (StringUtil.isNotEmpty(sysProStorageAddress)){
				((SFTPAttachmentContext)service).setStorageAddress(sysProStorageAddress);
				// SFTPUtil is switched to SFTP mode only when an address is present; with an empty
				// address the SFTP context is still created, but the flag keeps its previous
				// value.
				SFTPUtil.setUseSFTP(true);
			}
		} else if ("COS".equals(storeType)) {
			service = this.createCosAttachmentContext();
		}  else if ("HDFS".equals(storeType)) {
			// The HDFS, OSS and ATM contexts come from static factory methods on their config
			// classes; only COS and OBS are configured in this class.
			service = HdfsStorageConfig.buildContext();
		} else if ("OSS".equals(storeType)) {
			service = OssStorageConfig.buildContext();
		} else if ("OBS".equals(storeType)) {
			service = createObsAttachmentContext();
		}  else if ("ATM".equals(storeType)) {
			service = AtmStorageConfig.buildContext();
		} else {
			service = this.entityAttachmentContext;
		}

		// The cast requires every chosen context to extend AbstractAttachmentContext, the injected
		// DB context included; otherwise init ends with a ClassCastException before any
		// collaborators are set.
		configMembersIf((AbstractAttachmentContext) service);
	}
	
	/**
	 * 创建cos附件处理类
	 */
	private CosAttachmentContext createCosAttachmentContext(){
		CosAttachmentContext ctx = new CosAttachmentContext();
		// Each COS setting prefers the system property and falls back to the properties. Because
		// String.valueOf turns a missing key into the text "null", a setting absent from both
		// places reaches the context as that text, not as null.
		String cosEndpoint = System.getProperty("UNSTRUCTURE_COS_ENDPOINT");
		if (StringUtil.isEmpty(cosEndpoint)){
			cosEndpoint = String.valueOf(this.properties.get("UNSTRUCTURE_COS_ENDPOINT"));
		}
		String cosAccessKey = System.getProperty("UNSTRUCTURE_COS_ACCESS_KEY");
		if (StringUtil.isEmpty(cosAccessKey)){
			cosAccessKey = String.valueOf(this.properties.get("UNSTRUCTURE_COS_ACCESS_KEY"));
		}
		String cosSecretKey = System.getProperty("UNSTRUCTURE_COS_SECRET_KEY");
		if (StringUtil.isEmpty(cosSecretKey)){
			cosSecretKey = String.valueOf(this.properties.get("UNSTRUCTURE_COS_SECRET_KEY"));
		}
		String cosBucketPrefix = System.getProperty("UNSTRUCTURE_COS_BUCKET_PREFIX");
		if (StringUtil.isEmpty(cosBucketPrefix)){
			cosBucketPrefix = String.valueOf(this.properties.get("UNSTRUCTURE_COS_BUCKET_PREFIX"));
		}
		ctx.setcosEndpoint(cosEndpoint);
		ctx.setcosAccessKey(cosAccessKey);
		ctx.setcosSecretKey(cosSecretKey);
		ctx.setcosBucketPrefix(cosBucketPrefix);
		// Called after all four setters so the COS client is set up with the final endpoint, keys
		// and bucket prefix.
		ctx.initCos();
		return ctx;
	}

	/**
	 * 创建obs附件处理类
	 */
	private ObsAttachmentContext createObsAttachmentContext(){
		// OBS settings come only from system properties, with no fallback to the properties set.
		// When a property is absent, the endpoint becomes "required", the keys become empty and
		// the bucket becomes "default".
		String endPoint = System.getProperty("ecp.unstructure.obs.endPoint","required");
		String accessKey = System.getProperty("ecp.unstructure.obs.accessKey","");
		String secretKey = System.getProperty("ecp.unstructure.obs.secretKey","");
		String bucketName = System.getProperty("ecp.unstructure.obs.bucketName","default");
		ObsTemplate template = new ObsTemplate(endPoint,bucketName);
		// Credentials are set on the template after construction and before it is wrapped in the
		// context.
		template.setAccessKey(accessKey);
		template.setSecretKey(secretKey);
		return new ObsAttachmentContext(template);
	}
	

	/**
	 * 初始化表结构
	 */
	private void initSchema() {
		try {
			// Only the exact text "true" enables this; a missing value or "TRUE" returns before
			// the database is touched.
			String enabled = ServerProps.getProperty("ecp.unstructure.init-schema", "false");
			if (!"true".equals(enabled)) {
				return;
			}
			
			String schemaPath = null;//sql脚本路径
			//1.获取数据库类型
			DatabaseType databaseType = EcpService.getConfigService().getApplicationConfig().getDatabaseType();
			// A missing database type is treated like H2 and gets the H2 script.
			if (databaseType == null) {//null
				if (nwEnv) {
					schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-h2-nw.sql";
				} else {
					schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-h2.sql";
				}
			} else if (databaseType.equals(DatabaseType.Oracle) || databaseType.equals(DatabaseType.DM)) {
				//2.可能已存在，则不执行
				JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
				
				// Stays null when the probe query throws, which is how a missing table is
				// detected. Any successful count, even 0 for an empty table, leaves schemaPath
				// null, so no script runs.
				Number retCount = null;
				try {
					if (nwEnv) {
						// The NW environment probes FM_NECP_US_ATTACHMENT_SUMMARY; other
						// environments probe T_SYS_ATTACHMENT_SUMMARY.
						retCount = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM FM_NECP_US_ATTACHMENT_SUMMARY", Number.class);
					} else {
						retCount = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM T_SYS_ATTACHMENT_SUMMARY", Number.class);
					}
				}
				catch( Throwable th) {
					// Throwable is caught, so any failure of the probe is read as tables not yet
					// created.
					log.info("执行查询出错，判断为未初始化非结构化表结构，需要进行初始化");
				}
				
				//3.如果表不存在，去更新表
				if (retCount == null) {
					if (nwEnv) {
						schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-oracle-nw.sql";
					} else {
						schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-oracle.sql";
					}
				}
			} else if (databaseType.equals(DatabaseType.H2)) {
				// Unlike Oracle and DM, H2 and MySQL are not probed, so their script runs every
				// time the flag is enabled. Database types not listed here leave schemaPath null
				// and nothing runs.
				if (nwEnv) {
					schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-h2-nw.sql";
				} else {
					schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-h2.sql";
				}
			} else if(databaseType.equals(DatabaseType.MySql)) {
				if (nwEnv) {
					schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-mysql-nw.sql";
				} else {
					schemaPath = "classpath*:/META-INF/ecp-db/unstructure-schema-mysql.sql";
				}
			}
			
			//4.执行更新sql脚本
			if (schemaPath != null) {
				// The classpath*: prefix makes the resolver collect the script from every
				// classpath root. Several jars with the same path each add one script, in the
				// order the resolver returns them.
				PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
				Resource[] resources = resolver.getResources(schemaPath);
				ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
				
				for (Resource resource : resources) {
					populator.addScript(resource);
				}
				// Runs all collected scripts against dataSource; a failing statement raises an
				// exception that the outer catch handles.
				DatabasePopulatorUtils.execute(populator, dataSource);
			}
		} catch (Exception ex) {
			// Every exception is printed and swallowed, so setDataSource and bean creation go on
			// even when schema setup fails.
			ex.printStackTrace();
		}
	}
	
	/**
	 * 设置相关IF
	 */
	private void configMembersIf(AbstractAttachmentContext context){
		// Each collaborator is filled only when still null, so values the context already holds
		// are kept. Beans are looked up by type from the Spring context.
		if (null == context.getAttachmentReferenceContext()){
			IAttachmentReferenceContext bean = SpringUtil.getSpringBean(IAttachmentReferenceContext.class);
			context.setAttachmentReferenceContext(bean);
		}

		if (null == context.getAttachmentSummaryRole()){
			IEntityAttachmentSummaryRole role = SpringUtil.getSpringBean(IEntityAttachmentSummaryRole.class);
			context.setEntityAttachmentSummaryRole(role);
		}
		
		if (null == context.getAttachmentDetailRole()){
			IEntityAttachmentDetailRole role = SpringUtil.getSpringBean(IEntityAttachmentDetailRole.class);
			context.setEntityAttachmentDetailRole(role);
		}
	}

	/**
	 * 获取默认可用服务
	 */
	private IEntityAttachmentContext getDefaultService(){
		// Returns the context chosen by init, or null before init has run.
		return this.service;
	}
	
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey) {
		// This and each method below hand their arguments unchanged to the selected context. The
		// class-level @Transactional wraps each call in a transaction when it is made through the
		// Spring proxy.
		return this.getDefaultService().getSummariesByYwkey(ywkey);
	}

	@Override
	public List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey) {
		return this.getDefaultService().getSummariesAndDetailsByYwkey(ywkey);
	}

	@Override
	public List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(String ywkey) {
		return this.getDefaultService().getAllSummariesAndDetailsByYwkey(ywkey);
	}

	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkeys(List<String> ywkeys) {
		return this.getDefaultService().getSummariesByYwkeys(ywkeys);
	}

	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		return this.getDefaultService().getDetailByResId(resId);
	}

	@Override
	public EntityAttachmentSummaryVO getSummaryByResId(String resId) {
		return this.getDefaultService().getSummaryByResId(resId);
	}

	@Override
	public EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId) {
		return this.getDefaultService().getSummaryAndDetailByResId(resId);
	}

	@Override
	public void updateSummaryFormalStatusByYwkeyOrResId(String ywkeyOrResId) {
		this.getDefaultService().updateSummaryFormalStatusByYwkeyOrResId(ywkeyOrResId);
	}

	@Override
	public void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		this.getDefaultService().updateSummariesBySummaries(summaries);
	}

	@Override
	public void updateSummaryYwkeyByResId(String resId, String ywkey) {
		this.getDefaultService().updateSummaryYwkeyByResId(resId, ywkey);
	}

	@Override
	public String addDetailWithInputStream(InputStream data) {
		// The returned string is whatever the selected backend returns for the stored data.
		return this.getDefaultService().addDetailWithInputStream(data);
	}

	@Override
	public InputStream getDetailDataByResId(String resId) {
		return this.getDefaultService().getDetailDataByResId(resId);
	}

	@Override
	public void deleteSummariesAndDetailsByYwkey(String ywkey) {
		this.getDefaultService().deleteSummariesAndDetailsByYwkey(ywkey);
	}

	@Override
	public void deleteSummaryAndDetailByResId(String resId) {
		this.getDefaultService().deleteSummaryAndDetailByResId(resId);
	}

	@Override
	public String saveSummaryAndDetailTemp(EntityAttachmentSummaryVO attachmentSummaryVO) {
		return this.getDefaultService().saveSummaryAndDetailTemp(attachmentSummaryVO);
	}

	@Override
	public String saveSummaryAndDetail(EntityAttachmentSummaryVO attachmentSummaryVO) {
		return this.getDefaultService().saveSummaryAndDetail(attachmentSummaryVO);
	}

	@Override
	public void saveSummariesAndDetails(List<EntityAttachmentSummaryVO> attachmentSummaryVOs) {
		this.getDefaultService().saveSummariesAndDetails(attachmentSummaryVOs);
	}

	@Override
	public List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys) {
		// Like the other forwarding methods, this adds no handling of its own for null or empty
		// input, so an empty ywkeys list gets whatever result the selected context gives.
		return this.getDefaultService().getDetailsByYwkeys(ywkeys);
	}

}
