/*
 * Three states an attachment summary can take: Temp, Formal and Delete.
 */
package com.syrotro.ecp.component.unstructure.data.types;

/**
 * 附件摘要状态
 * 
 *
 */
public enum EntityAttachmentSummaryStatus {
	Temp, Formal, Delete;
}
