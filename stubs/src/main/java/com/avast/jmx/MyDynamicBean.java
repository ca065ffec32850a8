/*
 * Stand-in for com.avast.jmx.MyDynamicBean of the maker's JMX library, which no registry serves.
 */
package com.avast.jmx;

import java.lang.management.ManagementFactory;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows an object's @JMXProperty fields and methods as attributes and its @JMXOperation methods as
 * operations.
 */
public class MyDynamicBean implements DynamicMBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(MyDynamicBean.class);

    private final Object target;
    private final Map<String, AccessibleObject> attributes = new LinkedHashMap<>();
    private final Map<String, JMXProperty> properties = new LinkedHashMap<>();
    private final Map<String, Method> operations = new LinkedHashMap<>();

    private MyDynamicBean(Object target) {
        this.target = target;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                addAttribute(f, f.getName(), f.getAnnotation(JMXProperty.class));
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length == 0) {
                    addAttribute(m, m.getName(), m.getAnnotation(JMXProperty.class));
                }
                if (m.isAnnotationPresent(JMXOperation.class) && !operations.containsKey(m.getName())) {
                    m.setAccessible(true);
                    operations.put(m.getName(), m);
                }
            }
        }
    }

    private void addAttribute(AccessibleObject member, String memberName, JMXProperty property) {
        if (property == null) {
            return;
        }
        String name = property.name().isEmpty() ? memberName : property.name();
        if (!attributes.containsKey(name)) {
            member.setAccessible(true);
            attributes.put(name, member);
            properties.put(name, property);
        }
    }

    public static void exposeAndRegisterSilently(Object bean) {
        exposeAndRegisterSilently(bean.getClass().getPackage().getName() + ":type=" + bean.getClass().getSimpleName(), bean);
    }

    public static void exposeAndRegisterSilently(String objectName, Object bean) {
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(new MyDynamicBean(bean), new ObjectName(objectName));
        } catch (Exception e) {
            LOGGER.warn("Cannot register MBean " + objectName, e);
        }
    }

    @Override
    public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
        AccessibleObject member = attributes.get(name);
        if (member == null) {
            throw new AttributeNotFoundException(name);
        }
        try {
            if (member instanceof Method) {
                return ((Method) member).invoke(target);
            }
            Object value = ((Field) member).get(target);
            if (value instanceof AtomicInteger) {
                return ((AtomicInteger) value).get();
            } else if (value instanceof AtomicLong) {
                return ((AtomicLong) value).get();
            } else if (value instanceof AtomicBoolean) {
                return ((AtomicBoolean) value).get();
            }
            return value;
        } catch (Exception e) {
            throw new ReflectionException(e, "Cannot read " + name);
        }
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        AccessibleObject member = attributes.get(attribute.getName());
        if (!(member instanceof Field) || !properties.get(attribute.getName()).setable()) {
            throw new AttributeNotFoundException("Not setable: " + attribute.getName());
        }
        Field field = (Field) member;
        try {
            Object current = field.get(target);
            Object value = attribute.getValue();
            if (current instanceof AtomicInteger) {
                ((AtomicInteger) current).set(((Number) value).intValue());
            } else if (current instanceof AtomicLong) {
                ((AtomicLong) current).set(((Number) value).longValue());
            } else if (current instanceof AtomicBoolean) {
                ((AtomicBoolean) current).set((Boolean) value);
            } else {
                field.set(target, value);
            }
        } catch (Exception e) {
            throw new ReflectionException(e, "Cannot set " + attribute.getName());
        }
    }

    @Override
    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            } catch (Exception e) {
                LOGGER.debug("Skipping attribute " + name, e);
            }
        }
        return list;
    }

    @Override
    public AttributeList setAttributes(AttributeList attributeList) {
        AttributeList set = new AttributeList();
        for (Attribute attribute : attributeList.asList()) {
            try {
                setAttribute(attribute);
                set.add(attribute);
            } catch (Exception e) {
                LOGGER.debug("Skipping attribute " + attribute.getName(), e);
            }
        }
        return set;
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        Method method = operations.get(actionName);
        if (method == null) {
            throw new ReflectionException(new NoSuchMethodException(actionName));
        }
        try {
            return method.invoke(target, params == null ? new Object[0] : params);
        } catch (Exception e) {
            throw new ReflectionException(e, "Cannot invoke " + actionName);
        }
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        List<MBeanAttributeInfo> attributeInfos = new ArrayList<>();
        for (Map.Entry<String, AccessibleObject> e : attributes.entrySet()) {
            JMXProperty property = properties.get(e.getKey());
            attributeInfos.add(new MBeanAttributeInfo(e.getKey(), typeOf(e.getValue()), property.description(), true,
                    property.setable() && e.getValue() instanceof Field, false));
        }
        List<MBeanOperationInfo> operationInfos = new ArrayList<>();
        for (Method m : operations.values()) {
            operationInfos.add(new MBeanOperationInfo(m.getAnnotation(JMXOperation.class).description(), m));
        }
        return new MBeanInfo(target.getClass().getName(), "", attributeInfos.toArray(new MBeanAttributeInfo[0]), null,
                operationInfos.toArray(new MBeanOperationInfo[0]), null);
    }

    private static String typeOf(AccessibleObject member) {
        if (member instanceof Method) {
            return ((Method) member).getReturnType().getName();
        }
        Class<?> type = ((Field) member).getType();
        if (type == AtomicInteger.class) {
            return "int";
        } else if (type == AtomicLong.class) {
            return "long";
        }
        return type == AtomicBoolean.class ? "boolean" : type.getName();
    }
}
