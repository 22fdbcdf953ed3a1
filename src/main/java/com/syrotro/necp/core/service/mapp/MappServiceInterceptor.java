/*
 * Declares one hook, doBefore, which takes a url string and returns nothing.
 */
package com.syrotro.necp.core.service.mapp;

public abstract interface MappServiceInterceptor
{
  public abstract void doBefore(String url);
}
