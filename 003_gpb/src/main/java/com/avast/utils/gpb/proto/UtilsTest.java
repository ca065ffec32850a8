/*
 * Defines three protocol buffer message types (BigMessage, SmallMessage, AnotherMessage) and the
 * enum TestEnum on the protobuf GeneratedMessage runtime, plus the descriptor state they share.
 * Each message is immutable once built: its Builder collects values and has-bits, and buildPartial
 * copies them into a new message, remapping the bits where the two layouts differ. Parsing runs
 * from the static parseFrom overloads through Builder.mergeFrom(CodedInputStream, ...), which
 * dispatches on wire tags and stores anything unrecognised as an unknown field. Serialization
 * calls getSerializedSize and then writeTo, and both skip fields whose has-bit is clear. The outer
 * static initializer builds the file descriptor and fills the descriptor and FieldAccessorTable
 * fields that every getDescriptor and reflective access reads. BigMessage nests SmallMessage,
 * which nests AnotherMessage, which can nest itself.
 */
package com.avast.utils.gpb.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.List;

/**
 * Holder for the nested types and the static descriptor state they share; the private constructor
 * below keeps it from being instantiated.
 */
public final class UtilsTest {
  private UtilsTest() {}
  /**
   * The body is empty, so the registry passed in is left exactly as it was; none of the types in
   * this class add extensions to it.
   */
  public static void registerAllExtensions(
          ExtensionRegistry registry) {
  }
  /**
   * Protobuf enum {@code com.avast.cloudutils.gpb.proto.TestEnum}
   */
  public enum TestEnum
          implements ProtocolMessageEnum {
    /**
     * <code>ENUM1 = 1;</code>
     */
    ENUM1(0, 1),
    /**
     * <code>ENUM2 = 2;</code>
     */
    ENUM2(1, 2),
    /**
     * <code>ENUM3 = 3;</code>
     */
    ENUM3(2, 3),
    /**
     * Each constant carries two numbers: its position in the descriptor's value list (index,
     * starting at 0) and its wire number (value). For ENUM3 these are 2 and 3, and mixing them up
     * would shift every lookup by one.
     */
    ;

    /**
     * <code>ENUM1 = 1;</code>
     */
    public static final int ENUM1_VALUE = 1;
    /**
     * <code>ENUM2 = 2;</code>
     */
    public static final int ENUM2_VALUE = 2;
    /**
     * <code>ENUM3 = 3;</code>
     */
    public static final int ENUM3_VALUE = 3;


    /**
     * Returns the wire number, not the index: ENUM1.getNumber() is 1, and that is the varint
     * writeEnum puts on the wire.
     */
    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to a constant. Any number outside 1..3, such as 0 or 4, yields null,
     * and the parsers use that null to route the value into unknown fields instead of failing.
     */
    public static TestEnum valueOf(int value) {
      switch (value) {
        case 1: return ENUM1;
        case 2: return ENUM2;
        case 3: return ENUM3;
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant lookup to the protobuf runtime, which goes through this map
     * rather than calling valueOf directly.
     */
    public static Internal.EnumLiteMap<TestEnum>
    internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Anonymous adapter whose findValueByNumber delegates to valueOf(int), so it gives the same
     * null result for unknown numbers.
     */
    private static Internal.EnumLiteMap<TestEnum>
            internalValueMap =
            new Internal.EnumLiteMap<TestEnum>() {
              public TestEnum findValueByNumber(int number) {
                return TestEnum.valueOf(number);
              }
            };

    /**
     * Looks up this constant's descriptor by index in the enum descriptor's value list; for ENUM2
     * this reads element 1.
     */
    public final Descriptors.EnumValueDescriptor
    getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final Descriptors.EnumDescriptor
    getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * The enum descriptor is the first enum type (index 0) of the file descriptor, so it relies on
     * the outer static initializer having built that descriptor.
     */
    public static final Descriptors.EnumDescriptor
    getDescriptor() {
      return UtilsTest.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Indexed by descriptor position, so the order here must match the index arguments 0, 1, 2
     * given to the constants above; valueOf(EnumValueDescriptor) relies on that.
     */
    private static final TestEnum[] VALUES = {
      ENUM1, ENUM2, ENUM3,
    };

    /**
     * Reverse lookup from a descriptor. The identity check throws IllegalArgumentException for a
     * descriptor of any other enum type before its index is used on VALUES.
     */
    public static TestEnum valueOf(
            Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
                "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * Position within the enum descriptor's values, read by getValueDescriptor and used as the
     * VALUES index.
     */
    private final int index;
    /**
     * Wire number returned by getNumber and matched by valueOf(int).
     */
    private final int value;

    private TestEnum(int index, int value) {
      this.index = index;
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.avast.cloudutils.gpb.proto.TestEnum)
  }

  /**
   * Read-only view shared by BigMessage and BigMessage.Builder, so code can read a built message
   * or a builder in progress through one type. The has-methods report presence, and the getters
   * return defaults when a field is absent.
   */
  public interface BigMessageOrBuilder
          extends com.google.protobuf.MessageOrBuilder {

    // optional int32 offset = 1;
    /**
     * <code>optional int32 offset = 1;</code>
     */
    boolean hasOffset();
    /**
     * <code>optional int32 offset = 1;</code>
     */
    int getOffset();

    // optional bytes mybytes = 2;
    /**
     * <code>optional bytes mybytes = 2;</code>
     */
    boolean hasMybytes();
    /**
     * <code>optional bytes mybytes = 2;</code>
     */
    ByteString getMybytes();

    // optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
     */
    boolean hasSmallMessage();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
     */
    SmallMessage getSmallMessage();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
     */
    SmallMessageOrBuilder getSmallMessageOrBuilder();

    // repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    List<SmallMessage> 
    getSmallMessageRepeatedList();
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    SmallMessage getSmallMessageRepeated(int index);
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    int getSmallMessageRepeatedCount();
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    List<? extends SmallMessageOrBuilder> 
    getSmallMessageRepeatedOrBuilderList();
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    SmallMessageOrBuilder getSmallMessageRepeatedOrBuilder(
            int index);

    // optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
     */
    boolean hasEn();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
     */
    TestEnum getEn();

    // optional string text = 6;
    /**
     * <code>optional string text = 6;</code>
     */
    boolean hasText();
    /**
     * <code>optional string text = 6;</code>
     */
    String getText();
  }
  /**
   * Protobuf type {@code com.avast.cloudutils.gpb.proto.BigMessage}
   */
  public static final class BigMessage extends
          GeneratedMessage
          implements BigMessageOrBuilder {
    // Use BigMessage.newBuilder() to construct.
    private BigMessage(Builder builder) {
      // Hands the builder to the superclass, which keeps the builder's unknown fields. The field
      // values are assigned afterwards by Builder.buildPartial, not here.
      super(builder);
    }
    /**
     * Used only for the default instance: every field stays null until the static block at the end
     * of this class calls initFields.
     */
    private BigMessage(boolean noInit) {}

    /**
     * Shared instance with every field at its default and every has-bit clear; mergeFrom compares
     * against it by identity to skip work.
     */
    private static final BigMessage defaultInstance;
    /**
     * Returns the same object on every call, so identity comparisons against it are meaningful.
     */
    public static BigMessage getDefaultInstance() {
      return defaultInstance;
    }

    public BigMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Returns the descriptor that the outer class's assigner stored from message type index 0.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
      return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_BigMessage_descriptor;
    }

    /**
     * Supplies the reflection table built in the same initializer; the superclass uses it to reach
     * fields by name for reflective reads, writes and generic merges.
     */
    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
      return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_BigMessage_fieldAccessorTable;
    }

    /**
     * Has-bits of the built message: 0x1 offset, 0x2 mybytes, 0x4 smallMessage, 0x8 en, 0x10 text.
     * The repeated field has no bit here, so from en onward these positions differ from the
     * Builder's, and buildPartial remaps them.
     */
    private int bitField0_;
    // optional int32 offset = 1;
    public static final int OFFSET_FIELD_NUMBER = 1;
    /**
     * Holds 0 when absent; only hasOffset tells an explicit 0 apart from an unset field.
     */
    private int offset_;
    /**
     * <code>optional int32 offset = 1;</code>
     */
    public boolean hasOffset() {
      // Tests bit 0x1 of bitField0_. For example, a message with offset and en set has bitField0_
      // 0x9, and this returns true.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional int32 offset = 1;</code>
     */
    public int getOffset() {
      return offset_;
    }

    // optional bytes mybytes = 2;
    public static final int MYBYTES_FIELD_NUMBER = 2;
    /**
     * Never null in a built message: ByteString.EMPTY when unset, from initFields for the default
     * instance and from the Builder's initial value otherwise.
     */
    private ByteString mybytes_;
    /**
     * <code>optional bytes mybytes = 2;</code>
     */
    public boolean hasMybytes() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional bytes mybytes = 2;</code>
     */
    public ByteString getMybytes() {
      return mybytes_;
    }

    // optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;
    public static final int SMALLMESSAGE_FIELD_NUMBER = 3;
    /**
     * Holds SmallMessage's default instance when unset, so getSmallMessage never returns null;
     * presence comes only from bit 0x4.
     */
    private SmallMessage smallMessage_;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
     */
    public boolean hasSmallMessage() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
     */
    public SmallMessage getSmallMessage() {
      return smallMessage_;
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
     */
    public SmallMessageOrBuilder getSmallMessageOrBuilder() {
      // The stored message also serves as its own OrBuilder view, since a built message does not
      // change.
      return smallMessage_;
    }

    // repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;
    public static final int SMALLMESSAGEREPEATED_FIELD_NUMBER = 4;
    /**
     * In a built message this is an empty list, an unmodifiable view handed over by the Builder,
     * or the list built by the Builder's field builder.
     */
    private List<SmallMessage> smallMessageRepeated_;
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    public List<SmallMessage> getSmallMessageRepeatedList() {
      return smallMessageRepeated_;
    }
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    public List<? extends SmallMessageOrBuilder> 
    getSmallMessageRepeatedOrBuilderList() {
      return smallMessageRepeated_;
    }
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    public int getSmallMessageRepeatedCount() {
      // An absent repeated field has count 0; repeated fields have no has-method, so emptiness
      // stands for absence.
      return smallMessageRepeated_.size();
    }
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    public SmallMessage getSmallMessageRepeated(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0..count-1, as the underlying
      // List.get does.
      return smallMessageRepeated_.get(index);
    }
    /**
     * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
     */
    public SmallMessageOrBuilder getSmallMessageRepeatedOrBuilder(
            int index) {
      return smallMessageRepeated_.get(index);
    }

    // optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;
    public static final int EN_FIELD_NUMBER = 5;
    /**
     * Defaults to ENUM1 rather than null, so getEn on a message without the field returns the
     * first declared value.
     */
    private TestEnum en_;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
     */
    public boolean hasEn() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
     */
    public TestEnum getEn() {
      return en_;
    }

    // optional string text = 6;
    public static final int TEXT_FIELD_NUMBER = 6;
    /**
     * Holds either a String or the raw ByteString read from the wire. getText and getTextBytes
     * convert lazily and store the result back here.
     */
    private Object text_;
    /**
     * <code>optional string text = 6;</code>
     */
    public boolean hasText() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string text = 6;</code>
     */
    public String getText() {
      // Decodes on first read. A String is cached only when the bytes are valid UTF-8, so invalid
      // input keeps its original bytes for re-serialization, and each call then returns a new
      // replacement-character decoding.
      Object ref = text_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
                (ByteString) ref;
        String s = bs.toStringUtf8();
        // Without this check, caching a lossy decoding would make writeTo emit different bytes
        // than were parsed.
        if (Internal.isValidUtf8(bs)) {
          text_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string text = 6;</code>
     */
    private ByteString getTextBytes() {
      // Reverse of getText: encodes a cached String to UTF-8 once and stores the ByteString, so
      // repeated getSerializedSize and writeTo calls do not encode again. For example, "hi"
      // becomes a 2-byte ByteString.
      Object ref = text_;
      if (ref instanceof String) {
        ByteString b = 
                ByteString.copyFromUtf8((String) ref);
        text_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Sets the defaults the default instance reports. It is called only from the static block;
     * other instances get their values from buildPartial.
     */
    private void initFields() {
      offset_ = 0;
      mybytes_ = ByteString.EMPTY;
      smallMessage_ = SmallMessage.getDefaultInstance();
      smallMessageRepeated_ = java.util.Collections.emptyList();
      en_ = TestEnum.ENUM1;
      text_ = "";
    }
    /**
     * Cache in which -1 means not yet computed and 1 means initialized. No field is required, so
     * the computed answer is always true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // After the first call, the cached byte answers without further checks.
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes fields in field-number order, each one only when its has-bit is set (the repeated
     * field only when non-empty), then appends any unknown fields kept from parsing.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException {
      // Computing the size first fills the memoized size of this message and, through
      // computeMessageSize, of the nested messages, so the length prefixes writeMessage needs come
      // from those caches rather than a second walk of each subtree.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, offset_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // The length prefix followed by the bytes exactly as held; an empty but present mybytes
        // still writes its tag and a zero length, 2 bytes.
        output.writeBytes(2, mybytes_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, smallMessage_);
      }
      // One tag and length-prefixed copy per element, in list order; an empty list writes nothing.
      for (int i = 0; i < smallMessageRepeated_.size(); i++) {
        output.writeMessage(4, smallMessageRepeated_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // Written by wire number, so ENUM3 goes out as field 5 with varint 3.
        output.writeEnum(5, en_.getNumber());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // Uses getTextBytes, so bytes kept from parsing, including bytes that are not valid UTF-8,
        // go out unchanged.
        output.writeBytes(6, getTextBytes());
      }
      // Unknown fields, including enum numbers that valueOf rejected during parsing, follow the
      // known ones, so they survive a parse and re-serialize.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks not computed. The cache is sound because a built message does not change after
     * buildPartial.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag plus payload sizes for each present field. For example, offset 5 costs 2 bytes, a
     * 3-byte mybytes costs 5, en ENUM2 costs 2 and text "hi" costs 4, for 13 in all. A negative
     * offset alone costs 11 bytes, because negative int32 values are written as 10-byte varints.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
                .computeInt32Size(1, offset_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
                .computeBytesSize(2, mybytes_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
                .computeMessageSize(3, smallMessage_);
      }
      for (int i = 0; i < smallMessageRepeated_.size(); i++) {
        // Each element adds its own tag, length prefix and body, so two empty SmallMessages add 4
        // bytes.
        size += CodedOutputStream
                .computeMessageSize(4, smallMessageRepeated_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
                .computeEnumSize(5, en_.getNumber());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
                .computeBytesSize(6, getTextBytes());
      }
      // Unknown fields count too, matching what writeTo appends last.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization writes whatever object the superclass returns here in place of this
     * message.
     */
    @Override
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * All parseFrom overloads share one path: a fresh Builder, mergeFrom on the input, then
     * buildParsed. Since isInitialized is always true here, buildParsed does not throw, and
     * malformed input surfaces as InvalidProtocolBufferException from mergeFrom.
     */
    public static BigMessage parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * The registry is forwarded to mergeFrom and from there to every nested readMessage.
     */
    public static BigMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
              .buildParsed();
    }
    public static BigMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static BigMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
              .buildParsed();
    }
    /**
     * Reads the stream to its end, so it cannot pull one message out of a stream holding several;
     * parseDelimitedFrom covers that case.
     */
    public static BigMessage parseFrom(InputStream input)
            throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static BigMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
              .buildParsed();
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes. It returns null when the
     * stream is already at its end before any prefix, which lets a loop read messages until null.
     */
    public static BigMessage parseDelimitedFrom(InputStream input)
            throws IOException {
      Builder builder = newBuilder();
      // mergeDelimitedFrom reports false only for a clean end of stream; a truncated message
      // throws instead.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static BigMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Reads until tag 0, which the stream reports at end of input or at a limit pushed by an
     * enclosing reader.
     */
    public static BigMessage parseFrom(
            CodedInputStream input)
            throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static BigMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
              .buildParsed();
    }

    /**
     * Each call returns a new empty top-level Builder with no parent.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a Builder from a copy of prototype's fields through mergeFrom; lists are shared until
     * the Builder first changes them.
     */
    public static Builder newBuilder(BigMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Equivalent to newBuilder(this); the message itself is left untouched.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used by the runtime for nested builders: passing parent lets changes in the child reach the
     * parent builder through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.avast.cloudutils.gpb.proto.BigMessage}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder>
            implements BigMessageOrBuilder {
      /**
       * Same descriptor as BigMessage.getDescriptor, reachable from the Builder class itself.
       */
      public static final Descriptors.Descriptor
      getDescriptor() {
        return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_BigMessage_descriptor;
      }

      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_BigMessage_fieldAccessorTable;
      }

      // Construct using UtilsTest.BigMessage.newBuilder()
      private Builder() {
        // Top-level builder with no parent; create and newBuilder come here.
        maybeForceBuilderInitialization();
      }

      /**
       * Child builder: changes are reported to parent so a containing builder stays current.
       */
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the runtime flag GeneratedMessage.alwaysUseFieldBuilders is set, both nested field
       * builders are created at once, putting every nested-field accessor on its field-builder
       * branch from the start; otherwise they appear lazily on the first call to a get...Builder
       * method.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getSmallMessageFieldBuilder();
          getSmallMessageRepeatedFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field and its has-bit. The superclass call clears the unknown fields. A nested
       * field builder is cleared in place rather than replaced, so builders already handed out
       * stay attached.
       */
      public Builder clear() {
        super.clear();
        offset_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        mybytes_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        if (smallMessageBuilder_ == null) {
          smallMessage_ = SmallMessage.getDefaultInstance();
        } else {
          smallMessageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        // Clearing the plain list also clears mutable bit 0x8, so the next add copies into a fresh
        // ArrayList instead of writing into the shared empty list.
        if (smallMessageRepeatedBuilder_ == null) {
          smallMessageRepeated_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
        } else {
          smallMessageRepeatedBuilder_.clear();
        }
        // Bits 0x10 and 0x20 are the Builder's en and text bits; 0x8 belongs to the repeated list.
        en_ = TestEnum.ENUM1;
        bitField0_ = (bitField0_ & ~0x00000010);
        text_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }

      /**
       * Snapshots current values through buildPartial and merges them into a new Builder, so later
       * field changes on either builder do not reach the other; lists stay shared until one side
       * copies on write.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
      getDescriptorForType() {
        return BigMessage.getDescriptor();
      }

      public BigMessage getDefaultInstanceForType() {
        return BigMessage.getDefaultInstance();
      }

      /**
       * buildPartial plus the initialization check; with no required fields the check always
       * passes.
       */
      public BigMessage build() {
        BigMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Same check as build, but failure is reported as InvalidProtocolBufferException, the
       * exception type the parse methods declare.
       */
      private BigMessage buildParsed()
              throws InvalidProtocolBufferException {
        BigMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
                  result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * Copies values into a new BigMessage and translates has-bits from the Builder's layout to
       * the message's. For example, Builder bits 0x31 (offset, en, text) become message bits 0x19;
       * Builder bit 0x8 only marks the list as mutable and is not carried over.
       */
      public BigMessage buildPartial() {
        BigMessage result = new BigMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Values are copied whether or not their bit is set, so an unset field carries its default
        // into the message.
        result.offset_ = offset_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.mybytes_ = mybytes_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        // A nested field builder is built here; with plain storage, the same immutable
        // SmallMessage is shared by Builder and result.
        if (smallMessageBuilder_ == null) {
          result.smallMessage_ = smallMessage_;
        } else {
          result.smallMessage_ = smallMessageBuilder_.build();
        }
        // Freezing the list and clearing bit 0x8 lets the message take the list itself; the next
        // change on this Builder then copies it, so the built message never sees later edits.
        if (smallMessageRepeatedBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008)) {
            smallMessageRepeated_ = java.util.Collections.unmodifiableList(smallMessageRepeated_);
            bitField0_ = (bitField0_ & ~0x00000008);
          }
          result.smallMessageRepeated_ = smallMessageRepeated_;
        } else {
          // The field builder produces its own list for the message, so no freezing step is needed
          // on this branch.
          result.smallMessageRepeated_ = smallMessageRepeatedBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000008;
        }
        result.en_ = en_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000010;
        }
        result.text_ = text_;
        // Bits are stored only after every mapping above, so the message's has-methods match the
        // values assigned to it.
        result.bitField0_ = to_bitField0_;
        // Lets the runtime reset this Builder's change tracking after a build, so later edits
        // notify any parent again.
        onBuilt();
        return result;
      }

      /**
       * Dispatches to the typed merge for BigMessage and otherwise falls back to the superclass's
       * reflective field-by-field merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof BigMessage) {
          return mergeFrom((BigMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merge rules: optional scalars and enums present in other overwrite this Builder's values,
       * smallMessage is merged recursively, repeated elements are appended after existing ones,
       * and unknown fields are merged. Merging the default instance returns at once.
       */
      public Builder mergeFrom(BigMessage other) {
        if (other == BigMessage.getDefaultInstance()) return this;
        if (other.hasOffset()) {
          setOffset(other.getOffset());
        }
        if (other.hasMybytes()) {
          setMybytes(other.getMybytes());
        }
        // The nested message is merged field by field rather than replaced: a smallMessage here
        // with fieldF1 keeps it when other's smallMessage only sets fieldF2.
        if (other.hasSmallMessage()) {
          mergeSmallMessage(other.getSmallMessage());
        }
        if (smallMessageRepeatedBuilder_ == null) {
          if (!other.smallMessageRepeated_.isEmpty()) {
            // An empty list simply adopts other's immutable list, and bit 0x8 is cleared, so
            // nothing is copied until the next edit.
            if (smallMessageRepeated_.isEmpty()) {
              smallMessageRepeated_ = other.smallMessageRepeated_;
              bitField0_ = (bitField0_ & ~0x00000008);
            } else {
              // A non-empty list is copied first if it is not yet private, then other's elements
              // are appended after the existing ones.
              ensureSmallMessageRepeatedIsMutable();
              smallMessageRepeated_.addAll(other.smallMessageRepeated_);
            }
            onChanged();
          }
        } else {
          // Field-builder path: an empty field builder is detached and dropped, and other's list
          // is adopted as plain storage; a non-empty one appends other's elements instead.
          if (!other.smallMessageRepeated_.isEmpty()) {
            if (smallMessageRepeatedBuilder_.isEmpty()) {
              smallMessageRepeatedBuilder_.dispose();
              smallMessageRepeatedBuilder_ = null;
              smallMessageRepeated_ = other.smallMessageRepeated_;
              bitField0_ = (bitField0_ & ~0x00000008);
              // The bit was cleared just above, so if the runtime flag forces a field builder, the
              // re-created one knows the adopted list is shared and copies it before any change.
              smallMessageRepeatedBuilder_ = 
                      GeneratedMessage.alwaysUseFieldBuilders ?
                              getSmallMessageRepeatedFieldBuilder() : null;
            } else {
              smallMessageRepeatedBuilder_.addAllMessages(other.smallMessageRepeated_);
            }
          }
        }
        if (other.hasEn()) {
          setEn(other.getEn());
        }
        // getText decodes other's text, so the merged value is a String even when other still held
        // raw bytes.
        if (other.hasText()) {
          setText(other.getText());
        }
        // Unknown fields from other are added to this Builder's set.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * No required fields exist, so a Builder is always ready to build.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parse loop: reads tags until tag 0 and dispatches on the full tag, which is the field
       * number shifted left by 3 plus the wire type. Unknown fields gather in a local builder that
       * replaces this Builder's set on return.
       */
      public Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
        // Starts from the existing unknown fields, so successive merges keep what earlier ones
        // gathered.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder(
                        this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at end of input or at a limit pushed by an enclosing readMessage;
            // either way this message is complete.
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            // The position of default among the cases has no effect. Any tag not matched below,
            // including a known field number with an unexpected wire type, is kept as an unknown
            // field; parseUnknownField returns false for an end-group tag, which ends this
            // message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                      extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 8 is field 1 with wire type 0 (1 << 3 | 0): offset as a varint.
            case 8: {
              bitField0_ |= 0x00000001;
              offset_ = input.readInt32();
              break;
            }
            // Tag 18 is field 2 with wire type 2, a length-delimited byte string.
            case 18: {
              bitField0_ |= 0x00000002;
              mybytes_ = input.readBytes();
              break;
            }
            // Tag 26 is field 3, length-delimited. Starting from the current smallMessage makes
            // two occurrences on the wire merge instead of the last one replacing the first.
            case 26: {
              SmallMessage.Builder subBuilder = SmallMessage.newBuilder();
              if (hasSmallMessage()) {
                subBuilder.mergeFrom(getSmallMessage());
              }
              // readMessage limits the nested read to its length prefix and counts the nesting
              // depth against the stream's recursion limit.
              input.readMessage(subBuilder, extensionRegistry);
              setSmallMessage(subBuilder.buildPartial());
              break;
            }
            // Tag 34 is field 4: each occurrence appends one new element, and nothing is merged
            // into earlier elements.
            case 34: {
              SmallMessage.Builder subBuilder = SmallMessage.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addSmallMessageRepeated(subBuilder.buildPartial());
              break;
            }
            // Tag 40 is field 5 as a varint. A number valueOf does not know, such as 7, goes to
            // unknown fields under field 5 and bit 0x10 stays as it was, so on a fresh Builder
            // hasEn() remains false.
            case 40: {
              int rawValue = input.readEnum();
              TestEnum value = TestEnum.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(5, rawValue);
              } else {
                bitField0_ |= 0x00000010;
                en_ = value;
              }
              break;
            }
            // Tag 50 is field 6, length-delimited. The raw bytes are stored without a UTF-8 check;
            // decoding waits until getText.
            case 50: {
              bitField0_ |= 0x00000020;
              text_ = input.readBytes();
              break;
            }
          }
        }
      }

      /**
       * Builder has-bits: 0x1 offset, 0x2 mybytes, 0x4 smallMessage, 0x8 marks
       * smallMessageRepeated_ as a private mutable copy, 0x10 en, 0x20 text.
       */
      private int bitField0_;

      // optional int32 offset = 1;
      private int offset_ ;
      /**
       * <code>optional int32 offset = 1;</code>
       */
      public boolean hasOffset() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional int32 offset = 1;</code>
       */
      public int getOffset() {
        return offset_;
      }
      /**
       * <code>optional int32 offset = 1;</code>
       */
      public Builder setOffset(int value) {
        // Any value, including 0, marks the field present, so an explicit 0 is serialized as 2
        // bytes while a cleared offset writes nothing.
        bitField0_ |= 0x00000001;
        offset_ = value;
        // onChanged reports the change to a parent builder, if there is one.
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 offset = 1;</code>
       */
      public Builder clearOffset() {
        // Clears the bit and restores 0, so the field is no longer written.
        bitField0_ = (bitField0_ & ~0x00000001);
        offset_ = 0;
        onChanged();
        return this;
      }

      // optional bytes mybytes = 2;
      private ByteString mybytes_ = ByteString.EMPTY;
      /**
       * <code>optional bytes mybytes = 2;</code>
       */
      public boolean hasMybytes() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional bytes mybytes = 2;</code>
       */
      public ByteString getMybytes() {
        return mybytes_;
      }
      /**
       * <code>optional bytes mybytes = 2;</code>
       */
      public Builder setMybytes(ByteString value) {
        // null is rejected up front, since getSerializedSize and writeTo read mybytes_ whenever
        // bit 0x2 is set.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        mybytes_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes mybytes = 2;</code>
       */
      public Builder clearMybytes() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the default instance's value, which initFields sets to ByteString.EMPTY.
        mybytes_ = getDefaultInstance().getMybytes();
        onChanged();
        return this;
      }

      // optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;
      private SmallMessage smallMessage_ = SmallMessage.getDefaultInstance();
      /**
       * Created lazily by getSmallMessageFieldBuilder; once it exists, smallMessage_ is null and
       * every accessor for this field reads through the field builder instead.
       */
      private SingleFieldBuilder<
              SmallMessage, SmallMessage.Builder, SmallMessageOrBuilder> smallMessageBuilder_;
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public boolean hasSmallMessage() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public SmallMessage getSmallMessage() {
        // Branches on whichever storage is active; once the field builder exists, the plain field
        // is no longer used.
        if (smallMessageBuilder_ == null) {
          return smallMessage_;
        } else {
          return smallMessageBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public Builder setSmallMessage(SmallMessage value) {
        // On the field-builder branch the value replaces the field builder's content; on either
        // branch bit 0x4 is set afterwards.
        if (smallMessageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          smallMessage_ = value;
          onChanged();
        } else {
          smallMessageBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public Builder setSmallMessage(
              SmallMessage.Builder builderForValue) {
        // Snapshots the given builder with build; later changes to that builder do not show up
        // here.
        if (smallMessageBuilder_ == null) {
          smallMessage_ = builderForValue.build();
          onChanged();
        } else {
          smallMessageBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public Builder mergeSmallMessage(SmallMessage value) {
        // Merges only into a value that is present and not the default instance; otherwise value
        // simply replaces it, which avoids building a copy of an empty message.
        if (smallMessageBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
                  smallMessage_ != SmallMessage.getDefaultInstance()) {
            smallMessage_ =
                    SmallMessage.newBuilder(smallMessage_).mergeFrom(value).buildPartial();
          } else {
            smallMessage_ = value;
          }
          onChanged();
        } else {
          smallMessageBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public Builder clearSmallMessage() {
        // Resets to the default and clears bit 0x4; a field builder is cleared in place, so
        // builders handed out earlier stay attached.
        if (smallMessageBuilder_ == null) {
          smallMessage_ = SmallMessage.getDefaultInstance();
          onChanged();
        } else {
          smallMessageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public SmallMessage.Builder getSmallMessageBuilder() {
        // Sets bit 0x4 before returning the nested builder, so merely asking for it marks
        // smallMessage present; left untouched, it then serializes as tag 26 plus a zero length, 2
        // bytes.
        bitField0_ |= 0x00000004;
        onChanged();
        return getSmallMessageFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      public SmallMessageOrBuilder getSmallMessageOrBuilder() {
        // Prefers the live field builder, so callers see unbuilt edits without forcing a build.
        if (smallMessageBuilder_ != null) {
          return smallMessageBuilder_.getMessageOrBuilder();
        } else {
          return smallMessage_;
        }
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.SmallMessage smallMessage = 3;</code>
       */
      private SingleFieldBuilder<
              SmallMessage, SmallMessage.Builder, SmallMessageOrBuilder>
      getSmallMessageFieldBuilder() {
        // One-way switch from plain storage to a SingleFieldBuilder seeded with the current value;
        // nulling smallMessage_ afterwards leaves a single place holding the value.
        if (smallMessageBuilder_ == null) {
          smallMessageBuilder_ = new SingleFieldBuilder<
                  SmallMessage, SmallMessage.Builder, SmallMessageOrBuilder>(
                  smallMessage_,
                  getParentForChildren(),
                  isClean());
          smallMessage_ = null;
        }
        return smallMessageBuilder_;
      }

      // repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;
      private List<SmallMessage> smallMessageRepeated_ =
              java.util.Collections.emptyList();
      /**
       * Copy-on-write: while bit 0x8 is clear, the list may be the shared empty list or a built
       * message's list, so it is copied into a new ArrayList before the first change.
       */
      private void ensureSmallMessageRepeatedIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          smallMessageRepeated_ = new java.util.ArrayList<SmallMessage>(smallMessageRepeated_);
          bitField0_ |= 0x00000008;
        }
      }

      /**
       * Created lazily by getSmallMessageRepeatedFieldBuilder, after which smallMessageRepeated_
       * is null and every list method goes through it.
       */
      private RepeatedFieldBuilder<
              SmallMessage, SmallMessage.Builder, SmallMessageOrBuilder> smallMessageRepeatedBuilder_;

      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public List<SmallMessage> getSmallMessageRepeatedList() {
        // Wrapped so callers cannot change the Builder's list through the returned view.
        if (smallMessageRepeatedBuilder_ == null) {
          return java.util.Collections.unmodifiableList(smallMessageRepeated_);
        } else {
          return smallMessageRepeatedBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public int getSmallMessageRepeatedCount() {
        if (smallMessageRepeatedBuilder_ == null) {
          return smallMessageRepeated_.size();
        } else {
          return smallMessageRepeatedBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public SmallMessage getSmallMessageRepeated(int index) {
        if (smallMessageRepeatedBuilder_ == null) {
          return smallMessageRepeated_.get(index);
        } else {
          return smallMessageRepeatedBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder setSmallMessageRepeated(
              int index, SmallMessage value) {
        // Replaces the element at index after the copy-on-write step; an index outside 0..count-1
        // throws IndexOutOfBoundsException.
        if (smallMessageRepeatedBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.set(index, value);
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder setSmallMessageRepeated(
              int index, SmallMessage.Builder builderForValue) {
        // builderForValue is built at once, so the list holds a finished message rather than the
        // builder.
        if (smallMessageRepeatedBuilder_ == null) {
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.set(index, builderForValue.build());
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder addSmallMessageRepeated(SmallMessage value) {
        // Appends after copy-on-write; null is refused so every element can later be sized and
        // written.
        if (smallMessageRepeatedBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.add(value);
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder addSmallMessageRepeated(
              int index, SmallMessage value) {
        // Inserts at index and shifts later elements right; valid indexes run from 0 to count,
        // where count appends.
        if (smallMessageRepeatedBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.add(index, value);
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder addSmallMessageRepeated(
              SmallMessage.Builder builderForValue) {
        if (smallMessageRepeatedBuilder_ == null) {
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.add(builderForValue.build());
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder addSmallMessageRepeated(
              int index, SmallMessage.Builder builderForValue) {
        if (smallMessageRepeatedBuilder_ == null) {
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.add(index, builderForValue.build());
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder addAllSmallMessageRepeated(
              Iterable<? extends SmallMessage> values) {
        // Makes the list private first, then lets the superclass helper append each element of
        // values in iteration order.
        if (smallMessageRepeatedBuilder_ == null) {
          ensureSmallMessageRepeatedIsMutable();
          super.addAll(values, smallMessageRepeated_);
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder clearSmallMessageRepeated() {
        // Swaps in the shared empty list and clears bit 0x8, so the next add copies again.
        if (smallMessageRepeatedBuilder_ == null) {
          smallMessageRepeated_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public Builder removeSmallMessageRepeated(int index) {
        // Removes the element at index and shifts later elements left.
        if (smallMessageRepeatedBuilder_ == null) {
          ensureSmallMessageRepeatedIsMutable();
          smallMessageRepeated_.remove(index);
          onChanged();
        } else {
          smallMessageRepeatedBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public SmallMessage.Builder getSmallMessageRepeatedBuilder(
              int index) {
        // Switches the field to field-builder storage and returns a live builder for the element
        // at index; its edits appear in the next build.
        return getSmallMessageRepeatedFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public SmallMessageOrBuilder getSmallMessageRepeatedOrBuilder(
              int index) {
        // Returns the element's builder if one was created, otherwise the stored message.
        if (smallMessageRepeatedBuilder_ == null) {
          return smallMessageRepeated_.get(index);  } else {
          return smallMessageRepeatedBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public List<? extends SmallMessageOrBuilder> 
      getSmallMessageRepeatedOrBuilderList() {
        // With a field builder, returns its live mixed list of messages and builders; otherwise a
        // read-only view of the plain list.
        if (smallMessageRepeatedBuilder_ != null) {
          return smallMessageRepeatedBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(smallMessageRepeated_);
        }
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public SmallMessage.Builder addSmallMessageRepeatedBuilder() {
        // Appends a new element that starts as SmallMessage's default and returns its builder. The
        // element counts at once, so an unedited one serializes as 2 bytes, tag 34 plus a zero
        // length.
        return getSmallMessageRepeatedFieldBuilder().addBuilder(
                SmallMessage.getDefaultInstance());
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public SmallMessage.Builder addSmallMessageRepeatedBuilder(
              int index) {
        // Same as the previous method but inserts at index, shifting later elements right.
        return getSmallMessageRepeatedFieldBuilder().addBuilder(
                index, SmallMessage.getDefaultInstance());
      }
      /**
       * <code>repeated .com.avast.cloudutils.gpb.proto.SmallMessage smallMessageRepeated = 4;</code>
       */
      public List<SmallMessage.Builder> 
      getSmallMessageRepeatedBuilderList() {
        // Live builders for every element; asking for them switches the field to field-builder
        // storage.
        return getSmallMessageRepeatedFieldBuilder().getBuilderList();
      }
      /**
       * Seeds the RepeatedFieldBuilder with the current list and tells it through bit 0x8 whether
       * that list is already a private mutable copy, so it knows whether it must copy before
       * changing it.
       */
      private RepeatedFieldBuilder<
              SmallMessage, SmallMessage.Builder, SmallMessageOrBuilder>
      getSmallMessageRepeatedFieldBuilder() {
        if (smallMessageRepeatedBuilder_ == null) {
          smallMessageRepeatedBuilder_ = new RepeatedFieldBuilder<
                  SmallMessage, SmallMessage.Builder, SmallMessageOrBuilder>(
                  smallMessageRepeated_,
                  ((bitField0_ & 0x00000008) == 0x00000008),
                  getParentForChildren(),
                  isClean());
          smallMessageRepeated_ = null;
        }
        return smallMessageRepeatedBuilder_;
      }

      // optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;
      private TestEnum en_ = TestEnum.ENUM1;
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
       */
      public boolean hasEn() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
       */
      public TestEnum getEn() {
        return en_;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
       */
      public Builder setEn(TestEnum value) {
        // null is refused because writeTo and getSerializedSize call getNumber on en_ whenever bit
        // 0x10 is set.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000010;
        en_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum en = 5;</code>
       */
      public Builder clearEn() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Restores ENUM1, the value getEn reports while hasEn() is false.
        en_ = TestEnum.ENUM1;
        onChanged();
        return this;
      }

      // optional string text = 6;
      private Object text_ = "";
      /**
       * <code>optional string text = 6;</code>
       */
      public boolean hasText() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional string text = 6;</code>
       */
      public String getText() {
        // Unlike the message's getText, this caches the decoded String whatever the bytes were, so
        // invalid UTF-8 read into a Builder is replaced by its lossy decoding from then on.
        Object ref = text_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          text_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string text = 6;</code>
       */
      public Builder setText(String value) {
        // No UTF-8 encoding happens here; the String is encoded when a built message first needs
        // its bytes.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000020;
        text_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 6;</code>
       */
      public Builder clearText() {
        bitField0_ = (bitField0_ & ~0x00000020);
        // Restores the default instance's text and clears bit 0x20.
        text_ = getDefaultInstance().getText();
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 6;</code>
       */
      void setText(ByteString value) {
        // Package-private raw setter: stores the ByteString as given, without any UTF-8 check, and
        // leaves decoding to getText.
        bitField0_ |= 0x00000020;
        text_ = value;
        onChanged();
      }

      // @@protoc_insertion_point(builder_scope:com.avast.cloudutils.gpb.proto.BigMessage)
    }

    static {
      // The default instance is created here and initFields fills its defaults. Its bitField0_
      // stays 0, so every has-method returns false on it.
      defaultInstance = new BigMessage(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.avast.cloudutils.gpb.proto.BigMessage)
  }

  /**
   * Read-only view of SmallMessage shared with its Builder; all four fields are optional, each
   * with its own has-method.
   */
  public interface SmallMessageOrBuilder
          extends com.google.protobuf.MessageOrBuilder {

    // optional bytes fieldF1 = 1;
    /**
     * <code>optional bytes fieldF1 = 1;</code>
     */
    boolean hasFieldF1();
    /**
     * <code>optional bytes fieldF1 = 1;</code>
     */
    ByteString getFieldF1();

    // optional bytes fieldF2 = 2;
    /**
     * <code>optional bytes fieldF2 = 2;</code>
     */
    boolean hasFieldF2();
    /**
     * <code>optional bytes fieldF2 = 2;</code>
     */
    ByteString getFieldF2();

    // optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
     */
    boolean hasTestEnum();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
     */
    TestEnum getTestEnum();

    // optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
     */
    boolean hasAnotherMessage();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
     */
    AnotherMessage getAnotherMessage();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
     */
    AnotherMessageOrBuilder getAnotherMessageOrBuilder();
  }
  /**
   * Protobuf type {@code com.avast.cloudutils.gpb.proto.SmallMessage}
   */
  public static final class SmallMessage extends
          GeneratedMessage
          implements SmallMessageOrBuilder {
    // Use SmallMessage.newBuilder() to construct.
    private SmallMessage(Builder builder) {
      // Field values are assigned by SmallMessage.Builder.buildPartial after this constructor
      // returns.
      super(builder);
    }
    /**
     * Used only by the static block for the default instance.
     */
    private SmallMessage(boolean noInit) {}

    private static final SmallMessage defaultInstance;
    public static SmallMessage getDefaultInstance() {
      return defaultInstance;
    }

    public SmallMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
      return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
      return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_fieldAccessorTable;
    }

    /**
     * Has-bits: 0x1 fieldF1, 0x2 fieldF2, 0x4 testEnum, 0x8 anotherMessage. With no repeated
     * field, the Builder uses the same layout and buildPartial copies bits one for one.
     */
    private int bitField0_;
    // optional bytes fieldF1 = 1;
    public static final int FIELDF1_FIELD_NUMBER = 1;
    private ByteString fieldF1_;
    /**
     * <code>optional bytes fieldF1 = 1;</code>
     */
    public boolean hasFieldF1() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional bytes fieldF1 = 1;</code>
     */
    public ByteString getFieldF1() {
      return fieldF1_;
    }

    // optional bytes fieldF2 = 2;
    public static final int FIELDF2_FIELD_NUMBER = 2;
    private ByteString fieldF2_;
    /**
     * <code>optional bytes fieldF2 = 2;</code>
     */
    public boolean hasFieldF2() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional bytes fieldF2 = 2;</code>
     */
    public ByteString getFieldF2() {
      return fieldF2_;
    }

    // optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;
    public static final int TESTENUM_FIELD_NUMBER = 3;
    /**
     * Defaults to ENUM1 when absent; hasTestEnum tells an explicit ENUM1 apart from an unset
     * field.
     */
    private TestEnum testEnum_;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
     */
    public boolean hasTestEnum() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
     */
    public TestEnum getTestEnum() {
      return testEnum_;
    }

    // optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;
    public static final int ANOTHERMESSAGE_FIELD_NUMBER = 4;
    /**
     * Holds AnotherMessage's default instance when absent, so getAnotherMessage never returns
     * null.
     */
    private AnotherMessage anotherMessage_;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
     */
    public boolean hasAnotherMessage() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
     */
    public AnotherMessage getAnotherMessage() {
      return anotherMessage_;
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
     */
    public AnotherMessageOrBuilder getAnotherMessageOrBuilder() {
      return anotherMessage_;
    }

    /**
     * Defaults reported by the default instance; called only from the static block.
     */
    private void initFields() {
      fieldF1_ = ByteString.EMPTY;
      fieldF2_ = ByteString.EMPTY;
      testEnum_ = TestEnum.ENUM1;
      anotherMessage_ = AnotherMessage.getDefaultInstance();
    }
    /**
     * -1 until first asked; only 1 is ever stored, since there are no required fields.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Fields go out in number order, each only when its bit is set, followed by unknown fields.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException {
      // Fills the memoized sizes first, so the length prefix for anotherMessage comes from its
      // cache.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, fieldF1_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, fieldF2_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Written by wire number; a testEnum of ENUM2 writes varint 2 under field 3.
        output.writeEnum(3, testEnum_.getNumber());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, anotherMessage_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, a 2-byte fieldF1 plus testEnum ENUM1 gives 4 + 2 = 6 bytes; an empty but
     * present anotherMessage adds 2 more for its tag and zero length.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
                .computeBytesSize(1, fieldF1_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
                .computeBytesSize(2, fieldF2_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
                .computeEnumSize(3, testEnum_.getNumber());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
                .computeMessageSize(4, anotherMessage_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Same parse path as BigMessage: new Builder, mergeFrom, then buildParsed, which does not
     * throw because there are no required fields.
     */
    public static SmallMessage parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SmallMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
              .buildParsed();
    }
    public static SmallMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SmallMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
              .buildParsed();
    }
    public static SmallMessage parseFrom(InputStream input)
            throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SmallMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
              .buildParsed();
    }
    /**
     * Returns null when the stream ends before a length prefix; otherwise reads exactly the
     * prefixed number of bytes.
     */
    public static SmallMessage parseDelimitedFrom(InputStream input)
            throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SmallMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SmallMessage parseFrom(
            CodedInputStream input)
            throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SmallMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
              .buildParsed();
    }

    /**
     * Each call returns a fresh top-level Builder.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies prototype's present fields into a new Builder; the prototype itself is not changed.
     */
    public static Builder newBuilder(SmallMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Child builder for the runtime, wired to parent for change notification.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.avast.cloudutils.gpb.proto.SmallMessage}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder>
            implements SmallMessageOrBuilder {
      public static final Descriptors.Descriptor
      getDescriptor() {
        return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_descriptor;
      }

      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_fieldAccessorTable;
      }

      // Construct using UtilsTest.SmallMessage.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Only anotherMessage is message-typed here, so it is the only field builder that may be
       * created at once.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getAnotherMessageFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field to its default and clears all four bits; an existing anotherMessage
       * field builder is cleared in place.
       */
      public Builder clear() {
        super.clear();
        fieldF1_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);
        fieldF2_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        testEnum_ = TestEnum.ENUM1;
        bitField0_ = (bitField0_ & ~0x00000004);
        if (anotherMessageBuilder_ == null) {
          anotherMessage_ = AnotherMessage.getDefaultInstance();
        } else {
          anotherMessageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      /**
       * Snapshot copy: later edits to either builder do not affect the other.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
      getDescriptorForType() {
        return SmallMessage.getDescriptor();
      }

      public SmallMessage getDefaultInstanceForType() {
        return SmallMessage.getDefaultInstance();
      }

      /**
       * Throws only if the built message reports uninitialized, which with no required fields does
       * not happen.
       */
      public SmallMessage build() {
        SmallMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Parse-side build; any failure would surface as InvalidProtocolBufferException.
       */
      private SmallMessage buildParsed()
              throws InvalidProtocolBufferException {
        SmallMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
                  result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * Bits map one for one: Builder bits 0x5 (fieldF1, testEnum) become message bits 0x5.
       */
      public SmallMessage buildPartial() {
        SmallMessage result = new SmallMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.fieldF1_ = fieldF1_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.fieldF2_ = fieldF2_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.testEnum_ = testEnum_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        // A nested field builder is built here; otherwise the stored AnotherMessage is shared as
        // is.
        if (anotherMessageBuilder_ == null) {
          result.anotherMessage_ = anotherMessage_;
        } else {
          result.anotherMessage_ = anotherMessageBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Typed merge for SmallMessage, reflective merge for any other message type.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof SmallMessage) {
          return mergeFrom((SmallMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Present bytes and enum fields in other overwrite this Builder's values; anotherMessage is
       * merged recursively, so its num lists are appended rather than replaced.
       */
      public Builder mergeFrom(SmallMessage other) {
        if (other == SmallMessage.getDefaultInstance()) return this;
        if (other.hasFieldF1()) {
          setFieldF1(other.getFieldF1());
        }
        if (other.hasFieldF2()) {
          setFieldF2(other.getFieldF2());
        }
        if (other.hasTestEnum()) {
          setTestEnum(other.getTestEnum());
        }
        if (other.hasAnotherMessage()) {
          mergeAnotherMessage(other.getAnotherMessage());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parse loop for tags 10, 18, 24 and 34; any other tag goes to unknown fields, and tag 0
       * ends the message.
       */
      public Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder(
                        this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                      extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2): fieldF1 as length-delimited bytes.
            case 10: {
              bitField0_ |= 0x00000001;
              fieldF1_ = input.readBytes();
              break;
            }
            // Tag 18 is field 2, also length-delimited.
            case 18: {
              bitField0_ |= 0x00000002;
              fieldF2_ = input.readBytes();
              break;
            }
            // Tag 24 is field 3 as a varint. An unknown number is kept under field 3 in unknown
            // fields, and bit 0x4 is left untouched.
            case 24: {
              int rawValue = input.readEnum();
              TestEnum value = TestEnum.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(3, rawValue);
              } else {
                bitField0_ |= 0x00000004;
                testEnum_ = value;
              }
              break;
            }
            // Tag 34 is field 4. Seeding the sub-builder with the current anotherMessage makes
            // repeated occurrences merge, appending their num values.
            case 34: {
              AnotherMessage.Builder subBuilder = AnotherMessage.newBuilder();
              if (hasAnotherMessage()) {
                subBuilder.mergeFrom(getAnotherMessage());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setAnotherMessage(subBuilder.buildPartial());
              break;
            }
          }
        }
      }

      /**
       * Same bit layout as the message: 0x1 fieldF1, 0x2 fieldF2, 0x4 testEnum, 0x8
       * anotherMessage.
       */
      private int bitField0_;

      // optional bytes fieldF1 = 1;
      private ByteString fieldF1_ = ByteString.EMPTY;
      /**
       * <code>optional bytes fieldF1 = 1;</code>
       */
      public boolean hasFieldF1() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional bytes fieldF1 = 1;</code>
       */
      public ByteString getFieldF1() {
        return fieldF1_;
      }
      /**
       * <code>optional bytes fieldF1 = 1;</code>
       */
      public Builder setFieldF1(ByteString value) {
        // null is refused so the field always holds bytes that can be sized and written.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        fieldF1_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes fieldF1 = 1;</code>
       */
      public Builder clearFieldF1() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Restores the default instance's value, ByteString.EMPTY.
        fieldF1_ = getDefaultInstance().getFieldF1();
        onChanged();
        return this;
      }

      // optional bytes fieldF2 = 2;
      private ByteString fieldF2_ = ByteString.EMPTY;
      /**
       * <code>optional bytes fieldF2 = 2;</code>
       */
      public boolean hasFieldF2() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional bytes fieldF2 = 2;</code>
       */
      public ByteString getFieldF2() {
        return fieldF2_;
      }
      /**
       * <code>optional bytes fieldF2 = 2;</code>
       */
      public Builder setFieldF2(ByteString value) {
        // Same rule as setFieldF1, applied to bit 0x2.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        fieldF2_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes fieldF2 = 2;</code>
       */
      public Builder clearFieldF2() {
        bitField0_ = (bitField0_ & ~0x00000002);
        fieldF2_ = getDefaultInstance().getFieldF2();
        onChanged();
        return this;
      }

      // optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;
      private TestEnum testEnum_ = TestEnum.ENUM1;
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
       */
      public boolean hasTestEnum() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
       */
      public TestEnum getTestEnum() {
        return testEnum_;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
       */
      public Builder setTestEnum(TestEnum value) {
        // null is refused since getNumber is later called on the stored constant.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        testEnum_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.TestEnum testEnum = 3;</code>
       */
      public Builder clearTestEnum() {
        bitField0_ = (bitField0_ & ~0x00000004);
        testEnum_ = TestEnum.ENUM1;
        onChanged();
        return this;
      }

      // optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;
      private AnotherMessage anotherMessage_ = AnotherMessage.getDefaultInstance();
      /**
       * Lazily created; once it exists anotherMessage_ is null and the accessors read through it.
       */
      private SingleFieldBuilder<
              AnotherMessage, AnotherMessage.Builder, AnotherMessageOrBuilder> anotherMessageBuilder_;
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public boolean hasAnotherMessage() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public AnotherMessage getAnotherMessage() {
        if (anotherMessageBuilder_ == null) {
          return anotherMessage_;
        } else {
          return anotherMessageBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public Builder setAnotherMessage(AnotherMessage value) {
        // Sets bit 0x8 on both branches after storing the value.
        if (anotherMessageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          anotherMessage_ = value;
          onChanged();
        } else {
          anotherMessageBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public Builder setAnotherMessage(
              AnotherMessage.Builder builderForValue) {
        if (anotherMessageBuilder_ == null) {
          anotherMessage_ = builderForValue.build();
          onChanged();
        } else {
          anotherMessageBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public Builder mergeAnotherMessage(AnotherMessage value) {
        if (anotherMessageBuilder_ == null) {
          // Merges only into a present, non-default value; otherwise the argument replaces it
          // without a copy.
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
                  anotherMessage_ != AnotherMessage.getDefaultInstance()) {
            anotherMessage_ =
                    AnotherMessage.newBuilder(anotherMessage_).mergeFrom(value).buildPartial();
          } else {
            anotherMessage_ = value;
          }
          onChanged();
        } else {
          anotherMessageBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public Builder clearAnotherMessage() {
        // Clears in place when a field builder exists, so outstanding nested builders stay
        // attached.
        if (anotherMessageBuilder_ == null) {
          anotherMessage_ = AnotherMessage.getDefaultInstance();
          onChanged();
        } else {
          anotherMessageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public AnotherMessage.Builder getAnotherMessageBuilder() {
        // Marks anotherMessage present before returning the builder, even if the caller changes
        // nothing.
        bitField0_ |= 0x00000008;
        onChanged();
        return getAnotherMessageFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      public AnotherMessageOrBuilder getAnotherMessageOrBuilder() {
        if (anotherMessageBuilder_ != null) {
          return anotherMessageBuilder_.getMessageOrBuilder();
        } else {
          return anotherMessage_;
        }
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage anotherMessage = 4;</code>
       */
      private SingleFieldBuilder<
              AnotherMessage, AnotherMessage.Builder, AnotherMessageOrBuilder>
      getAnotherMessageFieldBuilder() {
        // One-way switch to a SingleFieldBuilder seeded with the current value; the plain field is
        // nulled afterwards.
        if (anotherMessageBuilder_ == null) {
          anotherMessageBuilder_ = new SingleFieldBuilder<
                  AnotherMessage, AnotherMessage.Builder, AnotherMessageOrBuilder>(
                  anotherMessage_,
                  getParentForChildren(),
                  isClean());
          anotherMessage_ = null;
        }
        return anotherMessageBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:com.avast.cloudutils.gpb.proto.SmallMessage)
    }

    static {
      // Creates the default instance; initFields then reads it back through getDefaultInstance for
      // selfNesting.
      defaultInstance = new SmallMessage(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.avast.cloudutils.gpb.proto.SmallMessage)
  }

  /**
   * Read-only view of AnotherMessage and its Builder; num is repeated and so has no has-method.
   */
  public interface AnotherMessageOrBuilder
          extends com.google.protobuf.MessageOrBuilder {

    // repeated int64 num = 1;
    /**
     * <code>repeated int64 num = 1;</code>
     */
    List<Long> getNumList();
    /**
     * <code>repeated int64 num = 1;</code>
     */
    int getNumCount();
    /**
     * <code>repeated int64 num = 1;</code>
     */
    long getNum(int index);

    // optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
     */
    boolean hasSelfNesting();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
     */
    AnotherMessage getSelfNesting();
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
     */
    AnotherMessageOrBuilder getSelfNestingOrBuilder();
  }
  /**
   * Protobuf type {@code com.avast.cloudutils.gpb.proto.AnotherMessage}
   */
  public static final class AnotherMessage extends
          GeneratedMessage
          implements AnotherMessageOrBuilder {
    // Use AnotherMessage.newBuilder() to construct.
    private AnotherMessage(Builder builder) {
      // Fields are assigned by AnotherMessage.Builder.buildPartial after this returns.
      super(builder);
    }
    private AnotherMessage(boolean noInit) {}

    private static final AnotherMessage defaultInstance;
    public static AnotherMessage getDefaultInstance() {
      return defaultInstance;
    }

    public AnotherMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
      return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
      return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_fieldAccessorTable;
    }

    /**
     * The message's only has-bit is 0x1 for selfNesting; in the Builder selfNesting uses 0x2,
     * while 0x1 marks num_ as mutable.
     */
    private int bitField0_;
    // repeated int64 num = 1;
    public static final int NUM_FIELD_NUMBER = 1;
    /**
     * Boxed Long values; getNum unboxes each on read.
     */
    private List<Long> num_;
    /**
     * <code>repeated int64 num = 1;</code>
     */
    public List<Long>
    getNumList() {
      return num_;
    }
    /**
     * <code>repeated int64 num = 1;</code>
     */
    public int getNumCount() {
      return num_.size();
    }
    /**
     * <code>repeated int64 num = 1;</code>
     */
    public long getNum(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0..count-1.
      return num_.get(index);
    }

    // optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;
    public static final int SELFNESTING_FIELD_NUMBER = 2;
    /**
     * Points to the default instance when unset. In the default instance itself it points back to
     * that same instance, so following getSelfNesting never reaches null.
     */
    private AnotherMessage selfNesting_;
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
     */
    public boolean hasSelfNesting() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
     */
    public AnotherMessage getSelfNesting() {
      return selfNesting_;
    }
    /**
     * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
     */
    public AnotherMessageOrBuilder getSelfNestingOrBuilder() {
      return selfNesting_;
    }

    private void initFields() {
      num_ = java.util.Collections.emptyList();
      // defaultInstance is assigned before this runs, so getDefaultInstance returns the instance
      // being initialized, and its selfNesting refers to itself rather than starting an endless
      // chain.
      selfNesting_ = getDefaultInstance();
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
            throws IOException {
      getSerializedSize();
      // Unpacked encoding: each number gets its own tag 8 and varint, in list order.
      for (int i = 0; i < num_.size(); i++) {
        output.writeInt64(1, num_.get(i));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(2, selfNesting_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, num [1, 300] gives dataSize 1 + 2 = 3 plus one tag byte each, 5 bytes in all. A
     * negative number costs 10 bytes of data because int64 varints carry the full 64 bits.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      {
        int dataSize = 0;
        for (int i = 0; i < num_.size(); i++) {
          dataSize += CodedOutputStream
                  .computeInt64SizeNoTag(num_.get(i));
        }
        size += dataSize;
        // The tag for field 1 with wire type 0 is the single byte 8, hence one byte per element;
        // this holds only while the field number stays at 15 or below.
        size += 1 * getNumList().size();
      }
      // selfNesting counts only when its bit is set; an unset one pointing at the default instance
      // adds nothing.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
                .computeMessageSize(2, selfNesting_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
            throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Same parse path as the other messages: new Builder, mergeFrom, buildParsed.
     */
    public static AnotherMessage parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static AnotherMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
              .buildParsed();
    }
    public static AnotherMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static AnotherMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
              .buildParsed();
    }
    public static AnotherMessage parseFrom(InputStream input)
            throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static AnotherMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
              .buildParsed();
    }
    /**
     * Null at a clean end of stream; otherwise reads exactly one length-prefixed message.
     */
    public static AnotherMessage parseDelimitedFrom(InputStream input)
            throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static AnotherMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static AnotherMessage parseFrom(
            CodedInputStream input)
            throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static AnotherMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
              .buildParsed();
    }

    /**
     * Each call returns a fresh top-level Builder.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(AnotherMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.avast.cloudutils.gpb.proto.AnotherMessage}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder>
            implements AnotherMessageOrBuilder {
      public static final Descriptors.Descriptor
      getDescriptor() {
        return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_descriptor;
      }

      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return UtilsTest.internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_fieldAccessorTable;
      }

      // Construct using UtilsTest.AnotherMessage.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Only selfNesting is message-typed, so it is the only field builder that may be created at
       * once.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getSelfNestingFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Clears bit 0x1 (the num mutability bit) and bit 0x2 (selfNesting), restoring the shared
       * empty list and the default instance.
       */
      public Builder clear() {
        super.clear();
        num_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        if (selfNestingBuilder_ == null) {
          selfNesting_ = AnotherMessage.getDefaultInstance();
        } else {
          selfNestingBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      /**
       * Snapshot copy; the num list is shared until one side copies on write.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
      getDescriptorForType() {
        return AnotherMessage.getDescriptor();
      }

      public AnotherMessage getDefaultInstanceForType() {
        return AnotherMessage.getDefaultInstance();
      }

      public AnotherMessage build() {
        AnotherMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      private AnotherMessage buildParsed()
              throws InvalidProtocolBufferException {
        AnotherMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
                  result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * Hands num_ to the message after freezing it and maps Builder bit 0x2 to message bit 0x1.
       * For example, Builder bits 0x3 (private list, selfNesting) become message bits 0x1.
       */
      public AnotherMessage buildPartial() {
        AnotherMessage result = new AnotherMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        // Reads the live bitField0_ because this step also clears the Builder's own mutable bit;
        // from_bitField0_ keeps the earlier value for the selfNesting mapping.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          num_ = java.util.Collections.unmodifiableList(num_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.num_ = num_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000001;
        }
        // A nested field builder is built here; otherwise the stored message is shared.
        if (selfNestingBuilder_ == null) {
          result.selfNesting_ = selfNesting_;
        } else {
          result.selfNesting_ = selfNestingBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Typed merge for AnotherMessage, reflective merge for other types.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof AnotherMessage) {
          return mergeFrom((AnotherMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * other's num values are appended after this Builder's, or adopted without copying when this
       * list is empty; selfNesting is merged recursively.
       */
      public Builder mergeFrom(AnotherMessage other) {
        if (other == AnotherMessage.getDefaultInstance()) return this;
        if (!other.num_.isEmpty()) {
          if (num_.isEmpty()) {
            // Adopting other's immutable list with bit 0x1 cleared defers any copy until the next
            // edit.
            num_ = other.num_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureNumIsMutable();
            num_.addAll(other.num_);
          }
          onChanged();
        }
        if (other.hasSelfNesting()) {
          mergeSelfNesting(other.getSelfNesting());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Accepts num both unpacked (tag 8, one varint per tag) and packed (tag 10, one length
       * followed by varints), so either encoding produces the same list.
       */
      public Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder(
                        this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                      extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 8 is field 1 with wire type 0: one number per tag.
            case 8: {
              ensureNumIsMutable();
              num_.add(input.readInt64());
              break;
            }
            // Tag 10 is field 1 with wire type 2, the packed form. pushLimit confines reads to
            // length bytes, the loop reads varints until none remain, and popLimit restores the
            // outer limit; for example, length 3 holding the varints for 1 and 300 adds two
            // elements.
            case 10: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              while(input.getBytesUntilLimit() > 0) {
                addNum(input.readInt64());
              }
              input.popLimit(limit);
              break;
            }
            // Tag 18 is field 2. Seeding from the current selfNesting merges repeated occurrences;
            // readMessage counts each nested level against the stream's recursion limit.
            case 18: {
              AnotherMessage.Builder subBuilder = AnotherMessage.newBuilder();
              if (hasSelfNesting()) {
                subBuilder.mergeFrom(getSelfNesting());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setSelfNesting(subBuilder.buildPartial());
              break;
            }
          }
        }
      }

      /**
       * Builder bits: 0x1 marks num_ as a private mutable copy, 0x2 marks selfNesting present.
       */
      private int bitField0_;

      // repeated int64 num = 1;
      private List<Long> num_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write: while bit 0x1 is clear the list may be shared, so it is copied into a new
       * ArrayList before the first change.
       */
      private void ensureNumIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          num_ = new java.util.ArrayList<Long>(num_);
          bitField0_ |= 0x00000001;
        }
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public List<Long>
      getNumList() {
        // Read-only view, so callers cannot change the Builder's list through it.
        return java.util.Collections.unmodifiableList(num_);
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public int getNumCount() {
        return num_.size();
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public long getNum(int index) {
        return num_.get(index);
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public Builder setNum(
              int index, long value) {
        // Replaces after copy-on-write; an index outside 0..count-1 throws
        // IndexOutOfBoundsException.
        ensureNumIsMutable();
        num_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public Builder addNum(long value) {
        // Copies the list if it is shared, then appends the boxed value.
        ensureNumIsMutable();
        num_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public Builder addAllNum(
              Iterable<? extends Long> values) {
        // Makes the list private, then the superclass helper appends each value in iteration
        // order.
        ensureNumIsMutable();
        super.addAll(values, num_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated int64 num = 1;</code>
       */
      public Builder clearNum() {
        // Swaps in the shared empty list and clears bit 0x1, so the next add copies again.
        num_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }

      // optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;
      private AnotherMessage selfNesting_ = AnotherMessage.getDefaultInstance();
      /**
       * Lazily created; once it exists selfNesting_ is null and the accessors read through it.
       */
      private SingleFieldBuilder<
              AnotherMessage, AnotherMessage.Builder, AnotherMessageOrBuilder> selfNestingBuilder_;
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public boolean hasSelfNesting() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public AnotherMessage getSelfNesting() {
        if (selfNestingBuilder_ == null) {
          return selfNesting_;
        } else {
          return selfNestingBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public Builder setSelfNesting(AnotherMessage value) {
        // Sets bit 0x2 on both branches after storing the value.
        if (selfNestingBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          selfNesting_ = value;
          onChanged();
        } else {
          selfNestingBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public Builder setSelfNesting(
              AnotherMessage.Builder builderForValue) {
        if (selfNestingBuilder_ == null) {
          selfNesting_ = builderForValue.build();
          onChanged();
        } else {
          selfNestingBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public Builder mergeSelfNesting(AnotherMessage value) {
        // Merges only into a present, non-default value; otherwise the argument replaces it
        // without a copy.
        if (selfNestingBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002) &&
                  selfNesting_ != AnotherMessage.getDefaultInstance()) {
            selfNesting_ =
                    AnotherMessage.newBuilder(selfNesting_).mergeFrom(value).buildPartial();
          } else {
            selfNesting_ = value;
          }
          onChanged();
        } else {
          selfNestingBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public Builder clearSelfNesting() {
        // Clears in place when a field builder exists and clears bit 0x2.
        if (selfNestingBuilder_ == null) {
          selfNesting_ = AnotherMessage.getDefaultInstance();
          onChanged();
        } else {
          selfNestingBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public AnotherMessage.Builder getSelfNestingBuilder() {
        // Marks selfNesting present before returning the builder, even if the caller changes
        // nothing.
        bitField0_ |= 0x00000002;
        onChanged();
        return getSelfNestingFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      public AnotherMessageOrBuilder getSelfNestingOrBuilder() {
        if (selfNestingBuilder_ != null) {
          return selfNestingBuilder_.getMessageOrBuilder();
        } else {
          return selfNesting_;
        }
      }
      /**
       * <code>optional .com.avast.cloudutils.gpb.proto.AnotherMessage selfNesting = 2;</code>
       */
      private SingleFieldBuilder<
              AnotherMessage, AnotherMessage.Builder, AnotherMessageOrBuilder>
      getSelfNestingFieldBuilder() {
        // One-way switch to a SingleFieldBuilder seeded with the current value; the plain field is
        // nulled afterwards.
        if (selfNestingBuilder_ == null) {
          selfNestingBuilder_ = new SingleFieldBuilder<
                  AnotherMessage, AnotherMessage.Builder, AnotherMessageOrBuilder>(
                  selfNesting_,
                  getParentForChildren(),
                  isClean());
          selfNesting_ = null;
        }
        return selfNestingBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:com.avast.cloudutils.gpb.proto.AnotherMessage)
    }

    static {
      // Creates the default instance; because it is assigned first, initFields can point its
      // selfNesting at it.
      defaultInstance = new AnotherMessage(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.avast.cloudutils.gpb.proto.AnotherMessage)
  }

  /**
   * Assigned once by the assigner in the static block below and read by each message's and
   * Builder's getDescriptor and internalGetFieldAccessorTable.
   */
  private static Descriptors.Descriptor
          internal_static_com_avast_cloudutils_gpb_proto_BigMessage_descriptor;
  private static
  GeneratedMessage.FieldAccessorTable
          internal_static_com_avast_cloudutils_gpb_proto_BigMessage_fieldAccessorTable;
  private static Descriptors.Descriptor
          internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_descriptor;
  private static
  GeneratedMessage.FieldAccessorTable
          internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_fieldAccessorTable;
  private static Descriptors.Descriptor
          internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_descriptor;
  private static
  GeneratedMessage.FieldAccessorTable
          internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_fieldAccessorTable;

  /**
   * The file descriptor built by the static block; TestEnum.getDescriptor reads its enum types
   * from here.
   */
  public static Descriptors.FileDescriptor
  getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
          descriptor;
  static {
    // Serialized file descriptor split across concatenated literals; the runtime parses these
    // bytes, so they must stay exactly as they are.
    String[] descriptorData = {
            "\n\017UtilsTest.proto\022\036com.avast.cloudutils.gp" +
                    "b.proto\"\201\002\n\nBigMessage\022\016\n\006offset\030\001 \001(\005\022\017" +
                    "\n\007mybytes\030\002 \001(\014\022B\n\014smallMessage\030\003 \001(\0132,." +
                    "com.avast.cloudutils.gpb.proto.SmallMess" +
                    "age\022J\n\024smallMessageRepeated\030\004 \003(\0132,.com." +
                    "avast.cloudutils.gpb.proto.SmallMessage\022" +
                    "4\n\002en\030\005 \001(\0162(.com.avast.cloudutils.gpb.p" +
                    "roto.TestEnum\022\014\n\004text\030\006 \001(\t\"\264\001\n\014SmallMe" +
                    "ssage\022\017\n\007fieldF1\030\001 \001(\014\022\017\n\007fieldF2\030\002 \001(\014" +
                    "\022:\n\010testEnum\030\003 \001(\0162(.com.avast.cloudutil" +
                    "s.gpb.proto.TestEnum\022F\n\016anotherMessage\030\004" +
                    " \001(\0132..com.avast.cloudutils.gpb.proto.An" +
                    "otherMessage\"b\n\016AnotherMessage\022\013\n\003num\030\001 " +
                    "\003(\003\022C\n\013selfNesting\030\002 \001(\0132..com.avast.clo" +
                    "udutils.gpb.proto.AnotherMessage*+\n\010Test" +
                    "Enum\022\t\n\005ENUM1\020\001\022\t\n\005ENUM2\020\002\022\t\n\005ENUM3\020\003"
    };
    // Callback the runtime calls with the built file descriptor. It stores the root, then takes
    // message types 0, 1 and 2 as BigMessage, SmallMessage and AnotherMessage and builds a
    // FieldAccessorTable for each, so those positions must match the order of message types in the
    // descriptor.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
            new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
              public ExtensionRegistry assignDescriptors(
                      Descriptors.FileDescriptor root) {
                descriptor = root;
                internal_static_com_avast_cloudutils_gpb_proto_BigMessage_descriptor =
                        getDescriptor().getMessageTypes().get(0);
                // The names must follow the descriptor's field order. The table derives accessor
                // method names from them, such as getOffset from "Offset", so renaming an accessor
                // breaks reflective access.
                internal_static_com_avast_cloudutils_gpb_proto_BigMessage_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(
                        internal_static_com_avast_cloudutils_gpb_proto_BigMessage_descriptor,
                        new String[] { "Offset", "Mybytes", "SmallMessage", "SmallMessageRepeated", "En", "Text", },
                        BigMessage.class,
                        BigMessage.Builder.class);
                internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_descriptor =
                        getDescriptor().getMessageTypes().get(1);
                internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(
                        internal_static_com_avast_cloudutils_gpb_proto_SmallMessage_descriptor,
                        new String[] { "FieldF1", "FieldF2", "TestEnum", "AnotherMessage", },
                        SmallMessage.class,
                        SmallMessage.Builder.class);
                internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_descriptor =
                        getDescriptor().getMessageTypes().get(2);
                internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(
                        internal_static_com_avast_cloudutils_gpb_proto_AnotherMessage_descriptor,
                        new String[] { "Num", "SelfNesting", },
                        AnotherMessage.class,
                        AnotherMessage.Builder.class);
                // Returning null means there is no extension registry to fill in for this file.
                return null;
              }
            };
    // Builds the file descriptor from descriptorData with an empty dependency array, then hands it
    // to the assigner above.
    Descriptors.FileDescriptor
            .internalBuildGeneratedFileFrom(descriptorData,
                    new Descriptors.FileDescriptor[] {
                    }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
