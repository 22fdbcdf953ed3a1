package com.syrotro.necp.component.genentity.spec;

import java.io.Serializable;

/**
 * Service over a generic entity M keyed by ID; the entity contexts add their own finders.
 */
public interface IGenEntityContext<M, ID extends Serializable> {
}
