package com.avast.utils.jmx;

import com.codahale.metrics.DefaultObjectNameFactory;
import com.codahale.metrics.ObjectNameFactory;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Class uses {@link com.codahale.metrics.DefaultObjectNameFactory} but creates tree structure
 * from metric name instead of flat. Full metric name should be in format "Node1.Node2.Node3.Node4".
 * Can be used as <i>com.codahale.metrics.JmxReporter</i> ObjectNameFactory for creation of MBean names.
 */
public class TreeObjectNameFactory implements ObjectNameFactory {
  
  private final DefaultObjectNameFactory defaultFactory = new DefaultObjectNameFactory();
  
  /** Default separator between type and name parts of full metric name. */
  public static final String DEFAULT_SEPARATOR = ".";
  
  private final String typeNameSeparator;

  private final boolean useFirstOccurrenceOfSeparator;
  
  /**
   * Constructor. If the separator is not found in a metric name, the default factory
   *  {@link com.codahale.metrics.DefaultObjectNameFactory} is used.
   * @param typeNameSeparator String to separate type and name from full metric name.
   * @param useFirstOccurrenceOfSeparator if true first occurrence of separator is used,
   *           otherwise last.
   */
  public TreeObjectNameFactory(String typeNameSeparator, boolean useFirstOccurrenceOfSeparator ) {
    this.typeNameSeparator = typeNameSeparator;
    this.useFirstOccurrenceOfSeparator = useFirstOccurrenceOfSeparator;
  }
  
  /**
   * Constructor. Uses {@link #DEFAULT_SEPARATOR} constant to separate type and name from full metric name.
   * @param useFirstOccurrenceOfSeparator if true first occurrence of separator is used,
   *           otherwise last.
   */
  public TreeObjectNameFactory(boolean useFirstOccurrenceOfSeparator) {
    this(DEFAULT_SEPARATOR, useFirstOccurrenceOfSeparator);
  }

  @Override
  public ObjectName createName(String type, String domain, String name) {
    
    int dotPos = useFirstOccurrenceOfSeparator ? name.indexOf(typeNameSeparator) : name.lastIndexOf(typeNameSeparator);
    if(dotPos == -1){
      return defaultFactory.createName(type, domain, name);
    }
    
    String nameBegin = name.substring(0, dotPos);
    String nameEnd = name.substring(dotPos + typeNameSeparator.length(), name.length());

    try {
      ObjectName objectName = new ObjectName(domain, buildTable(nameBegin, nameEnd, false));
      if (objectName.isPattern()) {
        objectName = new ObjectName(domain, buildTable(nameBegin, nameEnd, true));
      }
      return objectName;
    } catch (MalformedObjectNameException e) {
      try {
        return new ObjectName(domain, buildTable(nameBegin, nameEnd, true));
      } catch (MalformedObjectNameException ee) {
        throw new RuntimeException("Unable to register metric: "+domain+", " + type+", "+name, ee);
      }
    }
    
  }
  
  private Hashtable<String, String> buildTable(String type, String name, boolean quote) {
    final Hashtable<String, String> table = new Hashtable<String, String>();
    if (type != null) {
      table.put("type", quote ? ObjectName.quote(type) : type);
    }
    if (name != null) {
      table.put("name", quote ? ObjectName.quote(name) : name);
    }
    return table;
  }
  
}
