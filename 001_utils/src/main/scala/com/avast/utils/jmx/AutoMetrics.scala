package com.avast.utils.jmx

import com.avast.utils.Logging
import com.codahale.metrics._
import com.google.common.base.{Function => GuavaFunction}
import com.google.common.base.Strings

import java.lang.annotation.Annotation
import java.lang.reflect.Field

object AutoMetrics extends Logging {

  /** Creates Metrics and sets them into the fields annotated with [[AutoMetric]].
   */
  def createAutoMetrics(instance: AnyRef, registry: MetricRegistry, namingFunction: GuavaFunction[String, String]): Unit = {
    createAutoMetrics(instance, registry)(n => namingFunction.apply(n))
  }

  /** Creates Metrics and sets them into the fields annotated with [[AutoMetric]].
   */
  def createAutoMetrics(instance: AnyRef, registry: MetricRegistry)(naming: String => String): Unit = {
    val fields: Seq[(Field, AutoMetric)] = getAnnotatedFields(instance.getClass, classOf[AutoMetric])

    for ((fld, ann) <- fields) {
      createMetric(fld, ann, registry)(naming) match {
        case Some(metric) =>
          fld.setAccessible(true)
          fld.set(instance, metric)

        case None =>
          // Only logged; the field keeps its current value and the remaining fields are still
          // processed.
          error(s"Cannot create Metric for field: ${fld.toString}")
      }
    }
  }

  private def createMetric(fld: Field, ann: AutoMetric, registry: MetricRegistry)(naming: String => String): Option[Metric] = {
    def name: String = {
      val fldName = if (Strings.isNullOrEmpty(ann.name)) fld.getName else ann.name
      naming(fldName)
    }

    val tpe = fld.getType

    // The field's declared type must be Counter, Histogram, Meter, Timer or a subtype of one; a
    // field declared as plain Metric matches none and yields None.
    if (classOf[Counter].isAssignableFrom(tpe)) {
      // The registry returns an existing metric of the same name, so annotated fields whose names
      // map to the same string share one instance.
      Some(registry.counter(name))
    } else if (classOf[Histogram].isAssignableFrom(tpe)) {
      Some(registry.histogram(name))
    } else if (classOf[Meter].isAssignableFrom(tpe)) {
      Some(registry.meter(name))
    } else if (classOf[Timer].isAssignableFrom(tpe)) {
      Some(registry.timer(name))
    } else {
      None
    }
  }

  /** Searches given class and all his ancestor classes for class fields with specified annotation class.
   *
   *  @param targetClass   target class
   *  @param annotationClass annotation class
   *  @tparam A annotation class type
   */
  private def getAnnotatedFields[A <: Annotation](targetClass: Class[_], annotationClass: Class[_ <: A]): Seq[(Field, A)] = {
    def traverse(cls: Class[_], acc: Seq[(Field, A)]): Seq[(Field, A)] = {
      val all: Seq[(Field, A)] = acc ++ (for {
        fld: Field <- cls.getDeclaredFields.toIndexedSeq
        ann <- Option(fld.getAnnotation(annotationClass))
     } yield fld -> ann)

      // Subclass fields come before inherited ones; the walk ends once getSuperclass returns null.
      Option(cls.getSuperclass) match {
        case Some(superClass) => traverse(superClass, all)
        case None => all
      }
    }

    traverse(targetClass, IndexedSeq.empty)
  }

}
