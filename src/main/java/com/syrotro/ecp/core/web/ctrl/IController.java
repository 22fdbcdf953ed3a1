/*
 * Marker type for this package's controllers; it adds no members to the framework IController it
 * extends.
 */
package com.syrotro.ecp.core.web.ctrl;

public interface IController extends com.syrotro.ecp.framework.rest.IController {

}
