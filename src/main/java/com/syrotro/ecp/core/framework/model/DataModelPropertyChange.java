/*
 * Reacts to a property change on a data model: when events are enabled for the source's class, it
 * first updates the model's state and keeps the property's original value, then hands the event to
 * the listeners that DataModelEventManager returns for that class and that property name.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 功能：数据模型事件,监听实体状态和事件处理方式
 *
 */
public class DataModelPropertyChange implements PropertyChangeListener {

    /** 实体变更监听器 **/
	public final static DataModelPropertyChange INSTANCE = new DataModelPropertyChange();

    /**
     * 功能：实体属性事件激发路由,将不同的实现分发至不同的处理器进行实质性操作
     * @param evt 事件激发对象
     *
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (!DataModelVisitor.EVENTER.isEnabledClassEvent(evt.getSource().getClass())) {
            // When events are disabled, both state tracking and listener dispatch are skipped.
            return;
        }
		this.processDataModelState(evt);

		String propertyName = evt.getPropertyName();
		// The list holds class-level listeners followed by property-level ones, and is null when
		// neither kind is registered.
		List<PropertyChangeListener> list = DataModelEventManager.INSTANCE.getClassPropertyChangeListener(
                evt.getSource().getClass(), propertyName);

		// 执行属性变更监听事件
		if (list != null) {
			for (PropertyChangeListener listener : list)
				listener.propertyChange(evt);
		}
	}

    /**
     * 功能：根据不同的实体属性变更前后的值,设置实体的数据状态并缓存一份数据状态快照
     *
     * @param evt 事件激发对象
     *
     */
    private void processDataModelState(PropertyChangeEvent evt) {
		Object source = evt.getSource();
		if (evt.getSource() instanceof AbstractValueObject) {
			IDataModel model = (IDataModel) source;

			int state = model.getModelState();

			// 当状态为新建，修改 直接返回
			if (DataModelState.isNew(state) || DataModelState.isModify(state)) {
				return;
			}

			// 当状态为default时，改变状态
			if ((state & DataModelState.DEFAULT) != 0) {
				// Clears DEFAULT and sets MODIFY, e.g. 0x11 becomes 0x18, so later events return
				// at the check above.
				model.setModelState((state & ~DataModelState.DEFAULT) | DataModelState.MODIFY);
			}

			DynamicAttributeMap map = ((AbstractValueObject) model).getOriValues();
			if (map == null) {
				map = new DynamicAttributeMap();
			}

			// Upper-casing lets names that differ only in case share one entry, and the
			// containsKey check keeps the earliest old value.
			String key = evt.getPropertyName().toUpperCase();
			if (!map.containsKey(key)) {
				map.put(key, evt.getOldValue());
			}

			((AbstractValueObject) model).setOriValues(map);
		}
	}
}
