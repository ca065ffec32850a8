/*
 * Tests for the protobuf utilities: key-value serialization and its reverse, JSON conversion,
 * lookup by class name, the CSV converters in both packages, seeded random messages and hex
 * logging. The companion object builds fixtures from generated classes, with another nested in
 * small and small nested in big. Csv builds a descriptor at runtime and fills DynamicMessages from
 * it. Each test reads these shared immutable values and never changes them.
 */
package com.avast.utils.gpb

import java.io.{ByteArrayOutputStream, IOException, PrintStream}

import com.avast.utils.gpb.proto.UtilsTest.{AnotherMessage, BigMessage, SmallMessage, TestEnum}
import com.google.protobuf.ByteString
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

object GpbTest {
  /**
   * Each Int is narrowed with toByte, so 255 becomes the byte 0xff. That is why bytes(10, 255)
   * prints as "0aff" in the hex and CSV tests.
   */
  def bytes(b: Int*): ByteString = ByteString.copyFrom(b.map(_.toByte).toArray)

  /**
   * Nests itself one level deep through selfNesting, and the repeated num field holds a negative
   * value.
   */
  val another: AnotherMessage = AnotherMessage.newBuilder().addNum(1).addNum(-2).addNum(3)
    .setSelfNesting(AnotherMessage.newBuilder().addNum(4)).build()

  val small: SmallMessage = SmallMessage.newBuilder().setFieldF1(bytes(10, 255)).setFieldF2(bytes(1))
    .setTestEnum(TestEnum.ENUM2).setAnotherMessage(another).build()

  /**
   * The second repeated SmallMessage sets only its enum, so the JSON test expects no fieldF1
   * there. The text holds quotes to test escaping.
   */
  val big: BigMessage = BigMessage.newBuilder().setOffset(42).setMybytes(bytes(0, 171, 205)).setSmallMessage(small)
    .addSmallMessageRepeated(small).addSmallMessageRepeated(SmallMessage.newBuilder().setTestEnum(TestEnum.ENUM3))
    .setEn(TestEnum.ENUM1).setText("text \"quoted\"").build()
}

/** Messages without self-nesting for the CSV converters, which walk every nested type. */
object Csv {
  import com.google.protobuf.DescriptorProtos._
  import com.google.protobuf.Descriptors.FileDescriptor
  import com.google.protobuf.DynamicMessage
  import FieldDescriptorProto.{Label, Type}

  /**
   * The type name is set only when given, because enum and message fields need a fully qualified
   * ".csv.X" reference and scalar fields take none. The builder is returned unbuilt so that
   * addField can take it.
   */
  private def field(name: String, number: Int, tpe: Type, label: Label = Label.LABEL_OPTIONAL, typeName: String = null) = {
    val f = FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(tpe).setLabel(label)
    if (typeName != null) f.setTypeName(typeName)
    f
  }

  /**
   * Built with no dependencies, so every ".csv." reference must resolve inside this one file;
   * otherwise buildFrom throws when the object is first used.
   */
  private val file = FileDescriptor.buildFrom(FileDescriptorProto.newBuilder().setName("csv.proto").setPackage("csv")
    .addEnumType(EnumDescriptorProto.newBuilder().setName("Kind")
      .addValue(EnumValueDescriptorProto.newBuilder().setName("A").setNumber(1))
      .addValue(EnumValueDescriptorProto.newBuilder().setName("B").setNumber(2)))
    .addMessageType(DescriptorProto.newBuilder().setName("Inner")
      .addField(field("note", 1, Type.TYPE_STRING)).addField(field("count", 2, Type.TYPE_INT64)))
    .addMessageType(DescriptorProto.newBuilder().setName("Row")
      .addField(field("id", 1, Type.TYPE_INT32)).addField(field("data", 2, Type.TYPE_BYTES))
      .addField(field("raw", 3, Type.TYPE_BYTES)).addField(field("kind", 4, Type.TYPE_ENUM, typeName = ".csv.Kind"))
      .addField(field("inner", 5, Type.TYPE_MESSAGE, typeName = ".csv.Inner"))
      .addField(field("tags", 6, Type.TYPE_STRING, Label.LABEL_REPEATED)))
    .addMessageType(DescriptorProto.newBuilder().setName("Holder")
      .addField(field("items", 1, Type.TYPE_MESSAGE, Label.LABEL_REPEATED, ".csv.Inner")))
    .addMessageType(DescriptorProto.newBuilder().setName("Keyed")
      .addField(field("id", 1, Type.TYPE_INT32, Label.LABEL_REQUIRED)).addField(field("name", 2, Type.TYPE_STRING)))
    .addMessageType(DescriptorProto.newBuilder().setName("Blobs").addField(field("blob", 1, Type.TYPE_BYTES, Label.LABEL_REPEATED)))
    .build(), Array())

  val row = file.findMessageTypeByName("Row")
  val holder = file.findMessageTypeByName("Holder")
  private val innerType = file.findMessageTypeByName("Inner")
  /**
   * Serves both as Row.inner, where its two fields become the columns inner.note and inner.count,
   * and as the single element of Holder.items.
   */
  private val inner = DynamicMessage.newBuilder(innerType).setField(innerType.findFieldByName("note"), "hi")
    .setField(innerType.findFieldByName("count"), java.lang.Long.valueOf(5)).build()

  /**
   * Every field is unset, which the CSV tests expect to turn into empty cells.
   */
  val empty = DynamicMessage.getDefaultInstance(row)
  /**
   * Every Row field is set. data and raw hold different bytes so that hex output, "0aff" for data,
   * can be told apart from escaped text output, "\001" for raw.
   */
  val full = DynamicMessage.newBuilder(row).setField(row.findFieldByName("id"), Integer.valueOf(7))
    .setField(row.findFieldByName("data"), GpbTest.bytes(10, 255)).setField(row.findFieldByName("raw"), GpbTest.bytes(1))
    .setField(row.findFieldByName("kind"), file.findEnumTypeByName("Kind").findValueByName("B"))
    .setField(row.findFieldByName("inner"), inner)
    .addRepeatedField(row.findFieldByName("tags"), "x").addRepeatedField(row.findFieldByName("tags"), "y").build()
  private val keyedType = file.findMessageTypeByName("Keyed")
  /**
   * The required id must be set, because DynamicMessage's build throws on an uninitialized
   * message.
   */
  val keyed = DynamicMessage.newBuilder(keyedType).setField(keyedType.findFieldByName("id"), Integer.valueOf(7))
    .setField(keyedType.findFieldByName("name"), "alpha").build()
  /**
   * A repeated message field, which the CSV tests expect to be refused or skipped.
   */
  val holding = DynamicMessage.newBuilder(holder).addRepeatedField(holder.findFieldByName("items"), inner).build()
  /**
   * The name holds both the ";" separator and quotes, so the cell must be quoted with its inner
   * quotes doubled.
   */
  val quoted = keyed.toBuilder.setField(keyedType.findFieldByName("name"), "a;\"b\"").build()
  val blob = file.findMessageTypeByName("Blobs").findFieldByName("blob")
  /**
   * Two byte strings under one repeated field, to show that the hex setting applies to each
   * element.
   */
  val blobs = DynamicMessage.newBuilder(blob.getContainingType).addRepeatedField(blob, GpbTest.bytes(10, 255))
    .addRepeatedField(blob, GpbTest.bytes(1)).build()
}

class GpbTest {
  import GpbTest._

  @Test
  def serializedToKeyValueAndBack(): Unit = {
    // The test expects keys to be slash paths of field numbers: "/1" holds offset 42 as four
    // big-endian bytes, and "/5" holds the enum name as UTF-8.
    val keyValue = new GPBSerializer().serialize(big).toKeyValue
    assertArrayEquals(Array[Byte](0, 0, 0, 42), keyValue.get("/1"))
    assertArrayEquals("ENUM1".getBytes("UTF-8"), keyValue.get("/5"))
    val message = GPBSerializedMessage.fromKeyValue(keyValue)
    val byDescriptor = new GPBDeserializer().deserialize(message, BigMessage.getDescriptor)
    // The result is compared through its bytes, so the check does not depend on the class of the
    // returned message.
    assertEquals(big, BigMessage.parseFrom(byDescriptor.toByteArray))
    val byClassName = new GPBDeserializer().deserialize(GPBSerializedMessage.fromKeyValue(keyValue), classOf[BigMessage].getName)
    assertEquals(big, BigMessage.parseFrom(byClassName.toByteArray))
    // nested keys keep their whole path when the tree is rebuilt from them
    assertEquals(keyValue.keySet, message.toKeyValue.keySet)
    // an empty message has no keys
    assertTrue(new GPBSerializer().serialize(BigMessage.getDefaultInstance).toKeyValue.isEmpty)
  }

  @Test
  def benchTestPrintsFourTimings(): Unit = {
    val out = new ByteArrayOutputStream()
    val original = System.out
    // Stdout is swapped for a buffer; the finally block puts it back even if main throws, so later
    // tests still print normally.
    System.setOut(new PrintStream(out, true))
    try {
      BenchTest.main(Array())
    } finally {
      System.setOut(original)
    }
    val lines = out.toString.split("\n").toSeq
    assertEquals(4, lines.length)
    // Exactly four lines are expected, one for each phase, each naming 50000 messages and a time
    // in ms.
    assertTrue(lines.forall(_.matches("(Generating|Serialization of|Deserialization of|Assert.equals of) 50000 .* took: \\d+ms")))
  }

  @Test
  def jsonRoundTrip(): Unit = {
    val json = GPBUtils.gpbToJSON(big)
    val tree = GPBUtils.parseJSON(json)
    // The bytes 0, 171 and 205 come out as lowercase hex "00abcd".
    assertEquals("00abcd", tree.get("mybytes").getTextValue)
    assertEquals("ENUM1", tree.get("en").getTextValue)
    assertEquals(42, tree.get("offset").getIntValue)
    assertEquals(2, tree.get("smallMessageRepeated").size)
    // Fields left unset are left out of the JSON, and the default instance becomes "{}".
    assertFalse(tree.get("smallMessageRepeated").get(1).has("fieldF1"))
    assertEquals(big, GPBUtils.createGPBFromJSON(json, BigMessage.getDefaultInstance))
    assertEquals("{}", GPBUtils.gpbToJSON(BigMessage.getDefaultInstance))
  }

  @Test
  def jsonThatDoesNotFitIsRefused(): Unit = {
    try {
      // "xyz" is not valid hex, so parsing fails with an IOException.
      GPBUtils.createGPBFromJSON("{\"mybytes\":\"xyz\"}", BigMessage.getDefaultInstance)
      fail()
    } catch {
      case _: IOException =>
    }
    try {
      // An object given where an array is expected gives an IllegalArgumentException.
      GPBUtils.createGPBFromJSON("{\"smallMessageRepeated\":{}}", BigMessage.getDefaultInstance)
      fail()
    } catch {
      case _: IllegalArgumentException =>
    }
    // The unknown key is ignored, and only offset is set.
    assertEquals(BigMessage.newBuilder().setOffset(1).build(), GPBUtils.createGPBFromJSON("{\"offset\":1,\"unknown\":2}", BigMessage.getDefaultInstance))
  }

  @Test
  def descriptorsAndBuildersByClassName(): Unit = {
    assertEquals(BigMessage.getDescriptor, GPBUtils.getDescriptorForClass(classOf[BigMessage].getName))
    val builder = GPBUtils.getBuilderForClass(classOf[SmallMessage].getName)
    assertEquals(SmallMessage.getDescriptor, builder.getDescriptorForType)
    // An unknown class name gives null rather than an exception.
    assertNull(GPBUtils.getDefaultInstanceOfMessage("com.avast.NoSuchMessage"))
  }

  @Test
  def csvHeaderAndRow(): Unit = {
    // Only the fields in this array print as hex; raw, which is left out, is printed as quoted
    // escaped text.
    val hex = Array(Csv.row.findFieldByName("data"))
    val header = "id;data;raw;kind;inner.note;inner.count;tags"
    val row = "7;0aff;\"\\001\";B;hi;5;[x, y]"
    // Nested fields are flattened under the prefix "inner.", and repeated values are printed as a
    // bracketed list. Both packages must give the same output.
    assertEquals(header, GPB2CSV.getColNames(Csv.row))
    assertEquals(row, GPB2CSV.gpb2csv(Csv.full, hex))
    assertEquals(header, serialization.GPB2CSV.getColNames(Csv.row))
    assertEquals(row, serialization.GPB2CSV.gpb2csv(Csv.full, hex))
    // unset fields give empty cells, an unset message its default's cells
    assertEquals(";;;;;;[]", GPB2CSV.gpb2csv(Csv.empty, hex))
    assertEquals(";;;;;;[]", serialization.GPB2CSV.gpb2csv(Csv.empty, hex))
  }

  @Test
  def csvPrintsASetRequiredField(): Unit = {
    assertEquals("7;alpha", GPB2CSV.gpb2csv(Csv.keyed, Array()))
    // GPB2CSV2 returns a Java list of cells, one per column.
    assertEquals(Seq("7", "alpha"), GPB2CSV2.gpb2csv(Csv.keyed, Array()).asScala)
  }

  @Test
  def csvEscapesTextAndPrintsEachRepeatedValue(): Unit = {
    assertEquals("7;\"a;\"\"b\"\"\"", GPB2CSV.gpb2csv(Csv.quoted, Array()))
    assertEquals("7;\"a;\"\"b\"\"\"", serialization.GPB2CSV.gpb2csv(Csv.quoted, Array()))
    assertEquals("[0aff, 01]", GPB2CSV.gpb2csv(Csv.blobs, Array(Csv.blob)))
    assertEquals("[0aff, 01]", serialization.GPB2CSV.gpb2csv(Csv.blobs, Array(Csv.blob)))
  }

  @Test
  def csvRefusesRepeatedMessages(): Unit = {
    // fail() throws an AssertionError that the IllegalArgumentException case does not catch, so a
    // call that does not throw fails the test.
    for (call <- Seq(() => GPB2CSV.getColNames(Csv.holder), () => GPB2CSV.gpb2csv(Csv.holding, Array()),
      () => serialization.GPB2CSV.getColNames(Csv.holder), () => serialization.GPB2CSV.gpb2csv(Csv.holding, Array()))) {
      try {
        call()
        fail()
      } catch {
        case _: IllegalArgumentException =>
      }
    }
  }

  @Test
  def csv2ListsCellsAndSkipsRepeatedMessages(): Unit = {
    val hex = Array(Csv.row.findFieldByName("data"))
    val header = Seq("id", "data", "raw", "kind", "inner.note", "inner.count", "tags")
    // Unlike GPB2CSV, repeated values are joined with ";" and no brackets, and an empty message
    // gives an empty cell in every column, tags included.
    val row = Seq("7", "0aff", "\"\\001\"", "B", "hi", "5", "x;y")
    val empty = Seq("", "", "", "", "", "", "")
    assertEquals(header, GPB2CSV2.getColNames(null, Csv.row).asScala)
    assertEquals(row, GPB2CSV2.gpb2csv(Csv.full, hex).asScala)
    assertEquals(empty, GPB2CSV2.gpb2csv(Csv.empty, hex).asScala)
    assertEquals(header, serialization.GPB2CSV2.getColNames(null, Csv.row).asScala)
    assertEquals(row, serialization.GPB2CSV2.gpb2csv(Csv.full, hex).asScala)
    assertEquals(empty, serialization.GPB2CSV2.gpb2csv(Csv.empty, hex).asScala)
    // A message whose only field is a repeated message gives no columns and no cells instead of an
    // error.
    assertTrue(GPB2CSV2.getColNames("", Csv.holder).isEmpty)
    assertTrue(serialization.GPB2CSV2.gpb2csv(Csv.holding, hex).isEmpty)
  }

  @Test
  def randomMessagesRepeatWithTheSeed(): Unit = {
    val a = new GPBRandoms(0L)
    val b = new GPBRandoms(0L)
    // Two generators with the same seed must produce equal messages call after call.
    for (_ <- 1 to 20) assertEquals(a.randomGPBMessage(BigMessage.getDescriptor, 10, 25), b.randomGPBMessage(BigMessage.getDescriptor, 10, 25))
    val full = new GPBRandoms(1).randomGPBMessage(BigMessage.getDescriptor, 3, 2, 4, true)
    // The test expects this call to set every field and to keep the text length between 2 and 6.
    assertEquals(BigMessage.getDescriptor.getFields.size, full.getAllFields.size)
    val text = full.getField(BigMessage.getDescriptor.findFieldByName("text")).asInstanceOf[String]
    assertTrue(text.length >= 2 && text.length <= 6)
    assertNotNull(GPBRandoms.getInstance.randomGPBMessage(SmallMessage.getDescriptor, 2, 5))
  }

  /**
   * Wraps the hex method of GpbLogging so the test can call it.
   */
  private object Logged extends GpbLogging {
    def hexOf(bs: ByteString): String = hex(bs)
  }

  @Test
  def gpbLoggingHex(): Unit = {
    assertEquals("0aff", Logged.hexOf(bytes(10, 255)))
    assertEquals("<none>", Logged.hexOf(null))
  }
}
