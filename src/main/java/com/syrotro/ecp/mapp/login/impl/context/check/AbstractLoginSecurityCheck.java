/*
 * Base for login security checks; it gives subclasses the current servlet request from Spring's
 * thread-bound RequestContextHolder.
 */
package com.syrotro.ecp.mapp.login.impl.context.check;

import com.syrotro.ecp.mapp.login.service.context.ILoginSecurityCheck;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class AbstractLoginSecurityCheck implements ILoginSecurityCheck {

  protected HttpServletRequest getRequest(){
    // Works only on a thread bound to a web request; on any other thread the attributes are null
    // and the cast result cannot be used.
    return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
  }
  
}
