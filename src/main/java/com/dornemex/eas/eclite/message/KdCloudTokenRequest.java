/*
 * Request for a cloud-space access token: three caller-set strings become parameters, and type 3
 * is paired with a full absolute URL rather than a relative action path.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 云空间访问token
 *
 */
public class KdCloudTokenRequest extends Request{
	
	private String xtuid;
	
	private String tid;
	
	private String skey;

	@Override
	public Pair[] getParams() {
		// Builds the array directly with the inherited p helper instead of Pair's chained builder;
		// unset fields stay null.
		return new Pair[]{p("xtuid", xtuid), p("tid", tid), p("skey", skey)};
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "http://dev.cloud.example/api/thirdpart/getTokenByXT.action");
	}

	public String getXtuid() {
		return xtuid;
	}

	public void setXtuid(String xtuid) {
		this.xtuid = xtuid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}
}
