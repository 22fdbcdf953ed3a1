/*
 * Orders model objects by one named property, ascending or descending as fixed at construction.
 * Each comparison reads the property from both objects through ClassUtil.getAttribute, falls back
 * to the get method of the dynamic interface the object implements, and compares the two values
 * only when both are Comparable and of the same class.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.entity.IDynamicEntity;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.util.Comparator;

/**
 * 模型比较器
 *
 */
public class ModelComparator implements Comparator<Object> {
	/**
	 * 模型属性名
	 */
	private String propertyName;

	/**
	 * 是否降序:true为降序false为升序
	 */
	private boolean desc;

	/**
	 * 构造函数
	 * 
	 * @param newPropertyName
	 *            模型属性名
	 * @param newDesc
	 *            是否降序:true为降序false为升序
	 */
	public ModelComparator(String newPropertyName, boolean newDesc) {
		this.propertyName = newPropertyName;
		this.desc = newDesc;
	}

	/**
	 * 获取属性值
	 * 
	 * @param model
	 *            模型对象
	 * @return 属性值
	 */
	private Comparable getComparablePropertyValue(Object model) {
		Object result = ClassUtil.getAttribute(model, this.propertyName);
		// The dynamic lookups run only when attribute access gave null, trying IDynamicEntity,
		// then IDynamicEntityVO, then IDynamicModel.
		if (result == null) {
			if (model instanceof IDynamicEntity) {
				result = ((IDynamicEntity) model).get(this.propertyName);
			} else if (model instanceof IDynamicEntityVO) {
				result = ((IDynamicEntityVO) model).get(this.propertyName);
			} else if (model instanceof IDynamicModel) {
				result = ((IDynamicModel) model).get(this.propertyName);
			}
		}
		if ((result != null) && (result instanceof Comparable)) {
			return (Comparable) result;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(Object o1, Object o2) {
		Comparable v1 = getComparablePropertyValue(o1);
		Comparable v2 = getComparablePropertyValue(o2);
		// A null or non-Comparable value, or a mix such as Integer 3 against Long 3, makes the
		// pair count as equal (0).
		if ((v1 == null) || (v2 == null) || v1.getClass() != v2.getClass()) {
			return 0;
		}
		// Descending order swaps the operands instead of negating the result.
		if (this.desc) {
			return v2.compareTo(v1);
		} else {
			return v1.compareTo(v2);
		}
	}

}
