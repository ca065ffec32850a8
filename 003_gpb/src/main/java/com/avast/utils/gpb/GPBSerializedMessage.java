/*
 * Holds a message as a tree of nodes. Each node has a name, an index and a parent link, plus two
 * maps keyed by name and then index: child nodes in children and raw byte values in fields.
 * fromKeyValue builds such a tree from flat keys such as "/1/2[3]/4", splitting on '/' and reading
 * an optional bracketed index. toKeyValue walks the tree back into the same key form. Paths are
 * not stored: each node recomputes its own by following parent links, so every node's parent must
 * be set before its keys are generated.
 */
package com.avast.utils.gpb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bean representing common structure for all GPBs. It supports random access to all inner C&F values.
 */
public class GPBSerializedMessage {
	
	public static final char PREFIX_DELIMITER = '/';
	public static final char INDEX_START = '[';
	public static final char INDEX_END = ']';
	
	private  String name = "";
	private int index;
	private GPBSerializedMessage parent = null;
	/**
	 * Maps a field name to its index and then to its child node. Index 0 is used when a path
	 * element has no brackets.
	 */
	private Map<String, Map<Integer, GPBSerializedMessage>> children;
	private Map<String, Map<Integer, byte[]>> fields;

	/**
	 * Constructor - initializes containers
	 */
	public GPBSerializedMessage() {
		children = new HashMap<>();
		fields = new HashMap<>();
	}
	
	public Map<String, Map<Integer, GPBSerializedMessage>> getChildren() {
		return children;
	}

	public void setChildren(Map<String, Map<Integer, GPBSerializedMessage>> children) {
		this.children = children;
	}

	public Map<String, Map<Integer, byte[]>> getFields() {
		return fields;
	}

	public void setFields(Map<String, Map<Integer, byte[]>> fields) {
		this.fields = fields;
	}
	
	/**
	 * 
	 * Creates new hierarchy of C&F value - represented as root node
	 * @param keyValue Key-value structure representing a data blob in the storage
	 * @return root node of the hierarchy
	 */
	public static GPBSerializedMessage fromKeyValue(final Map<String, byte[]> keyValue) {
		GPBSerializedMessage root = new GPBSerializedMessage();
		// A null value marks a key that names a node with no value of its own; the node is still
		// created.
		for (String key : keyValue.keySet()) {
			if (keyValue.get(key) != null) {
				root.addKeyValueField(key, keyValue.get(key));
			} else {
				root.addKey(key);
			}
		}
		
		// crunch node in root element
		Map<Integer, GPBSerializedMessage> map = root.getChildren().get("");
		// Keys that start with '/' split into a leading empty element, so they all hang under a
		// child named "" at index 0. That child becomes the returned root, with no parent. Keys
		// without the leading '/' leave root itself to be returned.
		if (map != null) {
			map.get(0).setParent(null);
			return root.getChildren().get("").get(0);
		} else {
			return root;
		}
	}
	
	private void addKey(String key) {
		List<String> elements = getPath(key);
		browseToPath(elements);
	}
	
	/**
	 * Walks down from this node one path element at a time, creating any missing node with its
	 * name, index and parent, and returns the last one. An empty chain returns this.
	 */
	private GPBSerializedMessage browseToPath(List<String> chain) {
		GPBSerializedMessage actual = this;
		for (int pathIndex = 0; pathIndex < chain.size(); pathIndex++) { 
			String s = chain.get(pathIndex);
			int i = getIndexFromPathElement(s);
			String field = getFieldNameFromPathElement(s);
			Map<Integer, GPBSerializedMessage> map = actual.children.get(field);
			if (map == null) {
				map = new HashMap<>();
				actual.children.put(field, map);
			}
			GPBSerializedMessage ser = map.get(i);
			if (ser == null) {
				ser = new GPBSerializedMessage();
				ser.setName(field);
				ser.setIndex(i);
				ser.setParent(actual);
				map.put(i, ser);
			}
			actual = actual.children.get(field).get(i);
		}
		return actual;
	}
	
	private void addKeyValueField(String key, byte[] val) {
		List<String> path = getPath(key);
		// The last element names a value, not a node, so only the elements before it become nodes.
		// For example, "/1/2[3]/4" creates nodes "", "1" and "2"[3], and stores the value under
		// field "4" at index 0.
		String last = path.remove(path.size()-1);
		GPBSerializedMessage sm = browseToPath(path);
		int i = getIndexFromPathElement(last);
		String field = getFieldNameFromPathElement(last);
		sm.addField(field, val, i);
	}
	
	/**
	 * Splits on '/' and keeps empty elements between delimiters, but not a trailing empty one. For
	 * example, "/1/2" gives ["", "1", "2"] and "/1/" gives ["", "1"].
	 */
	private List<String> getPath(String key) {
		List<String> chain = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		char[] keyc = key.toCharArray();
		for (int i = 0; i < keyc.length; i++) {
			char c = keyc[i];
			if (c != PREFIX_DELIMITER) {
				sb.append(c);
			} else {
				chain.add(sb.toString());
				sb = new StringBuilder();
			}
		}
		if (sb.length() > 0) {
			chain.add(sb.toString());
		}
		return chain;
	}
	
	private static String getFieldNameFromPathElement(String pathElement) {
		int start = pathElement.indexOf(INDEX_START);
		if (start > -1) {
			return pathElement.substring(0, start);
		}
		return pathElement;
	}
	
	/**
	 * Collects the characters between the last '[' and the following ']' and parses them. "2[3]"
	 * gives 3 and no '[' gives 0, while empty or non-numeric brackets make parseInt throw
	 * NumberFormatException.
	 */
	private static int getIndexFromPathElement(String pathElement) {
		char[] pc = pathElement.toCharArray();
		boolean reading = false;
		boolean everRead = false;
		StringBuilder sb = null;
		
		for (int i = 0; i < pc.length; i++) {
			if (pc[i] == INDEX_END) {
				reading = false;
			}
			
			if (reading) {
				sb.append(pc[i]);
			}
			
			if (pc[i] == INDEX_START) {
				sb = new StringBuilder();
				reading = true;
				everRead = true;
			}
		}
		
		if (!everRead) {
			return 0;
		}
		return Integer.parseInt(sb.toString());
	}
	
	public Map<String,byte[]> toKeyValue() {
		Map<String, byte[]> res = new HashMap<>();
		String myPath = getMyPath();
		// A node whose path does not end in '/' emits its own path with a null value, matching the
		// null-valued keys that fromKeyValue turns into bare nodes. The root's path "/" is
		// skipped.
		if (myPath.length() > 0 && myPath.charAt(myPath.length()-1) != PREFIX_DELIMITER) {
			res.put(myPath, null);
		}
		res.putAll(serializeFields());
		
		for (String nested : children.keySet()) {
			Map<Integer, GPBSerializedMessage> m = children.get(nested);
			for (Integer i : m.keySet()) {
				GPBSerializedMessage sm = m.get(i);
				res.putAll(sm.toKeyValue());
			}
		}		
		return res;
	}
	
	private Map<String, byte[]> serializeFields() {
		Map<String, byte[]> res = new HashMap<>();
		
		String myPath = getMyPath();
		String template = createTemplate(myPath);
		
		for (String field : fields.keySet()) {		
			Map<Integer, byte[]> map = fields.get(field);
			
			for (Integer i : map.keySet()) {
				StringBuilder specific = new StringBuilder(template);			
				specific.append(field);
				
				// Brackets are written only when a field has more than one index. For example, two
				// entries under "/1" give "/1/7[0]" and "/1/7[1]", while a lone entry gives
				// "/1/7".
				if (map.keySet().size() > 1) {
					specific.append(INDEX_START);
					specific.append(i);
					specific.append(INDEX_END);
				}
				res.put(specific.toString(), map.get(i));
			}
		}
		
		return res;
	}
	
	private String createTemplate(String myPath) {
		StringBuilder b = new StringBuilder();
		
		b.append(myPath);
		// getMyPath always returns at least "/", so the last character exists. The delimiter is
		// added only when missing, giving "/" for the root and "/1/" for its child "1".
		if (myPath.charAt(myPath.length()-1) != PREFIX_DELIMITER) {
			b.append(PREFIX_DELIMITER);
		}
		return b.toString();
	}
	
	private String getPathElement() {
		// Index 0 is left out of node path elements, matching the default in
		// getIndexFromPathElement.
		if (index > 0) {
			return new StringBuilder().append(name).append(INDEX_START).append(index).append(INDEX_END).toString();
		} else {
			return name;
		}
	}
	
	private String getMyPath() {
		String prefix = getPrefix();
		if (prefix.isEmpty()) {
			return PREFIX_DELIMITER + getPathElement();
		} else {
			return prefix + PREFIX_DELIMITER + getPathElement();
		}
	}
	
	private String getPrefix() {
		StringBuilder sb = new StringBuilder();		
		
		// Builds the prefix from the nearest ancestor outwards and puts '/' before each element
		// except the topmost one. With a root named "", the node "2"[3] under "1" gets prefix "/1"
		// and path "/1/2[3]".
		for (GPBSerializedMessage p = parent; p != null; p = p.parent) {
			if (p.name != null) {
				String path = p.getPathElement();
				sb.insert(0, path);
				if (p.parent != null) {
					sb.insert(0, PREFIX_DELIMITER);
				}
			}
		}
		
		return sb.toString();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Sets the child's parent and files the child under its own name, so the name must be set
	 * before this call. An existing child with the same name and index is replaced.
	 */
	public void addChildren(GPBSerializedMessage child, int index) {
		Map<Integer, GPBSerializedMessage> map = children.get(child.name);
		child.setParent(this);
		if (map == null) {
			map = new HashMap<>();
			children.put(child.name, map);
		}
		map.put(index, child);
	}
	
	public void addField(String name, byte[] val, int index) {
		Map<Integer, byte[]> map = fields.get(name);
		if (map == null) {
			map = new HashMap<>();
			fields.put(name, map);
		}
		// Adding the same index again overwrites the earlier value.
		map.put(index, val);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GPBSerializedMessage getParent() {
		return parent;
	}

	public void setParent(GPBSerializedMessage parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return name;
	}
}
