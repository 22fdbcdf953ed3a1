/*
 * Defines data model state as bit flags, each a distinct power of two so several can be held in
 * one int, plus static tests that check a given int for those flags.
 */
package com.syrotro.ecp.core.framework.model;

/**
 * 功能：实体状态值类
 *
 */
public final class DataModelState {
    /**
     * 功能：初始状态
     */
    public static final int DEFAULT = 0x01;

    /**
     * 功能：新增状态
     */
    public static final int NEW = 0x04;

    /**
     * 功能：修改状态
     */
    public static final int MODIFY = 0x08;

    /**
     * 功能：删除状态
     */
    public static final int DELETE = 0x02;

    /**
     * 功能：选择状态
     */
    public static final int SELECTED = 0x10;
    
    /**
     * 功能：子表状态
     */
    public static final int CHILD_MODIFY = 0x40;
	
    /**
     * 功能：私有构造方法
     */
    private DataModelState() {

    }
    
    /**
     * 功能：比较当前模型状态是否为初始状态
     *
     * @param curState：需要验证的状态值 返回值：如果为初始状态则返回true，否则返回false
     */
    public static boolean isDefault(int curState) {
        // Only the DEFAULT bit is checked: 0x11 (DEFAULT plus SELECTED) gives 0x11 & 0x01 = 0x01,
        // so the result is true.
        return (curState & DEFAULT) == DEFAULT;
    }

    /**
     * 功能：比较当前模型状态是否为新增状态
     *
     * @param curState：需要验证的状态值 返回值：如果为新增状态则返回true，否则返回false
     */
    public static boolean isNew(int curState) {
        return (curState & NEW) == NEW;
    }

    /**
     * 功能：比较当前模型状态是否为修改状态
     *
     * @param curState：需要验证的状态值 返回值：如果为修改状态则返回true，否则返回false
     */
    public static boolean isModify(int curState) {
        return (curState & MODIFY) == MODIFY;
    }
    
    /**
     * 功能：比较当前子表模型状态是否为修改状态
     *
     * @param curState：需要验证的状态值 返回值：如果为修改状态则返回true，否则返回false
     */
    public static boolean isModifySub(int curState){
    	// CHILD_MODIFY is 0x40, apart from the bits of the model's own states, so it can be set
    	// alongside MODIFY or DEFAULT.
    	return (curState & CHILD_MODIFY) == CHILD_MODIFY;
    }
    /**
     * 功能：比较当前模型状态是否为删除状态
     *
     * @param curState：需要验证的状态值
     * 返回值：如果为删除状态则返回true，否则返回false
     */
    public static boolean isDelete(int curState) {
        return (curState & DELETE) == DELETE;
    }

    /**
     * 功能：比较当前模型状态是否为选择状态
     *
     * @param curState：需要验证的状态值 返回值：如果为选择状态则返回true，否则返回false
     */
    public static boolean isSelected(int curState) {
        return (curState & SELECTED) == SELECTED;
    }
    
    /**
     * 判断传入状态是否为任意一种改变状态
     * 
     * @param curState 需要验证的状态值
     * @return 为新增、删除、修改或子表修改状态时返回true
     */
    public static boolean isChange(int curState){
    	// DEFAULT and SELECTED do not count as changes: 0x11 gives false, while 0x18 gives true
    	// through its MODIFY bit.
    	return  isNew(curState) 
    			|| isDelete(curState) 
     			|| isModify(curState)
    			|| isModifySub(curState);
    }

    /**
     * 功能：根据当前状态和需验证的状态值验证一个状态值是否为另一个状态值
     *
     * @param curState：当前状态值
     * @param constState：需要验证的状态值 返回值：该状态值通过验证则返回true，否则返回false
     */
    public static boolean isTrue(int curState, int constState) {
        // True on equality or when any bit is shared, so a mask of several flags matches if one of
        // them is set: isTrue(0x08, 0x0C) is true since 0x08 & 0x0C = 0x08, and isTrue(0, 0) is
        // true only through the equality test.
        return (curState == constState) || (curState & constState) > 0;
    }
}
