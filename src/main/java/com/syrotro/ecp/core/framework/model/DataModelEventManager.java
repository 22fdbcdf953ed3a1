package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能：数据模型属性变更事件管理
 *
 */
public final class DataModelEventManager {

    /**
     * 功能：缓存一个实例
     */
	public static final DataModelEventManager INSTANCE = new DataModelEventManager();

    /** 事件启用配置的缓存名称 **/
	private static final String DATA_MODEL_EVENT_CACHE = "_DataModelEventCache";

    /** 缓存属性变更事件的缓存key 分隔符 **/
    private static final String KEY_SEP = "_";

    /** 存放实体的属性变更事件监听器 */
    private static final Map<String, List<PropertyChangeListener>> EVENTS = new ConcurrentHashMap<String, List<PropertyChangeListener>>();

    /**
     * 私有构造函数
     */
	private DataModelEventManager() { }

	/**
	 * 功能：获取指定对象的事件监听器
	 * @param <T> 实体类
	 * @param cls 实体类型
	 * @return 实体类事件监听器列表
	 */
	public <T> List<PropertyChangeListener> getClassChangeListener(Class<T> cls) {
		// Returns the stored list itself, or null when no class listener was ever added, so
		// changes to the result change the registration.
		return EVENTS.get(cls.getName());
	}

    /**
     * 功能：获取指定对象的事件监听器
     * @param <T> 实体类
     * @param propertyName 属性名称
     * @param cls 实体类型
     * @return 实体类事件监听器列表
     */
    public <T> List<PropertyChangeListener> getClassPropertyChangeListener(Class<T>cls, String propertyName) {
		// Class-level listeners come first, then those for this property.
		List<PropertyChangeListener> result = EVENTS.get(cls.getName());
		List<PropertyChangeListener> resultProp = EVENTS.get(getPropertyKeyName(cls, propertyName));
		if (resultProp != null) {
			if (result != null) {
				// Copied so that appending the property listeners does not extend the stored class
				// list.
				result = new ArrayList<PropertyChangeListener>(result);
				result.addAll(resultProp);
			} else {
				// With no class listeners, the stored property list is returned as is. The result
				// is null when neither list exists.
				result = resultProp;
			}
		}

		return result;
	}

	/**
	 * 功能：添加事件监听器
	 * @param cls 实体类
     * @param listener 实体类事件监听器
	 */
	public synchronized <T extends IDataModel> void addPropertyChangeListener(Class<T> cls, PropertyChangeListener listener) {
		// Keyed by the class name only. An existing list is changed in place; the put below is
		// needed only for a newly created list.
		List<PropertyChangeListener> list = getClassChangeListener(cls);
		if (list == null) {
			list = new CopyOnWriteArrayList<PropertyChangeListener>();
		}
        // Duplicates are kept, so a listener added twice is called twice per event.
        list.add(listener);
        EVENTS.put(cls.getName(), list);
	}

    /**
     * 功能：添加属性变更事件监听器
     * @param cls 实体类
     * @param propertyName 变更属性名称
     * @param listener 实体类事件监听器
     */
    public synchronized <T extends IDataModel> void addPropertyChangeListener(Class<T> cls, String propertyName,
                                                                 PropertyChangeListener listener) {
        // Example: class a.b.Order with property "amount" gives the key "a.b.Order_amount".
        String keyName = getPropertyKeyName(cls, propertyName);

        List<PropertyChangeListener> list = EVENTS.get(keyName);
        if (list == null) {
            list = new CopyOnWriteArrayList<PropertyChangeListener>();
        }
        // Duplicates are kept here as well.
        list.add(listener);
        EVENTS.put(keyName, list);
    }

    /**
     * 功能：判断属性变更事件监听器是否存在
     * @param cls 实体类
     * @param propertyName 属性名称
     * @param listener 实体类事件监听器
     * @return boolean 存在属性变更事件监听器返回true,否则返回false
     */
    public <T extends IDataModel> boolean isExistsPropertyChangeListener(Class<T> cls, String propertyName,
                                                                         PropertyChangeListener listener) {
        String keyName = getPropertyKeyName(cls, propertyName);

        List<PropertyChangeListener> list = EVENTS.get(keyName);
        // indexOf compares with equals, not identity.
        return list != null && list.indexOf(listener) >= 0;
    }

    /**
     * 功能：判断实体变更事件监听器是否存在
     * @param cls 实体类
     * @param listener 实体类事件监听器
     * @return boolean 存在属性变更事件监听器返回true,否则返回false
     */
    public <T extends IDataModel> boolean isExistsPropertyChangeListener(Class<T> cls,
                                                                         PropertyChangeListener listener) {
        List<PropertyChangeListener> list = getClassChangeListener(cls);
        return list != null && list.indexOf(listener) >= 0;
    }

    /**
     * 功能: 获取缓存属性名称
     * @param cls 属性对应的实体类
     * @param propertyName 属性名称
     * @param <T> 属性对应的实体类型
     * @return 缓存中存放的属性名称
     */
     private <T> String getPropertyKeyName(Class<T> cls, String propertyName) {
        // The property name is used exactly as given, so a differently cased name gives a separate
        // key.
        return cls.getName() + KEY_SEP + propertyName;
     }

	/**
	 * 功能：删除事件监听器
	 * @param cls 实体类
     * @param listener 实体类事件监听器
	 */
	public <T extends IDataModel> void removePropertyChangeListener(Class<T>cls,
			PropertyChangeListener listener) {
		List<PropertyChangeListener> list = getClassChangeListener(cls);
		if (list != null) {
            // Removes only the first matching entry. An emptied list stays in the map.
            list.remove(listener);
		}
	}

    /**
     * 功能：删除属性变更事件监听器
     * @param cls 实体类
     * @param propertyName 属性名称
     * @param listener 实体类事件监听器
     */
    public <T extends IDataModel> void removePropertyChangeListener(Class<T>cls, String propertyName,
                                                                    PropertyChangeListener listener) {
        String keyName = getPropertyKeyName(cls, propertyName);

        List<PropertyChangeListener> list = EVENTS.get(keyName);
        if (list != null) {
            list.remove(listener);
        }
    }

	/**
	 * 功能：激发事件
     * @param sender 事件源
     * @param propertyName 变更属性
     * @param oldValue 变更属性的老值
     * @param newValue 变更属性的新值
	 */
	public <T extends IDataModel> void firePropertyChange(T sender, String propertyName,
			Object oldValue, Object newValue) {
        // Skips only when both values are non-null and equal. Two nulls, or null against a value,
        // still fire.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return ;
        }
		if (sender != null) {
			PropertyChangeEvent evt = new PropertyChangeEvent(sender, propertyName, oldValue, newValue);
            // Only listeners on the exact runtime class are called, not those on a superclass.
            // Property-level listeners are reached only through a class listener such as
            // DataModelPropertyChange.
            List<PropertyChangeListener> listeners = getClassChangeListener(sender.getClass());
            if (listeners != null) {
                for (PropertyChangeListener listener : listeners) {
                    listener.propertyChange(evt);
                }
            }
		}
	}


    /**
     * 功能：激发事件
     * @param sender 事件源
     * @param propertyName 变更属性
     * @param oldValue 变更属性的老值
     * @param newValue 变更属性的新值
     */
    public <T extends IDataModel> void firePropertyChange(T sender, String propertyName,
                                                          int oldValue, int newValue) {
        // Equal values never fire. The values are boxed to Integer inside the event.
        if (oldValue != newValue && sender != null) {
        	PropertyChangeEvent evt = new PropertyChangeEvent(sender, propertyName, oldValue, newValue);
            List<PropertyChangeListener> listeners = getClassChangeListener(sender.getClass());
            if (listeners != null) {
                for (PropertyChangeListener listener : listeners) {
                    listener.propertyChange(evt);
                }
            }
        }
    }

    /**
     * 功能：激发事件
     * @param sender 事件源
     * @param propertyName 变更属性
     * @param oldValue 变更属性的老值
     * @param newValue 变更属性的新值
     */
    public <T extends IDataModel> void firePropertyChange(T sender, String propertyName,
                                                          boolean oldValue, boolean newValue) {
        // Equal values never fire. The values are boxed to Boolean inside the event.
        if (oldValue != newValue && sender != null) {
        	PropertyChangeEvent evt = new PropertyChangeEvent(sender, propertyName, oldValue, newValue);
            List<PropertyChangeListener> listeners = getClassChangeListener(sender.getClass());
            if (listeners != null) {
                for (PropertyChangeListener listener : listeners) {
                    listener.propertyChange(evt);
                }
            }
        }
    }

    /**
     * 功能：激发事件
     * @param sender source
     * @param evt evt
     */
    public <T extends IDataModel> void firePropertyChange(T sender, PropertyChangeEvent evt) {
        // No equality check. The sender only selects the listener list and is not compared with
        // the event's own source.
        if (sender != null) {
            List<PropertyChangeListener> listeners = getClassChangeListener(sender.getClass());
            if (listeners != null) {
                for (PropertyChangeListener listener : listeners) {
                    listener.propertyChange(evt);
                }
            }
        }
    }

    /**
     * 功能：判断类的变更事件是否有效
     * @param <T> 类
     * @param cls 类对象
     * @return 为true或者配置中没有该配置项且所有事件有效时返回true，否则返回false
     */
    public <T> boolean isEnabledClassEvent(Class<T> cls) {
        // A class with no entry counts as enabled, but the global switch must also be on. Entries
        // are read as Boolean, the type the setters store.
        ICache<String, Object> cache = EcpService.getCacheService(DATA_MODEL_EVENT_CACHE);
        Boolean isEnabled = (Boolean)cache.get(cls.getName());
        return (isEnabled == null || isEnabled) && isEnabledAllEvent();
    }

    /**
     * 功能：设置类变更事件是否有效
     * @param <T> 类
     * @param cls 类对象
     * @param enabled 是否有效
     */
    public <T> void setEnabledClassEvent(Class<T> cls, boolean enabled) {
        ICache<String, Object> cache = EcpService.getCacheService(DATA_MODEL_EVENT_CACHE);
        cache.put(cls.getName(), enabled);
    }

    private final static String ALL_EVENT = "ALL_EVENT";
    /**
     * 功能：判断所有变更事件是否有效
     * @param <T>
     * @return 为true或者配置中没有该配置项返回true，否则返回false
     */
    public <T> boolean isEnabledAllEvent() {
        ICache<String, Object> cache = EcpService.getCacheService(DATA_MODEL_EVENT_CACHE);
        // The global key is "_DataModelEventCacheALL_EVENT". It sits in the same cache as the
        // per-class entries.
        Boolean isEnabled = (Boolean)cache.get(DATA_MODEL_EVENT_CACHE + ALL_EVENT);
        return isEnabled == null || isEnabled;
    }

    /**
     * 功能：设置所有变更事件是否有效
     * @param <T> 类
     * @param enabled 是否有效
     */
    public <T> void setEnabledAllEvent(boolean enabled) {
        ICache<String, Object> cache = EcpService.getCacheService(DATA_MODEL_EVENT_CACHE);
        // Stored as a Boolean through autoboxing, which matches the cast in isEnabledAllEvent.
        cache.put(DATA_MODEL_EVENT_CACHE + ALL_EVENT, enabled);
    }
}
