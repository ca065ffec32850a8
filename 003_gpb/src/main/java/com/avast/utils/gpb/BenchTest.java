/*
 * Measures how long three stages take for 50000 random BigMessage instances: serializing each to a
 * key/value map of byte arrays, rebuilding each through GPBDeserializer against the BigMessage
 * descriptor, and comparing every rebuilt message with its original. The three lists are filled in
 * the same order and read back by the same index, so position i in each list refers to one
 * message.
 */
package com.avast.utils.gpb;

import com.avast.utils.gpb.proto.UtilsTest;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BenchTest {

	public static void main(String[] args) throws Exception {
		List<Map<String, byte[]>> messages = new ArrayList<>();
		List<Message> originals = new ArrayList<>();
		List<Message> deserialized = new ArrayList<>();
		int cnt = 50000;
		long start = System.currentTimeMillis();
		// The fixed seed makes every run generate the same messages, so timings can be compared
		// between runs.
		GPBRandoms r = new GPBRandoms(0L);
		for (int i=0;i<cnt;i++) {
			originals.add(r.randomGPBMessage(UtilsTest.BigMessage.getDescriptor(), 10, 25));
		}
		long finish = System.currentTimeMillis() - start;
		System.out.println("Generating "+cnt+" random messages took: "+finish+"ms");

		start = System.currentTimeMillis();
		GPBSerializer serializer = new GPBSerializer();
		for (int i=0;i<cnt;i++) {
			Message msg = originals.get(i);
			GPBSerializedMessage serialized = serializer.serialize(msg);
			Map<String, byte[]> map = serialized.toKeyValue();
			messages.add(map);
		}
		finish = System.currentTimeMillis() - start;
		System.out.println("Serialization of "+cnt+" messages took: "+finish+"ms");

		start = System.currentTimeMillis();
		// The descriptor is looked up once, before the loop, and shared by all deserialize calls.
		Descriptors.Descriptor desc = GPBUtils.getDescriptorForClass(UtilsTest.BigMessage.class.getName());
		GPBDeserializer deserializer = new GPBDeserializer();
		
		for (int i=0;i<cnt;i++) {
			Map<String, byte[]> map = messages.get(i);
			GPBSerializedMessage sm = GPBSerializedMessage.fromKeyValue(map);
			Message deserialize = deserializer.deserialize(sm, desc);
			deserialized.add(deserialize);
		}
		finish = System.currentTimeMillis() - start;
		System.out.println("Deserialization of "+cnt+" messages took: "+finish+"ms");

		start = System.currentTimeMillis();
		for (int i=0;i<cnt;i++) {
			// A mismatch stops the run with an exception, so the final timing is printed only when
			// all pairs are equal.
			if (!originals.get(i).equals(deserialized.get(i))) {
				throw new RuntimeException("Not equal!");
			}
		}
		finish = System.currentTimeMillis() - start;
		System.out.println("Assert.equals of "+cnt+" messages took: "+finish+"ms");
	}
}
