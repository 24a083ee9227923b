/*
 * Trie over the letters of words; a node where an inserted word ends keeps keys packed as person
 * id*100 + space count. getAllData collects every key at and below a node, flagging true those
 * stored at the node itself and false those stored deeper.
 */
package com.dornemex.eas.eclite.t9;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class T9WordTrie {
	
	SparseArray<T9WordTrie> next = null;
	
	public SparseBooleanArray getAllData(){
		SparseBooleanArray rtn = new SparseBooleanArray();
		if(data != null){
			for(int j = 0, lenj = data.size(); j < lenj; j++){
				rtn.put(data.keyAt(j), true);
			}
		}
		// Descendants are visited after the node's own keys, so a key stored both here and deeper
		// ends up false.
		if(next != null){
			for(int i = 0, leni = next.size(); i < leni; i++){
				T9WordTrie p = next.valueAt(i);
				getChildData(rtn, p);
			}
		}
		return rtn;
	}
	
	private void getChildData(SparseBooleanArray rtn, T9WordTrie p){
		if(p.data != null){
			for(int j = 0, lenj = p.data.size(); j < lenj; j++){
				rtn.put(p.data.keyAt(j), false);
			}
		}
		
		if(p.next != null){
			for(int j = 0, lenj = p.next.size(); j < lenj; j++){
				T9WordTrie cp = p.next.valueAt(j);
				getChildData(rtn, cp);
			}
		}
	}

	private SparseBooleanArray data = null;
	
	public T9WordTrie(){
	}

	public int insert(int i, char[] str, T9Person person, int pinyinLen) {
		T9WordTrie p= this;
		int len = str.length;
		for(; i < len ; i++){
			if(str[i] == ' '){
				break;
			}
			int index = T9Utils.getIndex(str[i]);
			if(p.next == null){
				p.next = new SparseArray<T9WordTrie>();
			}
			T9WordTrie tp = p.next.get(index);
			if(tp != null){
				p = tp;
			}else{
				tp = new T9WordTrie();
				p.next.put(index, tp);
				p = tp;
			}
			
		}
		if(p.data == null){
			p.data = new SparseBooleanArray();
		}
		// E.g. id 12 with one space stores 1201; interSet decodes with /100 and %100, so the space
		// count must stay below 100.
		p.data.put(person.getId() * 100 + pinyinLen, true);
		// i is the index of the ending space, or str.length at the end of the string.
		return i;
	}
}
