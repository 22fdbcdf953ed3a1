/*
 * Holds one integer model state, read and written through the IGeneralModel getter and setter, as
 * the root of the model classes.
 */
package com.syrotro.necp.core.service.model;

/**
 * 通用模型类
 */
public class GeneralModel implements IGeneralModel, Cloneable {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /** 模型状态. */
    private int modelState;

    @Override
    public int getModelState() {
        return modelState;
    }

    @Override
    public void setModelState(int newmodelState) {
        modelState = newmodelState;
    }

}
