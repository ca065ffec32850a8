/*
 * Exercises the SQLExceptionTranslator that the factory picks from a Configuration's vendor name
 * and version: it turns a unique-constraint SQLException into a UniqueConstraintViolationException
 * that carries the constraint, table, column and statement parsed from the message. Messages from
 * a real in-memory H2 database, an older H2 format and PostgreSQL are covered, along with a null
 * result for anything unrecognised and an exception for an unsupported vendor.
 */
package com.avast.utils.db.exceptions.translation

import java.sql.{DriverManager, SQLException}

import com.avast.utils.db.exceptions.translation.exception.UniqueConstraintViolationException
import org.junit.Assert._
import org.junit.Test

class TranslationTest {

  /**
   * Builds a translator the same way application code would, from a vendor name and version.
   */
  private def translator(name: String, version: String): SQLExceptionTranslator = {
    val configuration = new Configuration
    configuration.setVendor(new DatabaseProduct(name, version))
    new SQLExceptionTranslatorFactory().create(configuration)
  }

  /**
   * A null or differently typed translation makes the test fail here.
   */
  private def violation(translated: Throwable): ConstraintViolation =
    translated.asInstanceOf[UniqueConstraintViolationException].getConstraintViolation

  @Test
  def duplicateInRealH2IsTranslated(): Unit = {
    // Runs against a real in-memory H2; the version assertion pins the driver to the one the
    // "1.3.173" translator is paired with.
    val connection = DriverManager.getConnection("jdbc:h2:mem:translation")
    val meta = connection.getMetaData
    assertEquals("1.3.173", meta.getDatabaseProductVersion.split(" ")(0))
    val statement = connection.createStatement()
    statement.execute("CREATE TABLE t1 (email VARCHAR(100), CONSTRAINT uq_email UNIQUE (email))")
    statement.execute("INSERT INTO t1 VALUES ('a')")
    // Captures the SQLException from the duplicate insert; the connection is closed in finally
    // either way.
    val thrown = try {
      statement.execute("INSERT INTO t1 VALUES ('a')")
      null
    } catch {
      case e: SQLException => e
    } finally {
      connection.close()
    }
    val v = violation(translator(meta.getDatabaseProductName, "1.3.173").translate(thrown))
    assertEquals("uq_email", v.getConstraint)
    assertEquals("t1", v.getTableName)
    assertEquals("email", v.getColumnName)
    // Table, column and constraint come back in lowercase, as written in the DDL, together with
    // the full statement.
    assertEquals("INSERT INTO t1 VALUES ('a')", v.getStatement)
  }

  @Test
  def olderH2MessageIsTranslated(): Unit = {
    val e = new SQLException("Unique index or primary key violation: \"CONSTRAINT_INDEX_4 ON PUBLIC.USERS(EMAIL)\"; SQL statement:\n" +
      "INSERT INTO users VALUES (2, 'a@x') [23505-172]", "23505")
    val v = violation(translator("H2", "1.3.172").translate(e))
    // The older format yields the constraint "constraint". Table and column are lowercased from
    // PUBLIC.USERS(EMAIL), and the statement is the text before the bracketed code.
    assertEquals("constraint", v.getConstraint)
    assertEquals("users", v.getTableName)
    assertEquals("email", v.getColumnName)
    assertEquals("INSERT INTO users VALUES (2, 'a@x')", v.getStatement)
  }

  @Test
  def postgresMessageIsTranslated(): Unit = {
    val e = new SQLException("ERROR: duplicate key value violates unique constraint \"orders_email_key\"\n" +
      "  Detail: Key (email)=(a@x) already exists.", "23505")
    // The table "orders" comes from the constraint name "orders_email_key" and the column from
    // "Key (email)"; the message has no statement, so it is null.
    val translated = translator("postgresql", "").translate(e)
    val v = violation(translated)
    assertEquals("orders_email_key", v.getConstraint)
    assertEquals("orders", v.getTableName)
    assertEquals("email", v.getColumnName)
    assertNull(v.getStatement)
    // a two-part constraint name gives no table
    val pkey = new SQLException("ERROR: duplicate key value violates unique constraint \"orders_pkey\"\n" +
      "  Detail: Key (id)=(1) already exists.", "23505")
    // "orders_pkey" has only two parts, so no table is derived.
    assertNull(violation(translator("postgresql", "9.4").translate(pkey)).getTableName)
  }

  @Test
  def unmatchedMessageStateOrTypeGivesNull(): Unit = {
    val h2 = translator("H2", "1.3.173")
    // A different SQL state, unrecognised text and a non-SQL exception all give null rather than
    // an exception.
    assertNull(h2.translate(new SQLException("Table \"X\" not found", "42S02")))
    assertNull(h2.translate(new SQLException("something else entirely", "23505")))
    // the older H2 form has no VALUES part, which 1.3.173 always gives
    assertNull(h2.translate(new SQLException("Unique index or primary key violation: \"C_INDEX_4 ON PUBLIC.U(E)\"; SQL statement:\nX [23505-173]", "23505")))
    assertNull(h2.translate(new IllegalStateException("not SQL")))
    // The same text under state 23000 instead of 23505 is not translated.
    assertNull(translator("postgresql", "").translate(new SQLException("ERROR: duplicate key value violates unique constraint \"a_b_key\"", "23000")))
  }

  @Test(expected = classOf[UnsupportedOperationException])
  def unknownVendorThrows(): Unit = {
    // For an unsupported vendor, creating or using the translator throws
    // UnsupportedOperationException.
    translator("Oracle", "11.2").translate(new SQLException("x", "23505"))
  }
}
