/*
 * Holds name/value strings used as request parameters and headers. PairGen collects pairs in call
 * order through chained p calls, and get turns them into an array. int and boolean values are
 * stored through String.valueOf.
 */
package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;

public class Pair {
    public static Pair[] EMPTY_PAIRS = new Pair[0];
    public static class PairGen{
        ArrayList<Pair> pairs = new ArrayList<Pair>();
        public Pair[] get( ){
            // With an empty list, toArray returns EMPTY_PAIRS itself; otherwise it allocates a new
            // array sized to the list.
            return pairs.toArray(EMPTY_PAIRS);
        }
        public PairGen p(String name, String value) {
            pairs.add(new Pair(name,value));
            return this;
        }
        public PairGen p(String name, int value) {
            pairs.add(new Pair(name,String.valueOf(value)));
            return this;
        }
        public PairGen p(String name, boolean value) {
            pairs.add(new Pair(name,String.valueOf(value)));
            return this;
        }

    }
	public String name;
	public String value;
	public Pair(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
        this.name = name;
    }
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
        this.value = value;
    }
	
	/**
	 * Produces "name:value"; a null part prints as "null".
	 */
	public String toString(){
		return name + ":" + value;
	}
	
	/**
	 * Each static p starts a new builder, so Pair.p("a", 1).p("b", true).get() yields two pairs
	 * printing as a:1 and b:true.
	 */
	public static PairGen p(String name, int value) {
	    return new PairGen().p(name,String.valueOf(value));
	}
	public static PairGen p(String name, boolean value) {
        return new PairGen().p(name,String.valueOf(value));
    }
	public static PairGen p(String name, String value) {
	    return new PairGen().p(name,value);
	}
}
