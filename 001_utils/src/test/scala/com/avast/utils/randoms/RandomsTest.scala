/*
 * Checks that Randoms repeats its output for a given seed, that its generators produce strings,
 * hex, IPv4 and IPv6 addresses, host names and GUIDs of the requested shapes, and that invalid
 * arguments raise IllegalArgumentException.
 */
package com.avast.utils.randoms

import org.junit.Assert._
import org.junit.Test

class RandomsTest {

  /**
   * Calls every generator once, in a fixed order, so equal seeds must give equal sequences; arrays
   * go through toSeq because arrays compare by reference.
   */
  private def sample(r: Randoms): Seq[Any] = Seq(r.randomString(3, 5), r.randomHex(6), r.randomIPv4(1, 3).toSeq,
    r.randomIPv6(1, 2).toSeq, r.randomHostName(2, 5, 0, 2, 1, 4), r.randomGUID(8).toSeq, r.generateRandomHexString(20))

  @Test
  def seedRepeatsTheSequence(): Unit = {
    assertEquals(sample(new Randoms(7)), sample(new Randoms(7)))
    assertNotEquals(sample(new Randoms(7)), sample(new Randoms(8)))
  }

  @Test
  def shapesOfGeneratedValues(): Unit = {
    val r = new Randoms(1)
    val s = r.randomString(2, 3)
    assertTrue(s.length >= 2 && s.length <= 5)
    assertEquals(10, r.randomString(10).length)
    assertEquals("aaaa", r.randomString(4, Array('a')))
    assertTrue(r.randomHex(3, 2).matches("[0-9a-f]{3,5}"))
    // Each octet is checked to be below 255.
    for (ip <- r.randomIPv4(5, 1)) assertTrue(ip, ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") && ip.split("\\.").forall(_.toInt < 255))
    val v6 = r.randomIPv6(2, 3)
    // randomIPv6(2, 3) returns between 2 and 4 addresses, each written as eight groups of four hex
    // digits.
    assertTrue(v6.length >= 2 && v6.length <= 4)
    for (ip <- v6) assertTrue(ip, ip.matches("[0-9a-f]{4}(:[0-9a-f]{4}){7}"))
    // This argument set always produces exactly three dot-separated labels.
    val host = r.randomHostName(2, 5, 0, 0, 1, 3)
    assertEquals(3, host.split("\\.").length)
    assertEquals(16, r.randomGUID(16).length)
    assertTrue(r.generateRandomHexString(33).matches("[0-9a-f]{33}"))
    assertEquals("", r.generateRandomHexString(0))
    assertNotNull(Randoms.getInstance.randomHex(2))
  }

  @Test
  def invalidArgumentsAreRejected(): Unit = {
    val r = new Randoms
    // Each of the three calls must throw IllegalArgumentException; a normal return reaches fail().
    for (call <- Seq(() => r.generateRandomHexString(-1), () => r.randomHostName(1, 3, 0, 0, 1, 2), () => r.randomHostName(2, 3, 0, 0, 0, 2))) {
      try {
        call()
        fail()
      } catch {
        case _: IllegalArgumentException =>
      }
    }
  }
}
