/*
 * Indexes one person's space-separated string: each step down this trie follows the next word's
 * first letter, and the node reached holds a T9WordTrie containing that whole word, first letter
 * included.
 */
package com.dornemex.eas.eclite.t9;

import android.util.SparseArray;

public class T9FirstTrie {
	SparseArray<T9FirstTrie> next;
	
	T9WordTrie trie = new T9WordTrie();
	
	public void insert(String str, T9Person person){
		T9FirstTrie p = this;
		char[] chs = str.toCharArray();
		// Counts spaces, not words: "zhang san" gives 1, and that count is packed into every key
		// stored for this string.
		int words = 0;
		for(int i = 0; i < chs.length ; i++){
			if(chs[i] == ' '){
				words++;
			}
		}
		for(int i = 0; i < chs.length ; i++){
			if(chs[i] != ' '){
				int index = T9Utils.getIndex(chs[i]);
				if(p.next == null){
					p.next = new SparseArray<T9FirstTrie>();
				}
				T9FirstTrie tp = p.next.get(index);
				
				if(tp != null){
					p = tp;
				}else{
					tp = new T9FirstTrie();
					p.next.put(index, tp);
					p = tp;
				}
				// Returns the index of the space ending the word, or the string length, so the
				// loop's i++ steps past it.
				i = p.trie.insert(i, chs, person, words);
			}
		}
	}
	
}
