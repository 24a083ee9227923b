/*
 * Immutable progress snapshot that holds current and total counts, two strings and optional extra
 * arrays, and can pass between components as a Parcelable. Instances come only from the Parcel
 * CREATOR or from ProgressDataBuilder.create, because both constructors are private. The builder
 * is mutable and reusable, and each create call snapshots its current values.
 */
package com.dornemex.eas.eclite.download;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressData implements Parcelable {
    private long current;
    private long total;
    private String info;
    private String detail;
    private int exraInts[];
    private long exraLongs[];
    private String[] exraTexts;

    private ProgressData() {

    }

    private ProgressData(long current, long total, String info, String detail,
	    int[] exraInts, long[] exraLongs, String[] exraTexts) {
	this.current = current;
	this.total = total;
	this.info = info;
	this.detail = detail;
	this.exraInts = exraInts;
	this.exraLongs = exraLongs;
	this.exraTexts = exraTexts;
    }

    public long getCurrent() {
	return current;
    }

    public void setCurrent(long current) {
	this.current = current;
    }

    public long getTotal() {
	return total;
    }

    public void setTotal(long total) {
	this.total = total;
    }

    public String getInfo() {
	return info;
    }

    public String getDetail() {
	return detail;
    }

    public int[] getExraInts() {
	return exraInts;
    }

    public long[] getExraLongs() {
	return exraLongs;
    }

    public String[] getExraTexts() {
	return exraTexts;
    }

    @Override
    public int describeContents() {
	return 0;
    }

    public static Parcelable.Creator<ProgressData> getCreator() {
	return CREATOR;
    }

    public static final Parcelable.Creator<ProgressData> CREATOR = new Creator<ProgressData>() {

	@Override
	public ProgressData[] newArray(int size) {
	    return new ProgressData[size];
	}

	// Fields are read in exactly the order writeToParcel writes them: two longs, two strings, then
	// int, long and string arrays. Changing either side alone would misread every later field.
	@Override
	public ProgressData createFromParcel(Parcel source) {
	    ProgressData proData = new ProgressData();
	    proData.current = source.readLong();
	    proData.total = source.readLong();
	    proData.info = source.readString();
	    proData.detail = source.readString();
	    proData.exraInts = source.createIntArray();
	    proData.exraLongs = source.createLongArray();
	    proData.exraTexts = source.createStringArray();
	    return proData;
	}
    };

    /**
     * Null arrays and strings are written as Parcel null markers and come back as null from the
     * matching create and read calls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeLong(current);
	dest.writeLong(total);
	dest.writeString(info);
	dest.writeString(detail);
	dest.writeIntArray(exraInts);
	dest.writeLongArray(exraLongs);
	dest.writeStringArray(exraTexts);
    }

    /**
     * Reused across updates: set new values and call create for each snapshot.
     */
    public static class ProgressDataBuilder {
	public long getCurrent() {
	    return current;
	}

	public void setCurrent(long current) {
	    this.current = current;
	}

	public long getTotal() {
	    return total;
	}

	public void setTotal(long total) {
	    this.total = total;
	}

	/**
	 * An int overload that widens to long, so calls with int totals resolve here.
	 */
	public void setTotal(int total) {
	    this.total = total;
	}

	public String getInfo() {
	    return info;
	}

	public void setInfo(String info) {
	    this.info = info;
	}

	public String getDetail() {
	    return detail;
	}

	public void setDetail(String detail) {
	    this.detail = detail;
	}

	public int[] getExraInts() {
	    return exraInts;
	}

	public void setExraInts(int[] exraInts) {
	    this.exraInts = exraInts;
	}

	public long[] getExraLongs() {
	    return exraLongs;
	}

	public void setExraLongs(long[] exraLongs) {
	    this.exraLongs = exraLongs;
	}

	public String[] getExraTexts() {
	    return exraTexts;
	}

	public void setExraTexts(String[] exraTexts) {
	    this.exraTexts = exraTexts;
	}

	private long current;
	private long total;
	private String info;
	private String detail;
	private int exraInts[];
	private long exraLongs[];
	private String[] exraTexts;

	/**
	 * Takes boxed Longs, which are unboxed on assignment, so a null argument throws
	 * NullPointerException.
	 */
	public void set(Long current, Long total) {
	    this.current = current;
	    this.total = total;
	}

	public void set(int current, int total, String info, String detail) {
	    this.current = current;
	    this.total = total;
	    this.info = info;
	    this.detail = detail;
	}

	/**
	 * Copies the scalars, so later set calls do not change an earlier snapshot, but it passes the
	 * same array references rather than copies. For example, set(20480L, 50000L) and then create
	 * gives 20480 of 50000; a later set(40960L, 50000L) leaves that object at 20480.
	 */
	public ProgressData create() {
	    return new ProgressData(current, total, info, detail, exraInts,
		    exraLongs, exraTexts);
	}
    }
}
