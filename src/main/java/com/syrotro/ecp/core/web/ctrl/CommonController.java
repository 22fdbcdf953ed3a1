/*
 * Narrows AbstractController to String ids, with one ICommonContext type serving as both the write
 * service and the query service.
 */
package com.syrotro.ecp.core.web.ctrl;

import com.syrotro.ecp.core.service.context.ICommonContext;
import com.syrotro.ecp.service.model.IValueObject;

public abstract class CommonController<VO extends IValueObject,SERVICE extends ICommonContext<VO>> extends AbstractController<VO,String,SERVICE,SERVICE> implements IController {
	
	
	
}
