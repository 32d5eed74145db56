/*
 * Checks MerchantTrie's prefix lookup over three merchant names. Matching ignores case, a space
 * counts as part of the prefix, an empty or unmatched prefix gives an empty list, and getMerchants
 * with no argument gives all three.
 */
package me.neo.boxbox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.neo.boxbox.model.Merchant;

import org.junit.Test;

public class MerchantTrieTest {
	private final Merchant bean = new Merchant("1", "Coffee Bean", "");
	private final Merchant house = new Merchant("2", "coffee HOUSE", "");
	private final Merchant noodle = new Merchant("3", "Noodle Bar", "");
	private final MerchantTrie trie = new MerchantTrie(Arrays.asList(bean, house, noodle));

	@Test
	public void prefixFindsNamesInAnyCase() {
		// The results are compared as sets because this test does not fix the order of several
		// matches.
		assertEquals(new HashSet<Merchant>(Arrays.asList(bean, house)), new HashSet<Merchant>(trie.getMerchants("cOFFEE")));
		assertEquals(Arrays.asList(house), trie.getMerchants("Coffee h"));
		assertEquals(Arrays.asList(noodle), trie.getMerchants("NO"));
		assertTrue(trie.getMerchants("cola").isEmpty());
		assertTrue(trie.getMerchants("").isEmpty());
		assertEquals(3, trie.getMerchants().size());
	}
}
