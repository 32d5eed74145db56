package me.neo.boxbox.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.neo.boxbox.model.Merchant;

/**
 * <p>This class is to build an collection of merchant. The key which is searchable is merchant name</p>
 *
 */
public class MerchantTrie extends Trie {
	/**
	 * Keyed by the lowercased name to match the lowercased words the trie returns. Names differing
	 * only in case share one entry, and the last put wins.
	 */
	private HashMap<String, Merchant> map_table = new HashMap<String, Merchant>();

	/**
	 * <p>This constructor build an collection of merchant with it's name as
	 * keyword, this merchant object can be retrieve by using getMerchants() in
	 * which search the merchants by comparing prefix with keyword(merchant name)</p>
	 *
	 * @param c
	 *            collection of merchant object
	 */
	public MerchantTrie(Collection<Merchant> c) {
		for (Merchant m : c) {
			map_table.put(m.merchant_name.toLowerCase(), m);
			// The trie lowercases the name itself, so both structures hold the same key.
			addWord(m.merchant_name);
		}
	}

	/**
	 * <p>This method return of merchants matched to keyword which prefix
	 * represent</p>
	 *
	 * @param prefix
	 *            prefix of the merchant names to search
	 * @return List<Merchant> list of matched merchants, empty if there are no
	 *         matched keyword
	 */
	public List<Merchant> getMerchants(String prefix) {
		List<String> list_string = new ArrayList<String>(super.getWords(prefix));
		return getMerchantsFromStringList(list_string);
	}

	/**
	 * <p>This method return all of merchants in merchant tree.</p>
	 *
	 * @return List<Merchant> list of merchant list, empty if the collection is
	 *         empty.
	 */
	public List<Merchant> getMerchants() {
		List<String> list_string = new ArrayList<String>(super.getAllWords());
		return getMerchantsFromStringList(list_string);
	}

	private List<Merchant> getMerchantsFromStringList(List<String> input) {
		List<Merchant> list_merchant;
		if (input.size() == 0) {
			list_merchant = new ArrayList<Merchant>();
		} else {
			list_merchant = new ArrayList<Merchant>(input.size());
			for (String str : input) {
				// Every trie word came from a merchant name added in the constructor, so each
				// lookup finds a merchant. Duplicate names yield only the last merchant.
				list_merchant.add(map_table.get(str));
			}
		}
		return list_merchant;
	}
}
