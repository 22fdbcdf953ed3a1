/*
 * Adds a readable and writable name extension text to the INameTransfer contract.
 */
package com.syrotro.necp.core.service.model;

public interface INameExtTransfer extends INameTransfer {
    /**
     * 名称扩展信息
     */
    public String getNameExt();

    /**
     * 名称扩展信息
     */
    public void setNameExt(String name);
}
