/*
 * A List that can also report the elements deleted from it.
 */
package com.syrotro.ecp.core.framework.collections;

import java.util.List;

public interface DataList<E> extends List<E>{

	List<E> getDeletedList();
	
}
