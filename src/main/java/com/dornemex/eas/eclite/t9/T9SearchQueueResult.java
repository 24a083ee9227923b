/*
 * Holds search scores in one of two modes. The no-arg constructor fills datas, an id-to-score
 * array that interSet narrows step by step. The boolean constructor instead makes result, a
 * TreeMap ordered by T9SearchQueueResultData.compareTo, which adjustResult fills from datas-mode
 * sets; the other field stays null.
 */
package com.dornemex.eas.eclite.t9;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.Map;
import java.util.TreeMap;

public class T9SearchQueueResult{
	/**
	 * Shared instance with empty datas, so interSet on it accepts every key as the starting set.
	 */
	public static T9SearchQueueResult EMPTY_SEARCH_RESULT = new T9SearchQueueResult();
	/** 
	 * 此对象必须时顺序存储结合<br>
	 * 存储 编号，匹配分数（高位代表前多少个匹配为1，低位代表匹配的种子长度）
	 * */
	SparseIntArray datas = null;
	
	/** 最终返回结果  */
	Map<T9SearchQueueResultData, Integer> result = null;
	
	/** 编号到 result 中已存对象的索引 */
	private SparseArray<T9SearchQueueResultData> resultIndex = new SparseArray<T9SearchQueueResultData>();
	
	public T9SearchQueueResult(){
		datas = new SparseIntArray();
	}
	
	public T9SearchQueueResult(boolean sorted){
		result = new TreeMap<T9SearchQueueResultData, Integer>();
	}
	
	/**
	 * 求交集
	 */
	public T9SearchQueueResult interSet(SparseBooleanArray data){
		T9SearchQueueResult rtn = new T9SearchQueueResult();
		boolean isEmpty = datas.size() == 0;
		for(int i = 0, len = data.size(); i < len; i++){
			boolean flag = data.valueAt(i);
			int tkey = data.keyAt(i);
			// Keys arrive packed as id*100 + space count, as stored by T9WordTrie.insert.
			int key = tkey / 100;
			int wordLen = tkey % 100;
			int w = datas.get(key, -1);
			
			// Drops ids absent from this set unless the set is empty, which is how the first step
			// admits every id.
			if(w == -1 && !isEmpty){
				continue;
			}else{
				w = w == -1 ? 0 : w;
				w++;
				if(flag){
					// 输入完整匹配该词
					w += 100;
				}
				// w % 100 is the matched-word count; e.g. a first step with key 1201 flagged true
				// gives w = 0 + 1 + 100 = 101, and 101 % 100 == 1, so w becomes 1101.
				if(w % 100 == wordLen){
					w += 1000;
				}
				rtn.datas.put(key, w);
			}
		}
		
		return rtn;
	}
	
	/**
	 * Acts only in result mode, and skips match arrays with exactly one positive entry; every
	 * entry added in one call keeps the same match array reference.
	 */
	public void adjustResult(T9SearchQueueResult rs, Integer[] match){
		if(result != null && rs.datas != null && T9Utils.getMatchWord(match) != 1){
			for(int i = 0, len = rs.datas.size(); i < len; i++){
				int key = rs.datas.keyAt(i);
				T9SearchQueueResultData trd = new T9SearchQueueResultData(key, 0);
				T9SearchQueueResultData old = resultIndex.get(key);
				if(old == null || !result.containsKey(old)){
					int weight = rs.datas.valueAt(i);
					
					trd.setWeight(weight);
					trd.setMatch(match);
					
					result.put(trd, weight);
					resultIndex.put(key, trd);
				}else{
					// 占比大的优先
					Integer weight = result.get(old);
					
					int weight2 = rs.datas.valueAt(i);

					// Replaced only on a strictly higher weight; the TreeMap position depends on
					// weight, so the old key is removed and a fresh object put rather than updated
					// in place.
					if(weight2 > weight){
						result.remove(old);
						trd.setWeight(weight2);
						trd.setMatch(match);
						result.put(trd, weight2);
						resultIndex.put(key, trd);
					}
				}
			}
		}
	}

	public boolean isEmpty(){
		return datas.size() == 0;
	}
}
