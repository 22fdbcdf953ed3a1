package com.syrotro.ecp.framework.model.dynamic;

/**
 * The framework's name for a dynamic model: the same contract as the core IDynamicModel.
 */
public interface IDynamicModel extends com.syrotro.ecp.core.framework.model.IDynamicModel {
}
