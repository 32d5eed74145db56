package me.neo.boxbox.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p>This data collectio is useful for keyword/word search dictionary</p>
 * <p>This tree only can contain the lower case alphabetical character as words
 * so it will auto convert the character to lower case to make it easier, so
 * before input the word or word retrival. Make sure that word only contain
 * alhpabetical character.</p>
 *
 */
public class Trie {
    /**
     * The root carries no character; its children hold the first letters.
     */
    private Node root = new Node();

    /**
     * <p>Default Constructor</p>
     */
    public Trie() {
    }

    /**
     * <p>Constructor with automatically assigned collection of string to trie
     * data collection.</p>
     *
     * @param words
     *            the collection of word will be added to Trie structure
     */
    public Trie(Collection<String> words) {
        this();
        addWords(words);
    }

    /**
     * <p>This method can be called to add single word to Trie sturcture</p>
     *
     * @param word
     *            the word to be added and must contain alphabetical character
     *            a to z or A to Z
     */
    public void addWord(String word) {
        // Empty words are skipped because Node.addWord reads the first character.
        if (!word.isEmpty()) {
            // Words are stored lowercase, so getWords results are lowercase whatever the input
            // case.
            root.addWord(word.toLowerCase());
        }
    }

    /**
     * <p>This method can be called to add a collection of word to Trie
     * structure</p>
     *
     * @param words
     *            the collection of the words to added to structure
     */
    public void addWords(Collection<String> words) {
        Iterator<String> it = words.iterator();
        while (it.hasNext()) {
            addWord(it.next());
        }
    }

    /**
     * <p>This method retrive the words which have prefix as their prefix.</p>
     *
     * @param prefix
     *            the prefix or keyword
     * @return List<String> list of words that has prefix as thier prefix, empty list
     *         if no match
     */
    public List<String> getWords(String prefix) {
        // An empty prefix returns an empty list, not every word; use getAllWords for that.
        if (!prefix.isEmpty()) {
            Node last = root;
            String s = prefix.toLowerCase();
            // Follows one child per character, e.g. "Ca" goes to 'c' then 'a'. A missing child
            // means no word has the prefix.
            for (int i = 0; i < s.length(); i++) {
                last = last.getNode(s.charAt(i));
                if (last == null) {
                    return new ArrayList<String>();
                }
            }
            // Includes the prefix itself when it was added as a word.
            return last.getWords();
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * <p>This method return all of words in this Trie structure.</p>
     *
     * @return List<String> list of all words in Trie, empty list if tree is
     *         empty.
     */
    public List<String> getAllWords() {
        return root.getWords();
    }

}
