/*
 * Wraps a person id whose pinyin words are read from Cache on every call; equality and hash use
 * the id alone.
 */
package com.dornemex.eas.eclite.t9;

import com.dornemex.eas.eclite.cache.Cache;

public class T9Person {
	
	private int id;
	
	public T9Person(int id){
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String[] getPinyin(){
		return Cache.getPerson(getId()).pinyins;
	}
	
	/**
	 * Orders word by word by pinyin, then by array length, then by id; e.g. [li] against [li,
	 * ming] returns 1 - 2 = -1. The class does not declare Comparable.
	 */
	public int compareTo(T9Person data){
		String[] fpy1 = getPinyin();
		String[] fpy2 = data.getPinyin();

		int r = 0;
		for(int i = 0; i < fpy1.length && i < fpy2.length; i++){
			r = fpy1[i].compareTo(fpy2[i]);
			if(r != 0){
				return r;
			}
		}
		r = fpy1.length - fpy2.length;
		return r != 0 ? r : getId() - data.getId();
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof T9Person){
			T9Person data = (T9Person)o;
			return getId() == data.getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
