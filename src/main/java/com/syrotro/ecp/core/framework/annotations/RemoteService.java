/*
 * Declares no retention, so it defaults to class-file retention and is hidden from reflection.
 */
package com.syrotro.ecp.core.framework.annotations;

public @interface RemoteService {

}
