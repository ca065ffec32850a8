/*
 * Works like the three-part factory, but the packed string carries domain, type, scope and name,
 * so a class's package becomes the JMX domain and its simple name the type. The domain argument of
 * createName is used only on the fallback path. The static name methods always write four fields
 * with three separators, and write a null as an empty field.
 */
package com.avast.utils.jmx;

import com.codahale.metrics.ObjectNameFactory;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The same as TreeObjectNameFactory, but it use separator for Click monitoring and uses package as domain, class name as type, for better aggregation of metrics
 */
public class ClickMonPackageNameFactory implements ObjectNameFactory {

  public static final String NAME_SEPARATOR = "@@@@@";
  private final ObjectNameFactory fallbackFactory;

  @SuppressWarnings("unused")
  public ClickMonPackageNameFactory(ObjectNameFactory fallbackFactory) {
    this.fallbackFactory = fallbackFactory;
  }

  public ClickMonPackageNameFactory() {
    this(new TreeObjectNameFactory(true));
  }

  public static String name(String domain, String type, String scope, String name) {
    StringBuffer buffer = new StringBuffer();
    if (domain != null) {
      buffer.append(domain);
    }
    buffer.append(NAME_SEPARATOR);
    if (type != null) {
      // A single trailing $ is stripped, so Foo$ and Foo give the same type.
      if (type.endsWith("$")) {
        buffer.append(type.substring(0, type.length() - 1));
      } else {
        buffer.append(type);
      }
    }
    buffer.append(NAME_SEPARATOR);
    if (scope != null) {
      buffer.append(scope);
    }
    buffer.append(NAME_SEPARATOR);
    if (name != null) {
      buffer.append(name);
    }

    return buffer.toString();
  }

  public static String name(Class<?> clazz, String scope, String name) {
    return name(clazz.getPackage().getName(), clazz.getSimpleName(), scope, name);
  }

  public static String name(Class<?> clazz) {
    return name(clazz.getPackage().getName(), clazz.getSimpleName(), null, null);
  }

  @Override
  public ObjectName createName(String type, String domain, String name) {
    // Because trailing empty fields are dropped, name(clazz) gives "pkg@@@@@Foo@@@@@@@@@@", which
    // splits into two parts: domain and type only. A leading empty field, from a null domain, is
    // kept as an empty domain.
    String[] parts = name.split(NAME_SEPARATOR);
    switch (parts.length) {
      case 2:
        return createNamePrivate(parts[0], parts[1], null, null);
      case 3:
        return createNamePrivate(parts[0], parts[1], parts[2], null);
      case 4:
        return createNamePrivate(parts[0], parts[1], parts[2], parts[3]);
      default:
        return fallbackFactory.createName(type, domain, name);
    }
  }

  /**
   * Same quoting retry as the three-part factory, but the domain comes from the packed string.
   */
  private ObjectName createNamePrivate(String domain, String type, String scope, String name) {
    try {
      ObjectName objectName = new ObjectName(domain, buildTable(type, scope, name, /*quote*/ false));
      if (objectName.isPattern()) {
        objectName = new ObjectName(domain, buildTable(type, scope, name, /*quote*/ true));
      }
      return objectName;
    } catch (MalformedObjectNameException e) {
      try {
        return new ObjectName(domain, buildTable(type, scope, name, /*quote*/ true));
      } catch (MalformedObjectNameException ee) {
        throw new RuntimeException("Unable to register metric: " + domain + ", " + type + ", " + scope + ", " + name, ee);
      }
    }
  }

  private Hashtable<String, String> buildTable(String type, String scope, String name, boolean quote) {
    final Hashtable<String, String> table = new Hashtable<>();
    if (type != null) {
      table.put("type", quote ? ObjectName.quote(type) : type);
    }
    if (scope != null) {
      table.put("scope", quote ? ObjectName.quote(scope) : scope);
    }
    if (name != null) {
      table.put("name", quote ? ObjectName.quote(name) : name);
    }
    return table;
  }
}
