/*
 * Records one step of a search walk: the first-trie node reached, the start and length of the last
 * match, the intersected results so far, the current word index, and the step it came from.
 */
package com.dornemex.eas.eclite.t9;

public class T9SearchQueueNode {
	/** 上次匹配的属性  */
	T9FirstTrie currentNode;
	/** 上次开始搜索的位置  */
	int begin;
	/** 上次匹配的长度  */
	int matchLength;
	/** 历史匹配到目前的结果  */
	T9SearchQueueResult lastSearchResult;
	/** 当前第几个词  */
	int currentWord;
	/** 上个对象  */
	T9SearchQueueNode parent;
	
	public T9SearchQueueNode(T9SearchQueueNode parent, T9FirstTrie currentNode, int begin, int matchLength, T9SearchQueueResult lastSearchResult, int currentWord){
		this.parent = parent;
		this.currentNode = currentNode;
		this.begin = begin;
		this.matchLength = matchLength;
		this.lastSearchResult = lastSearchResult;
		this.currentWord = currentWord;
	}
}
