/*
 * Marker for context types, requiring only that they be Serializable.
 */
package com.syrotro.ecp.core.framework.context;

import java.io.Serializable;

public interface IDataContext extends Serializable{

}
