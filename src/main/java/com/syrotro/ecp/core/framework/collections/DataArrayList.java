/*
 * An ArrayList implementing DataList that also carries a caller-supplied list of deleted elements,
 * kept apart from its own contents.
 */
package com.syrotro.ecp.core.framework.collections;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("hiding")
public class DataArrayList<E> extends ArrayList<E> implements DataList<E>{

	private static final long serialVersionUID = 1L;
	private List<E> deletedList;
	private List<E> proxyList;
	public DataArrayList(){
		
	}
	public DataArrayList(List<E> newproxyList){
		this.proxyList = newproxyList;
	}
	/**
	 * Null until setDeletedList is called.
	 */
	public List<E> getDeletedList() {
		return deletedList;
	}
	public void setDeletedList(List<E> newdeletedList) {
		this.deletedList = newdeletedList;
	}

}
