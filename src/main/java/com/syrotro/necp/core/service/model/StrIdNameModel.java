/*
 * IdNameModel fixed to String identifiers, with constructors that pass straight to the parent.
 */
package com.syrotro.necp.core.service.model;

public class StrIdNameModel extends IdNameModel<String> {

    public StrIdNameModel() {
    }

    public StrIdNameModel(String newGid, String newName, String nameExt) {
        super(newGid, newName, nameExt);
    }
}
