/*
 * Holds a trending topic's name and search query read from a JSON object, and compares trends by
 * the values of both fields.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 热门话题
 */
public class Trend implements Serializable {

    private static final long serialVersionUID = 1925956704460743946L;
    private String name;
    private String query = null;

    /**
     * optString returns an empty string for a missing key, so name is never null, and equals and
     * hashCode depend on that.
     */
    public Trend(JSONObject json) {
        name = json.optString("name");
        query = json.optString("query");
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trend)) return false;

        Trend trend = (Trend) o;

        if (!name.equals(trend.name)) return false;
        if (query != null ? !query.equals(trend.query) : trend.query != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Combines the two field hashes using the usual multiplier of 31, in line with equals, so
        // equal trends get equal hashes.
        result = 31 * result + (query != null ? query.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Trend{" +
                "name='" + name + '\'' +
                ", query='" + query + '\'' +
                '}';
    }
}
