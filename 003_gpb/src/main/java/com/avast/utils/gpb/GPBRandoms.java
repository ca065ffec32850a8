/*
 * Fills protobuf DynamicMessages with random values using only their Descriptor, recursing into
 * nested message fields. Both public randomGPBMessage overloads create a builder and run setField
 * over every declared field. setField decides, field by field, whether to set one value or to add
 * a random number of repeated entries. Numbers, booleans, enum choices and counts come from this
 * class's own java.util.Random, while string and byte-string contents come from the inherited
 * randomString. The seeded constructor passes the same seed to the parent and to this generator,
 * and getInstance hands out one shared, clock-seeded object.
 */
package com.avast.utils.gpb;

import com.avast.utils.randoms.Randoms;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;

import java.util.List;
import java.util.Random;

/**
 * 
 * Generate randomized gpb messages
 */
public class GPBRandoms extends Randoms {

	/**
	 * Source of every boolean, number, enum choice and repeat count drawn in setField.
	 */
	private Random random = null;
	/**
	 * Shared instance seeded from the clock when the class loads, so its output differs between
	 * runs.
	 */
	private static final GPBRandoms instance = new GPBRandoms(System.currentTimeMillis());

	public GPBRandoms() {
		random = new Random();
	}

	public GPBRandoms(long seed) {
		super(seed);
		random = new Random(seed);
	}

	public Random getRandom() {
		return random;
	}

	public static GPBRandoms getInstance() {
		return instance;
	}

	/**
	 * optRepPresent makes every optional field set and every repeated field non-empty, but only at
	 * this top level, because nested messages are built through the three-argument overload.
	 */
	public DynamicMessage randomGPBMessage(Descriptor desc, int maxRepeated, int minString,
			int maxString, boolean optRepPresent) {
		DynamicMessage.Builder dmb = DynamicMessage.newBuilder(desc);

		for (FieldDescriptor fd : desc.getFields()) {
			setField(dmb, fd, maxRepeated, minString, maxString, optRepPresent);
		}

		return dmb.build();
	}

	/**
	 * Same as the five-argument form, with a minimum string length of 0 and optional or repeated
	 * fields left to chance. maxRepeated must be positive because it is passed to Random.nextInt.
	 */
	public DynamicMessage randomGPBMessage(Descriptor desc, int maxRepeated, int maxStringLength) {
		DynamicMessage.Builder dmb = DynamicMessage.newBuilder(desc);

		for (FieldDescriptor fd : desc.getFields()) {
			setField(dmb, fd, maxRepeated, 0, maxStringLength, false);
		}

		return dmb.build();
	}

	private void setField(DynamicMessage.Builder dmb, FieldDescriptor fd, int maxRepeated,
			int minString, int maxString, boolean alwaysAdd) {
		Object obj = null;
		// This coin flip decides whether an optional field is set. It is drawn even when alwaysAdd
		// overrides it.
		boolean add = random.nextBoolean();
		int min = 0;
		if (alwaysAdd) {
			add = true;
			min = 1;
		}

		boolean opt = fd.isOptional();
		boolean rep = fd.isRepeated();
		boolean req = fd.isRequired();

		switch (fd.getJavaType()) {
		case BOOLEAN:
			// Required fields are always set and optional ones only when add is true. A field that
			// is neither falls through to the repeated branch.
			if (opt && add || req) {
				obj = random.nextBoolean();
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				// The count runs from min to min + maxRepeated - 1. For example, maxRepeated 3
				// gives 0 to 2 entries, or 1 to 3 with alwaysAdd.
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = random.nextBoolean();
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case BYTE_STRING:
			if (opt && add || req) {
				obj = ByteString.copyFromUtf8(randomString(minString, maxString));
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = ByteString.copyFromUtf8(randomString(minString, maxString));
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case DOUBLE:
			if (opt && add || req) {
				obj = random.nextDouble();
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = random.nextDouble();
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case ENUM:
			EnumDescriptor enumType = fd.getEnumType();
			List<EnumValueDescriptor> values = enumType.getValues();
			if (opt && add || req) {
				// Picks uniformly among the enum's declared values.
				obj = values.get(random.nextInt(values.size()));
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = values.get(random.nextInt(values.size()));
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case FLOAT:
			if (opt && add || req) {
				obj = random.nextFloat();
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = random.nextFloat();
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case INT:
			if (opt && add || req) {
				obj = random.nextInt();
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = random.nextInt();
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case LONG:
			if (opt && add || req) {
				obj = random.nextLong();
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = random.nextLong();
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case MESSAGE:
			if (opt && add || req) {
				// Recurses into the field's own message type with the same repeat limit and
				// maximum string length.
				obj = randomGPBMessage(fd.getMessageType(), maxRepeated, maxString);
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = randomGPBMessage(fd.getMessageType(), maxRepeated, maxString);
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		case STRING:
			if (opt && add || req) {
				obj = randomString(minString, maxString);
				dmb.setField(fd, obj);
				break;
			} else if (rep) {
				int cnt = min + random.nextInt(maxRepeated);
				for (int i = 0; i < cnt; i++) {
					obj = randomString(minString, maxString);
					dmb.addRepeatedField(fd, obj);
				}
			}
			break;
		default:
			// Reached only for a Java type not handled above, which aborts generation of the whole
			// message.
			throw new IllegalArgumentException("Unknown argument " + fd);
		}
	}

}
