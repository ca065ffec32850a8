/*
 * Covers fraction logging: SimpleFractionLogger forwards a message to its RealLogger only when its
 * Filter allows it, group filters combine other filters with AND or OR, and the Jmx filters expose
 * their settings as MBean attributes that the tests change through the platform MBean server. The
 * logged helper collects forwarded messages so each test can compare what passed. Filters given an
 * ObjectName string register under it, and those given none register under a name built from their
 * class.
 */
package com.avast.utils.logging

import java.lang.management.ManagementFactory
import javax.management.{Attribute, ObjectName}

import com.avast.utils.logging.fraction.FractionLogger.{Filter, RealLogger}
import com.avast.utils.logging.fraction._
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

class FractionLoggerTest {

  private val server = ManagementFactory.getPlatformMBeanServer

  /**
   * Runs each message through a fresh SimpleFractionLogger and returns, in order, the messages
   * that reached logAlways.
   */
  private def logged(filter: Filter[String], messages: String*): Seq[String] = {
    val out = ArrayBuffer[String]()
    val logger = new SimpleFractionLogger[String](filter, new RealLogger[String] {
      override def logAlways(message: String): Unit = out += message
    })
    messages.foreach(logger.logFraction)
    out
  }

  @Test
  def simpleFractionLoggerPassesWhatTheFilterAllows(): Unit = {
    assertEquals(Seq("a", "b"), logged(new AlwaysAllowFilter[String], "a", "b"))
    assertEquals(Seq(), logged(new NeverAllowFilter[String], "a", "b"))
    // An anonymous subclass, so the test can read the protected logger's name.
    val info = new InfoLogger[String]("suffix", "prefix: ") {
      def name: String = logger.getName
    }
    new SimpleFractionLogger[String](new AlwaysAllowFilter[String], info).logFraction("to info")
    // the suffix extends the class's own logger name
    assertEquals(info.getClass.getName + ".suffix", info.name)
    // Passes a message to NothingFractionLogger only to show the call completes without an
    // exception.
    new NothingFractionLogger[String].logFraction("dropped")
  }

  @Test
  def groupFilters(): Unit = {
    val always = new AlwaysAllowFilter[String]
    val never = new NeverAllowFilter[String]
    assertTrue(new GroupAndFilter[String](always, always).isAllowed("m"))
    assertFalse(new GroupAndFilter[String](always, never).isAllowed("m"))
    assertTrue(new GroupAndFilter[String](java.util.Collections.emptyList[Filter[String]]()).isAllowed("m"))
    assertTrue(new GroupOrFilter[String](never, always).isAllowed("m"))
    assertFalse(new GroupOrFilter[String](never, never).isAllowed("m"))
    assertFalse(new GroupOrFilter[String](java.util.Collections.emptyList[Filter[String]]()).isAllowed("m"))

    // AND stops at the first rejection, so a counting filter behind it does not count
    val nth = new JmxNthMessageFilter[String](3)
    logged(new GroupAndFilter[String](never, nth), "1", "2")
    assertEquals(Seq("5"), logged(new GroupAndFilter[String](always, nth), "3", "4", "5"))
  }

  @Test
  def jmxEnableSwitchIsSetThroughTheMBeanServer(): Unit = {
    val name = "com.avast.utils.test:type=EnableSwitch"
    val filter = new JmxEnableSwitchFilter[String](name)
    assertFalse(filter.isAllowed("m"))
    server.setAttribute(new ObjectName(name), new Attribute("enable", true))
    assertTrue(filter.isAllowed("m"))
    assertEquals(true, server.getAttribute(new ObjectName(name), "enable"))
    assertTrue(new JmxEnableSwitchFilter[String](true).isAllowed("m"))
  }

  @Test
  def jmxFractionIsSetThroughTheMBeanServer(): Unit = {
    val name = "com.avast.utils.test:type=Fraction"
    val filter = new JmxFractionFilter[String](name)
    // The initial fraction lets none of 100 messages through, and fraction 100 lets all 100
    // through. With base 1000 the rate drops to about 100 in 1000, so the window of 500 to 1500
    // out of 10000 sits around the expected 1000.
    assertFalse((1 to 100).exists(_ => filter.isAllowed("m")))
    server.setAttribute(new ObjectName(name), new Attribute("fraction", 100))
    assertTrue((1 to 100).forall(_ => filter.isAllowed("m")))
    server.setAttribute(new ObjectName(name), new Attribute("base", 1000))
    assertEquals(1000, server.getAttribute(new ObjectName(name), "base"))
    val passed = (1 to 10000).count(_ => filter.isAllowed("m"))
    assertTrue(passed > 500 && passed < 1500)
  }

  @Test
  def jmxNthMessageIsSetThroughTheMBeanServer(): Unit = {
    val name = "com.avast.utils.test:type=NthMessage"
    val filter = new JmxNthMessageFilter[String](name)
    assertFalse((1 to 10).exists(_ => filter.isAllowed("m")))
    // Resetting "messages" to 0 makes the count start fresh, so with logNthMessage 3 exactly every
    // third call passes.
    server.setAttribute(new ObjectName(name), new Attribute("logNthMessage", 3))
    server.setAttribute(new ObjectName(name), new Attribute("messages", 0))
    assertEquals(Seq(false, false, true, false, false, true), (1 to 6).map(_ => filter.isAllowed("m")))
  }

  @Test
  def unnamedFiltersRegisterUnderTheirClassName(): Unit = {
    // An unnamed filter registers in its package's domain with its class name as the type;
    // building a second one does not throw, and it still filters.
    new JmxFractionFilter[String](1, 1)
    assertTrue(server.isRegistered(new ObjectName("com.avast.utils.logging.fraction:type=JmxFractionFilter")))
    // a second one with the same name is only logged
    assertTrue(new JmxFractionFilter[String](1, 1).isAllowed("m"))
  }
}
