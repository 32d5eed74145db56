package me.neo.boxbox.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>This class is a supporting class for Trie class. This class will be used
 * exclusively by Trie.</p>
 *
 */
public class Node {
	private Node parent;
	private HashMap<Integer, Node> children = new HashMap<Integer, Node>();
	private boolean is_leaf = true;
	private boolean is_word = false;
	private char ch;

	/**
	 * <p>Default constructor</p>
	 */
	public Node() {
	}

	/**
	 * <p>Constructor which will automatically assign char to it.</p>
	 *
	 * @param character
	 *            the character to be assigned to node
	 */
	public Node(char character) {
		this();
		ch = character;
	}

	/**
	 * <p>We can add word using append character to node after node</p>
	 *
	 * @param word
	 *            word which will be added to tree
	 */
	public void addWord(String word) {
		// Once any word passes through, this node has children, so getWords must descend into it.
		is_leaf = false;
		// The child key is the offset from 'a', so 'c' (99) gives 2. Other characters still get
		// their own HashMap key.
		int char_position = word.charAt(0) - 'a';

		if (children.get(char_position) == null) {
			children.put(char_position, new Node(word.charAt(0)));
			// The parent link lets toString rebuild the word by walking up to the root.
			children.get(char_position).parent = this;
		}

		// One character is consumed per level. The word must be non-empty, which Trie.addWord
		// checks.
		if (word.length() > 1) {
			children.get(char_position).addWord(word.substring(1));
		} else {
			children.get(char_position).is_word = true;
		}
	}

	/**
	 * <p>This method return the Node object which represent the character c.
	 * </p>
	 *
	 * @return Node the child of this node which represent the character c.
	 * @param c
	 *            the character which represented in tree
	 */
	public Node getNode(char c) {
		return children.get(c - 'a');
	}

	/**
	 * <p>This method return words which represent by nodes after this node. If
	 * this node is word, will include this node too.</p>
	 *
	 * @return List<String> list of words represented by nodes behind this node,
	 *         only this node's word (if any) if this node is leaf.
	 */
	public List<String> getWords() {
		List<String> list = new ArrayList<String>();
		if (is_word) {
			list.add(toString());
		}

		if (!is_leaf) {
			// Children come in HashMap iteration order, so results are not guaranteed sorted.
			for (Map.Entry<Integer, Node> pair : this.children.entrySet()) {
				if (pair.getValue() != null) {
					list.addAll(pair.getValue().getWords());
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * <p>This node return the word which represented by all nodes before this.
	 * </p>
	 *
	 * @return String word which represented by nodes in front of this node
	 */
	@Override
	public String toString() {
		// The root has no parent and contributes no character.
		return (parent == null) ? "" : (parent.toString() + new String(new char[] { ch }));
	}
}
