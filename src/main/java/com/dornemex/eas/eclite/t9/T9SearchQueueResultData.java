/*
 * Ranks one person's search hit: compareTo puts higher weights first, then larger match values
 * position by position, then pinyin order from Cache, then the lower id; equals looks at personId
 * only.
 */
package com.dornemex.eas.eclite.t9;

import com.dornemex.eas.eclite.cache.Cache;

public class T9SearchQueueResultData implements Comparable<T9SearchQueueResultData>{
	public int personId;
	
	public int weight;
	
	public Integer[] match;
	
	public T9SearchQueueResultData(int personId, int weight){
		this.personId = personId;
		this.weight = weight;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof T9SearchQueueResultData && personId == ((T9SearchQueueResultData)obj).personId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public void setMatch(Integer[] match){
		this.match = match;
	}
	
	@Override
	public int compareTo(T9SearchQueueResultData data) {
		int rtn = 0;
		// Weight decides only when both are positive; e.g. 1101 against 101 gives 101 - 1101 =
		// -1000, so the 1101 hit sorts first.
		if(data.getWeight() > 0 && getWeight() > 0){
			rtn = data.getWeight() - getWeight();
		}
		// Needs both arrays non-null and stops at the shorter length.
		if(rtn == 0 && match != null && data.match != null){
			for(int i = 0; i < match.length && i < data.match.length; i++){
				rtn = data.match[i] - match[i];
				if(rtn != 0){
					break;
				}
			}
		}
		if(rtn == 0){
			rtn = compareTo2(data.personId);
		}
		return rtn;
	}
	
    private int compareTo2(int id){
		String[] fpy1 = Cache.getPerson(personId).pinyins;
		String[] fpy2 = Cache.getPerson(id).pinyins;

		int r = 0;
		for(int i = 0; i < fpy1.length && i < fpy2.length; i++){
			r = fpy1[i].compareTo(fpy2[i]);
			if(r != 0){
				return r;
			}
		}
		r = fpy1.length - fpy2.length;
		return r != 0 ? r : personId - id;
	}
	
	/**
	 * Formats as id, match values in parentheses when set, then weight, e.g. "12 (2,0) 1101".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(personId);
		if(match != null){
			sb.append(" (");
			for(int i = 0; i < match.length; i++){
				if(i > 0){
					sb.append(",");
				}
				sb.append(match[i]);
			}
			sb.append(")");
		}
		sb.append(" ").append(weight);
		return sb.toString();
	}

}
