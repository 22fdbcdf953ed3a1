/*
 * Receives a method body as a stream of calls: one for each instruction kind, plus label marks,
 * stack and local sizes, and an end call. The instruction kinds are plain, int operand, local
 * variable, type, field, method, jump, constant and increment.
 */
package com.syrotro.alibaba.fastjson.asm;

import com.alibaba.fastjson.asm.Label;

public interface MethodVisitor {

	void visitInsn(int opcode);

	void visitIntInsn(int opcode, int operand);

	void visitVarInsn(int opcode, int var);

	void visitTypeInsn(int opcode, String type);

	void visitFieldInsn(int opcode, String owner, String name, String desc);

	void visitMethodInsn(int opcode, String owner, String name, String desc);

	void visitJumpInsn(int opcode, Label label);

	void visitLabel(Label label);

	void visitLdcInsn(Object value);

	void visitIincInsn(int var, int increment);

	void visitMaxs(int maxStack, int maxLocals);

	void visitEnd();

}
