/*
 * Callback contract whose only method, visitEnd, signals completion.
 */
package com.syrotro.alibaba.fastjson.asm;

public interface FieldVisitor {

	void visitEnd();
}
