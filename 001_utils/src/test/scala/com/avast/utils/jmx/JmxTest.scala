/*
 * Exercises the JMX helpers: object-name factories that turn joined metric names into ObjectName
 * key properties, a JmxReporter built with one of those factories, reflective filling of
 * @AutoMetric fields from a MetricRegistry, and the UniqueJmx mixin that hands out unique metric
 * names, gauges and timers. AutoMeteredJava and AutoMeteredScala are fixtures that each own a
 * registry, and SampleJmx makes UniqueJmx's protected helpers callable from the tests. All tests
 * share the platform MBean server and the single SampleJmx object, so registrations and name
 * suffixes handed out in one test persist for the rest of the JVM run.
 */
package com.avast.utils.jmx

import java.lang.management.ManagementFactory
import java.util.concurrent.{Callable, Executors, TimeUnit}
import javax.management.ObjectName

import com.codahale.metrics._
import org.junit.Assert._
import org.junit.Test

/**
 * Fixture for the base-class variant: after init(), each annotated field of a Metric type is
 * expected to hold the registry's instance, while the annotated String field keeps its initial
 * value, so the registry ends with four entries.
 */
class AutoMeteredJava extends AutoMeteredBase {
  val registry = new MetricRegistry
  @AutoMetric var counter: Counter = _
  /**
   * The annotation's name "hist" takes the place of the field name in the metric name, as the
   * histogram assertion in autoMetricsFillAnnotatedFieldsInJavaBase expects.
   */
  @AutoMetric(name = "hist") var histogram: Histogram = _
  @AutoMetric var meter: Meter = _
  @AutoMetric var timer: Timer = _
  @AutoMetric var notAMetric: String = "kept"
  /**
   * The base class obtains its registry through this override; registry is a
   * constructor-initialised val, so it already exists when init() runs.
   */
  override protected def getMetricRegistry: MetricRegistry = registry
}

/**
 * Fixture for the trait variant, whose naming hook replaces the default class-based naming.
 */
class AutoMeteredScala extends AutoMetered {
  val registry = new MetricRegistry
  @AutoMetric var counter: Counter = _
  override protected def metricRegistry: MetricRegistry = registry
  /**
   * For the field "counter" this yields "scala.counter", the key
   * autoMetricsFillAnnotatedFieldsInScalaTrait looks up.
   */
  override protected def metricNaming(fieldName: String): String = "scala." + fieldName
}

class JmxTest {

  @Test
  def objectNameFactoriesSplitMetricNames(): Unit = {
    val clickMon = new ClickMonObjectNameFactory
    // The first argument, "gauges", does not appear in the expected names; the three or two joined
    // parts come back as the type, scope and name keys.
    assertEquals(new ObjectName("dom:type=T,scope=S,name=N"), clickMon.createName("gauges", "dom", ClickMonObjectNameFactory.name("T", "S", "N")))
    assertEquals(new ObjectName("dom:type=T,name=N"), clickMon.createName("gauges", "dom", ClickMonObjectNameFactory.name("T", "N")))
    // no separator: the tree factory's split by the first dot
    assertEquals(new ObjectName("dom:type=a,name=b.c"), clickMon.createName("gauges", "dom", "a.b.c"))

    val pkg = new ClickMonPackageNameFactory
    // The domain comes from the first part of the metric name, not from the "ignored" argument,
    // and the trailing "$" of "Foo$" is dropped from the type.
    assertEquals(new ObjectName("com.x:type=Foo,scope=s,name=n"), pkg.createName("gauges", "ignored", ClickMonPackageNameFactory.name("com.x", "Foo$", "s", "n")))
    // A null name part leaves out the name key entirely.
    assertEquals(new ObjectName("com.x:type=Foo,scope=s"), pkg.createName("gauges", "ignored", ClickMonPackageNameFactory.name("com.x", "Foo", "s", null)))
    // The class form uses the package as the domain and the simple class name as the type, with no
    // scope or name keys.
    assertEquals(new ObjectName("java.util:type=ArrayList"), pkg.createName("gauges", "metrics", ClickMonPackageNameFactory.name(classOf[java.util.ArrayList[_]])))

    assertEquals(new ObjectName("dom:type=a.b,name=c"), new TreeObjectNameFactory(false).createName("gauges", "dom", "a.b.c"))
    assertEquals(new ObjectName("dom:type=a,name=b/c"), new TreeObjectNameFactory("/", true).createName("gauges", "dom", "a/b/c"))
    assertEquals(new ObjectName("dom:name=plain"), new TreeObjectNameFactory(true).createName("gauges", "dom", "plain"))
  }

  @Test
  def objectNameFactoriesQuoteValuesThatWouldBePatternsOrMalformed(): Unit = {
    // An unquoted "*" would make the ObjectName a pattern; the factory quotes the value, so
    // isPattern stays false.
    val star = new ClickMonObjectNameFactory().createName("gauges", "dom", ClickMonObjectNameFactory.name("T", "a*"))
    assertFalse(star.isPattern)
    assertEquals(ObjectName.quote("a*"), star.getKeyProperty("name"))
    // A raw comma would end the key property early, so "b,c" is stored quoted.
    val comma = new TreeObjectNameFactory(true).createName("gauges", "dom", "a.b,c")
    assertEquals(ObjectName.quote("b,c"), comma.getKeyProperty("name"))
    // The "=" in "n=1" is quoted too, here through the package factory.
    val colon = new ClickMonPackageNameFactory().createName("gauges", "x", ClickMonPackageNameFactory.name("d", "T", "s", "n=1"))
    assertEquals(ObjectName.quote("n=1"), colon.getKeyProperty("name"))
  }

  @Test
  def jmxReporterUsesTheFactory(): Unit = {
    val registry = new MetricRegistry
    // With the package factory, the counter's MBean lands in the domain of JmxTest's package, with
    // its own class name as the type.
    val reporter = JmxReporter.forRegistry(registry).createsObjectNamesWith(new ClickMonPackageNameFactory).build()
    reporter.start()
    try {
      registry.counter(ClickMonPackageNameFactory.name(classOf[JmxTest], "reported", "hits")).inc(3)
      assertEquals(3L, ManagementFactory.getPlatformMBeanServer.getAttribute(
        new ObjectName("com.avast.utils.jmx:type=JmxTest,scope=reported,name=hits"), "Count"))
    } finally {
      // Stopping in finally keeps the reporter from outliving the test when the assertion fails.
      reporter.stop()
    }
  }

  @Test
  def autoMetricsFillAnnotatedFieldsInJavaBase(): Unit = {
    val metered = new AutoMeteredJava
    metered.init()
    metered.counter.inc()
    metered.timer.time().stop()
    // assertSame shows the field holds the very instance registered under the class-based name,
    // with the field name as the scope and no name part.
    assertSame(metered.counter, metered.registry.counter(ClickMonPackageNameFactory.name(classOf[AutoMeteredJava], "counter", null)))
    assertSame(metered.histogram, metered.registry.histogram(ClickMonPackageNameFactory.name(classOf[AutoMeteredJava], "hist", null)))
    assertNotNull(metered.meter)
    assertEquals(1L, metered.timer.getCount)
    assertEquals("kept", metered.notAMetric)
    // Four entries: the String field adds nothing to the registry.
    assertEquals(4, metered.registry.getMetrics.size)
  }

  @Test
  def autoMetricsFillAnnotatedFieldsInScalaTrait(): Unit = {
    val metered = new AutoMeteredScala
    // The trait is started through initMetrics rather than init.
    metered.initMetrics()
    metered.counter.inc(2)
    assertEquals(2L, metered.registry.counter("scala.counter").getCount)
  }

  @Test
  def autoMetricsWithGuavaNamingFunction(): Unit = {
    val metered = new AutoMeteredScala
    // A Guava Function can stand in for the naming hook; its "guava." prefix, not the trait's
    // "scala.", decides the counter's name.
    AutoMetrics.createAutoMetrics(metered, metered.registry, new com.google.common.base.Function[String, String] {
      override def apply(input: String): String = "guava." + input
    })
    assertSame(metered.counter, metered.registry.counter("guava.counter"))
  }
}

/**
 * Public forwarders to UniqueJmx's protected members. Because SampleJmx is a single object, its
 * name suffix counters are shared by every test in CommonJmxTest.
 */
object SampleJmx extends UniqueJmx {
  override protected[this] def metricsDomain: String = "com.avast.utils"
  def name(str: String): String = mname(str)
  def publish(): Unit = initJmxPublisher()
  def constant: Gauge[Int] = staticGauge(5)
  def live(block: => Int): Gauge[Int] = gauge(block)
  def timed[T](ok: Timer, error: Timer)(block: => T): T = time(ok, error)(block)
}

class CommonJmxTest {

  @Test
  def metricNamesAreUniqueAndRelativeToTheDomain(): Unit = {
    // The name is the class name relative to metricsDomain plus the argument; repeating "a" yields
    // "-1" and then "-2", and a new argument such as "b" starts without a suffix. The exact
    // strings hold only because no other test asks for "a" or "b".
    assertEquals("jmx.SampleJmx$.a", SampleJmx.name("a"))
    assertEquals("jmx.SampleJmx$.a-1", SampleJmx.name("a"))
    assertEquals("jmx.SampleJmx$.a-2", SampleJmx.name("a"))
    assertEquals("jmx.SampleJmx$.b", SampleJmx.name("b"))
  }

  @Test
  def concurrentCallersGetDistinctNames(): Unit = {
    // 8 threads each ask 2000 times for "hot"; 16000 distinct results show that no suffix is
    // handed out twice under contention.
    val pool = Executors.newFixedThreadPool(8)
    try {
      val calls = (1 to 8).map(_ => pool.submit(new Callable[Seq[String]] {
        override def call(): Seq[String] = (1 to 2000).map(_ => SampleJmx.name("hot"))
      }))
      // The 20-second bound turns a hang into a failure.
      val names = calls.flatMap(_.get(20, TimeUnit.SECONDS))
      assertEquals(16000, names.distinct.size)
    } finally {
      pool.shutdownNow()
    }
  }

  @Test
  def gaugesAndTimers(): Unit = {
    var value = 1
    // live takes its block by name, so every read re-evaluates it: value is set to 2 after
    // creation, and the gauge reports 2.
    val live = SampleJmx.live(value)
    value = 2
    assertEquals(2, live.getValue)
    assertEquals(5, SampleJmx.constant.getValue)

    val ok = new Timer
    val error = new Timer
    assertEquals("r", SampleJmx.timed(ok, error)("r"))
    try {
      SampleJmx.timed(ok, error)(throw new IllegalStateException)
      fail()
    } catch {
      case _: IllegalStateException =>
    }
    SampleJmx.timed(ok, null)(1)
    assertEquals(2L, ok.getCount)
    assertEquals(1L, error.getCount)
  }

  @Test
  def initJmxPublisherRegistersTheObject(): Unit = {
    SampleJmx.publish()
    // The object is registered with domain "com.avast.utils.jmx" and its class name, "$" included,
    // as the type.
    assertTrue(ManagementFactory.getPlatformMBeanServer.isRegistered(new ObjectName("com.avast.utils.jmx:type=SampleJmx$")))
  }
}
