/*
 * Subclasses the common LoginContextUtil in this package, adding no members.
 */
package com.syrotro.ecp.mapp.login.util;

public final class LoginContextUtil extends com.syrotro.ecp.mapp.common.service.util.LoginContextUtil{
}
