/*
 * Searches customers by one word, sent as the only parameter with type 2 on the
 * customerSearch.action path.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class CustomerSearchRequest extends Request {

	private String word;

	@Override
	public Pair[] getParams() {
		return new Pair[] { p("word", word) };
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "customerSearch.action");
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
