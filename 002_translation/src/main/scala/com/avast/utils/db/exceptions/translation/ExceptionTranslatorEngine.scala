/*
 * Implements an SQLExceptionTranslator that runs a list of resolvers and builds a replacement
 * exception from the first match. An Initializer supplies the resolvers and a map from result kind
 * to exception factory. These come either directly or from a Configuration, where the database
 * name and version choose the resolvers. The engine reads both lazily, so a
 * ConfigurationInitializer validates and selects only on first use.
 */
package com.avast.utils.db.exceptions.translation

import com.avast.utils.db.exceptions.translation.vendor.h2.H2Resolvers_1_3_173
import com.avast.utils.db.exceptions.translation.vendor.postgresql.PostgresDefaultResolver

object ExceptionTranslatorEngine {

  trait Initializer {
    val resolvers: List[DatabaseExceptionResolver[_]]
    val exceptionFactories: Map[Symbol, Resolved[_] => Throwable]
  }

  case class DefaultInitializer(
      override val resolvers: List[DatabaseExceptionResolver[_]] = Nil,
      override val exceptionFactories: Map[Symbol, Resolved[_] => Throwable] = Map()
  ) extends Initializer

  case class ConfigurationInitializer(private val configuration: Configuration) extends Initializer {

    /**
     * Validated once, on first access, before the resolver selection reads it.
     */
    lazy val configurationReady: Configuration = configuration.validate()

    /**
     * Case order matters: H2 version 1.3.173 exactly must come before the general H2 case. Names
     * are compared case-sensitively, and any other product throws on first access.
     */
    override lazy val resolvers: List[DatabaseExceptionResolver[_]] = {
      DatabaseProductResolver(configurationReady.getVendor()) match {
        case DatabaseProductResolver("postgresql", _) =>
          PostgresDefaultResolver.resolvers
        case DatabaseProductResolver("H2", Seq(1, 3, 173)) =>
          H2Resolvers_1_3_173.resolvers
        case DatabaseProductResolver("H2", _) =>
          Defaults.h2Defaults.resolvers
        case _ =>
          throw new UnsupportedOperationException("Unsupported database product!")
      }
    }
    override lazy val exceptionFactories: Map[Symbol, Resolved[_] => Throwable] = Defaults.exceptionFactories
  }

  case class DatabaseProductResolver(name: String, versionComponents: Seq[Int])

  object DatabaseProductResolver {
    def apply(databaseProduct: DatabaseProduct): DatabaseProductResolver =
      DatabaseProductResolver(databaseProduct.getName(), parse(databaseProduct.getVersion()))

    /**
     * Splits on dots and converts each part, so "1.3.173" gives Seq(1, 3, 173). An empty string
     * gives an empty Seq, and a non-numeric part such as "4beta" throws NumberFormatException.
     */
    def parse(version: String): Seq[Int] = {
      if (version.isEmpty) {
        Array[Int]()
      } else {
        version.split('.').map(_.toInt).toSeq
      }
    }
  }
}

class ExceptionTranslatorEngine(val initializer: ExceptionTranslatorEngine.Initializer) extends SQLExceptionTranslator {
  lazy val exceptionFactories: Map[Symbol, Resolved[_] => Throwable] = initializer.exceptionFactories
  lazy val resolvers: List[DatabaseExceptionResolver[_]] = initializer.resolvers

  /**
   * Returns null when no resolver matches or when no factory exists for the resolved kind.
   */
  override def translate(input: Throwable): Throwable = {
    val resolved = processResolvers(resolvers, input)
    if (resolved.isEmpty) {
      null
    } else {
      if (!exceptionFactories.contains(resolved.get.kind)) {
        null
      } else {
        // The database exception becomes the cause, unless the factory set one.
        val translated = exceptionFactories(resolved.get.kind)(resolved.get)
        // initCause returns the same instance, so both branches yield the factory's exception.
        if (translated.getCause == null) translated.initCause(input) else translated
      }
    }
  }

  /**
   * Tries resolvers in list order and stops at the first defined result, so earlier resolvers win;
   * an empty list yields None.
   */
  private def processResolvers(resolvers: List[DatabaseExceptionResolver[_]], input: Throwable): Option[Resolved[_]] = {
    resolvers match {
      case Nil => Option.empty[Resolved[_]]
      case resolver :: tail =>
        val resolved = resolver.resolve(input)
        if (resolved.isDefined) {
          Option(resolved.get)
        } else {
          processResolvers(tail, input)
        }
    }
  }
}
