/*
 * Declares nothing beyond IController, so it serves only as a narrower marker type.
 */
package com.syrotro.ecp.core.web.ctrl;

public interface IMappController extends IController {

}
