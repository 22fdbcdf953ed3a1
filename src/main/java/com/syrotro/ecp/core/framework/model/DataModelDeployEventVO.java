/*
 * Holds the details of a data-model deploy event as a plain value object: each field is stored and
 * returned as given through its getter and setter, without validation or conversion. The Topic
 * annotation tags the class with fixed classId and typeId values, separate from the per-instance
 * fields of the same names.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.annotations.Topic;

@Topic(classId="ecp.tableentity",typeId = "DataModelDeployEvent")
public class DataModelDeployEventVO extends AbstractValueObject {

	private static final long serialVersionUID = 5638770273121014871L;
	private String classId;
	private String typeId;
	private String version;
	/**
	 * data accepts any payload object and is kept by reference, so the caller and the event share
	 * it.
	 */
	private Object data;
	private  String className;
	private  String typeName;
	/**
	 * useStatus is a primitive int, so an event whose status was never set reports 0.
	 */
	private  int useStatus;
	private String subscriber;
	/**
	 * before, async and client are primitives and read as false until set.
	 */
	private boolean before;
	private boolean async;
	private boolean client;
	private String eventId;
	
	public String getClassId() {
		return classId;
	}
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}
	public String getSubscriber() {
		return subscriber;
	}
	public void setSubscriber(String newsubscriber) {
		this.subscriber = newsubscriber;
	}
	public boolean getBefore() {
		return before;
	}
	public void setBefore(boolean newbefore) {
		this.before = newbefore;
	}
	public boolean getAsync() {
		return async;
	}
	public void setAsync(boolean newasync) {
		this.async = newasync;
	}
	public boolean getClient() {
		return client;
	}
	public void setClient(boolean newclient) {
		this.client = newclient;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String neweventId) {
		this.eventId = neweventId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String newversion) {
		this.version = newversion;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object newdata) {
		this.data = newdata;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String newClassName) {
		this.className = newClassName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String newTypeName) {
		this.typeName = newTypeName;
	}
	public int getUseStatus() {
		return useStatus;
	}
	public void setUseStatus(int newUseStatus) {
		this.useStatus = newUseStatus;
	}
}
