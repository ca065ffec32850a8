/*
 * Builds JMX ObjectNames from metric names that pack a type, an optional scope and a name joined
 * by a fixed separator. The static name methods build such strings, and createName splits them
 * back into type, scope and name keys under the given domain. Names that split into neither two
 * nor three parts go to a fallback factory, by default a TreeObjectNameFactory that splits at the
 * first dot.
 */
package com.avast.utils.jmx;

import com.codahale.metrics.ObjectNameFactory;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The same as TreeObjectNameFactory, but it use separator for Click monitoring
 */
public class ClickMonObjectNameFactory implements ObjectNameFactory {

  public static final String NAME_SEPARATOR = "@@@@@";
  private final ObjectNameFactory fallbackFactory;

  @SuppressWarnings("unused")
  public ClickMonObjectNameFactory(ObjectNameFactory fallbackFactory) {
    this.fallbackFactory = fallbackFactory;
  }

  public ClickMonObjectNameFactory() {
    this(new TreeObjectNameFactory(true));
  }

  public static String name(String type, String scope, String name) {
    return type + NAME_SEPARATOR + scope + NAME_SEPARATOR + name;
  }

  public static String name(Class<?> type, String scope, String name) {
    return name(type.getName(), scope, name);
  }

  public static String name(String type, String name) {
    return type + NAME_SEPARATOR + name;
  }

  public static String name(Class<?> type, String name) {
    return name(type.getName(), name);
  }

  @Override
  public ObjectName createName(String type, String domain, String name) {
    // split takes a regex, but '@' has no special meaning, so it matches literally. Trailing empty
    // strings are dropped, so "T@@@@@s@@@@@" splits into two parts and is read as type T with name
    // s.
    String[] parts = name.split(NAME_SEPARATOR);
    switch (parts.length) {
      case 2:
        return createNamePrivate(domain, parts[0], null, parts[1]);
      case 3:
        return createNamePrivate(domain, parts[0], parts[1], parts[2]);
      default:
        return fallbackFactory.createName(type, domain, name);
    }
  }

  /**
   * Tries unquoted values first. If the result is a pattern because of wildcard characters such as
   * * or ?, or if it is malformed, it is rebuilt with quoted values. A RuntimeException is thrown
   * only when the quoted form fails too.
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

  /**
   * Null parts are left out, so a two-part name gives only the type and name keys.
   */
  private Hashtable<String, String> buildTable(String type, String scope, String name, boolean quote) {
    final Hashtable<String, String> table = new Hashtable<String, String>();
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
