/*
 * Base for business objects that carry audit data: creation and last-change times, and creator and
 * modifier ids. The data lives in an AuditHbmComponent. Each new instance is stamped with the
 * current time and with the id from AuditUserIdHolder. The typed getters and setters read and
 * write straight through to whichever component is currently held.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.framework.model.audit.AuditHbmComponent;
import com.syrotro.ecp.framework.model.audit.AuditUserIdHolder;
import com.syrotro.ecp.framework.model.audit.IAuditModel;

import java.util.Date;

/** 
 * @ClassName	: AbstractBusinessAuditObject 
 * @Description	: 业务模型基类（包含审计信息）
 */
public abstract class AbstractBusinessAuditObject extends AbstractBusinessObject implements IAuditModel{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The component field's initializer runs before this body, so the component exists by the time
	 * the stamps are set. Creation and last-change use the same instant, and creator and modifier
	 * use the same id.
	 */
	public AbstractBusinessAuditObject(){
		Date currTime = new Date(System.currentTimeMillis());
		int currUserId = AuditUserIdHolder.getId();
		
		auditHbmComponent.setsCreateTime(currTime);
		auditHbmComponent.setsCreator(currUserId);
		auditHbmComponent.setsLastTime(currTime);
		auditHbmComponent.setsModifier(currUserId);
	}
	
	@Override
	public String toString(){
		return "AbstractBusinessAuditObject [gid="+getGid()+"]";
	}
	
	//审计对象属性
	private AuditHbmComponent auditHbmComponent = new AuditHbmComponent();
	
	public AuditHbmComponent getAuditHbmComponent() {
		return auditHbmComponent;
	}

	/**
	 * Replacing the component changes what every delegating accessor reads. A null here makes
	 * those accessors throw.
	 */
	public void setAuditHbmComponent(AuditHbmComponent auditHbmComponent) {
		this.auditHbmComponent = auditHbmComponent;
	}

	public Date getsCreateTime() {
		return auditHbmComponent.getsCreateTime();
	}

	public void setsCreateTime(Date date) {
		auditHbmComponent.setsCreateTime(date);
	}

	public Date getsLastTime() {
		return auditHbmComponent.getsLastTime();
	}

	public void setsLastTime(Date date) {
		auditHbmComponent.setsLastTime(date);
	}

	public int getsCreator() {
		return auditHbmComponent.getsCreator();
	}

	public void setsCreator(int creator) {
		auditHbmComponent.setsCreator(creator);
	}

	public int getsModifier() {
		return auditHbmComponent.getsModifier();
	}

	public void setsModifier(int modifier) {
		auditHbmComponent.setsModifier(modifier);
	}
}
