/*
 * Applies a per-thread company id to the database session on Oracle or DM. handleEvent decides
 * once whether the feature is on. A thread's ThreadLocal flag must then be false, either from
 * init() or by default when VPD is always enabled, before either setLoginVPD variant acts. That
 * variant sets the flag to true, so later calls in the thread skip until clear() removes it. The
 * id comes from getContextCompId, which searches the login, business and data contexts in turn.
 */
package com.syrotro.ecp.core.service.dataaccess.vpd;

import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.core.framework.tool.OrgUtil;
import com.syrotro.ecp.core.web.login.LoginContextHolder;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.jpa.DatabaseEvent;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.VPDUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.springframework.orm.jpa.vendor.Database;

/**
 * 设置VPD单位id的处理类
 * 
 *
 */
public class VPDCompIDSetter implements DatabaseEvent {
	
	/**
	 * Set from the necp.vpd.enabled property in handleEvent. It is read only when a thread's flag
	 * is first created, so it decides whether threads start at false (apply) or null (skip).
	 */
	private static boolean isAlwaysEnabled = false;
	
	/**
	 * Per-thread state: null means do not apply, false means apply on the next setLoginVPD call,
	 * and true means already applied. After clear(), the next get recomputes this initial value.
	 */
	private static final ThreadLocal<Boolean> VPD_SETTED = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			if (VPDCompIDSetter.isAlwaysEnabled) {
				return false;
			} else {
				//null:当前线程不设置VPD
				return null;
			}
		}
	};
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(VPDCompIDSetter.class);
	
	/**
	 * Master switch set by handleEvent; while false, both setLoginVPD methods return at once.
	 */
	private static boolean supportVpd = false;
	
	/**
	 * 获取当前执行请求的单位id,
	 * @return 登录上下文或数据上下文中的单位id,如果获取不到,返回null
	 */
	public static String getContextCompId(){
		String compId = null;
		
		//尝试从登录上下文中获取登录单位id
		ILoginContext loginContext = LoginContextHolder.INSTANCE.getLoginContext();
		// An org id found in the current login context is returned as is; only the data-context
		// fallbacks below convert their id before returning it.
		if(null != loginContext){
			compId = loginContext.getLoginOrgId();
		}
		if(null == compId){
			IEcpDataContext dataContext = DataContextUtil.getCurrentDataContext();
			
			if(null == dataContext){
				if(LOG.isDebugEnabled())
					LOG.debug("事务开始,无法获取到上下文信息,不设置VPD compId,线程:" + Thread.currentThread().getId());
			}else{
			
				//尝试从事务上下文获取会话中的compid
				IBusinessContext businessContext = dataContext.getBusinessContext();
				
				// When a business context exists, only its org id is used and the data context's
				// login context is not consulted.
				if(null == businessContext){
					//获取从登录上下文中获取登录单位，有可能为null
					ILoginContext logContext = dataContext.getLoginContext();
					
					if(null == logContext){
						if(LOG.isDebugEnabled())
							LOG.debug("事务开始,无法获取到登录上下文信息,不设置VPD compId,线程:" + Thread.currentThread().getId());
					}else{
						//由登录单位获取真实的单位id
						compId = RuntimeEnvUtil.INSTANCE.getRealCompID(logContext.getLoginOrgId());
					}
				}else{
					String orgId = businessContext.getOrgId();
					if(null == orgId){
						if(LOG.isDebugEnabled())
							LOG.debug("事务开始,无法获取到业务上下文信息,不设置VPD compId,线程:" + Thread.currentThread().getId());
					}else{
						//根据登录单位获取compId
						compId = OrgUtil.INSTANCE.getUnitByOrgId(orgId);
					}
				}
			}
		}
		return compId;
	}

	/**
	 * 在当前事务中设置登录单位的vpd策略,每个线程只设置一次
	 */
	public static void setLoginVPD(){
		try {
			if (!supportVpd) {
				return;
			}
			Boolean vpdStatus = VPD_SETTED.get();
			// Skips when this thread was never marked by init() (null) or has already applied the
			// policy (true).
			if (vpdStatus == null || vpdStatus == true) {
				return;
			}
			// The flag is set before the id is looked up, so an empty id or an exception still
			// leaves it true, and this thread does not retry until clear().
			VPD_SETTED.set(true);
			
			String compId = getContextCompId();
			if(StringUtil.isNotEmptyString(compId)){
				LOG.info("当前VPD为登录单位:" + compId + ",线程:" + Thread.currentThread().getId());
				VPDUtil.setVPDCompIDEnabledInTransaction(compId);
			}else{
				LOG.info("事务开始,无法获取到登录信息,不设置VPD compId,线程:" + Thread.currentThread().getId());
			}
		} catch(Exception ex) {
			LOG.error("setLoginVPD异常，该异常有可能会导致事务回滚失败", ex);
			throw new RuntimeException(ex);
		}
	}

	//分布式事务下由JtaLocalTransactionVpdSupport调用,直接在本地连接上设置vpd策略
	public static void setLoginVPD(Connection connection) {
		if(!supportVpd){
			return;
		}
		Boolean vpdStatus = VPD_SETTED.get();
		if(vpdStatus==null||vpdStatus==true){
			return;
		}
		VPD_SETTED.set(true);//标记为已设置,防止重复设置
		String compId = getContextCompId();
		String message = "分布式事务环境下设置本地事务的vpd策略";
		if(StringUtil.isNotEmptyString(compId)){
			// MessageFormat turns ''{0}'' into the id wrapped in single quotes, and quotes inside
			// the id are doubled first; for example O'K becomes 'O''K' in the PL/SQL call.
			String sql = MessageFormat.format("BEGIN\n"+
												"vPD_PKG.SET_CONTEXT_COMPID(''{0}'');\n"+
				                              "END;", compId.replace("'", "''"));
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
				if(LOG.isDebugEnabled()){
					LOG.debug(message+ "成功:" + compId);
				}
			} catch (SQLException e) {
				if(LOG.isErrorEnabled()){
					LOG.error(message+"失败",e);
				}
				// Reset to false on failure so that a later call in this thread can try again.
				VPD_SETTED.set(false);
				throw new RuntimeException(e);
			}
		}else{
			if(LOG.isDebugEnabled()){
				LOG.debug("未执行"+message+":"+ "登录单位为空");
			}
		}
	}
	
	//标记当前线程需要设置vpd
	public static void init(){
		VPD_SETTED.set(false);
	}
	
	/**
	 * Removes the flag; the thread's next access gets the initial value again, which is null
	 * unless VPD is always enabled.
	 */
	public static void clear(){
		VPD_SETTED.remove();
	}

	@Override
	public void handleEvent(Database type, String url) {
		//支持Oracle,DM
		if(Database.ORACLE.equals(type) || url.indexOf(":dm:") != -1){
			// With necp.vpd.enabled=true every thread starts with its flag at false, so init() is
			// not needed.
			isAlwaysEnabled = Boolean.parseBoolean(ServerProps.getProperty("necp.vpd.enabled", "false"));
			if (isAlwaysEnabled) {
				supportVpd = true;
				return;
			}
			String ui2Servlet = "com.syrotro.ecp.web.servlet.service.CommonHttpServlet";
			String ui3Servlet = "com.syrotro.ecp.web.servlet.service.RemoteServiceServlet";
			
			Class<?> ui2ServletClass = null;
			Class<?> ui3ServletClass = null;
			
			try {
				ui2ServletClass = ClassUtil.forName(ui2Servlet);
			} catch (ClassNotFoundException e) {
			}
			try {
				ui3ServletClass = ClassUtil.forName(ui3Servlet);
			} catch (ClassNotFoundException e) {
			}
			// Without the property, VPD is on only if at least one of the two servlet classes can
			// be loaded; threads then need init() before any VPD is applied.
			supportVpd = (ui2ServletClass != null || ui3ServletClass != null);
			if(LOG.isInfoEnabled()) {
				LOG.info("启用compid vpd策略:"+ supportVpd);
			}
		}
	}

}
