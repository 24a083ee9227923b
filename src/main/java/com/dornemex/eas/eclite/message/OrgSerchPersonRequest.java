/*
 * Colleague search request that sends the keyword word and the paging offset begin, which defaults
 * to 0.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 按关键字（姓名、拼音、电话）在组织中搜索同事，begin 为分页起始位置
 */
public class OrgSerchPersonRequest extends Request {
	private String word;
	private int begin;

	@Override
	public Pair[] getParams() {
		// An unset word is passed as null, and a begin of 0 asks for the first page.
		return Pair.p("word", word).p("begin", begin).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/searchPerson.action");
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}
}
