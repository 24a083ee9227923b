/*
 * Builds a conversation search sent as a pure JSON body of word, page and count. The constructor's
 * searchType picks the action path, and getParams returns null because mode 2 uses getPureJSON
 * instead.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * @数据来源 webserver 走 http json
 *
 */
public class SearchFromWebRequest extends Request{

	public String word ;
	/**
	 * page starts at 1 and count at 10 unless the caller changes these public fields.
	 */
	public int page = 1 ;
	public int count = 10;
	private int searchType = 4 ;

	public SearchFromWebRequest(int searchType){
		// searchType must be stored before genMetaData runs, since the switch reads it to choose
		// the path.
		this.searchType = searchType ;
		genMetaData() ;
	}




	@Override
	public Pair[] getParams() {
		return null;
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true ;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("word",word);
		jsonObject.put("page",page);
		jsonObject.put("count",count);
		return jsonObject ;
	}

	@Override
	public void genMetaData() {
		setMode(2);
		// 4 文本, 5 文件, 6 公共号
		switch (searchType){
			case 4:
				setTypeAndAction(1, "ecLite/convers/text/search.action");
				break ;
			case 5:
				setTypeAndAction(1, "ecLite/convers/file/search.action");
				break ;
			case 6:
				setTypeAndAction(1, "ecLite/convers/pubacct/search.action");
				break ;
			// Any unlisted searchType falls back to the text search path.
			default:
				setTypeAndAction(1, "ecLite/convers/text/search.action");
				break ;
		}


	}
}
