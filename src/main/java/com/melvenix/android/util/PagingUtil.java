/*
 * Copies paging cursors from a Paging object into request parameters. The three variants differ
 * only in parameter names: max_id/since_id for timelines, to/from for organization cards, and
 * max_time/since_time for to-do lists. A null Paging adds nothing.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.Paging;

import oauth.signpost.http.HttpParameters;

/**
 * 分页加载
 * com.melvenix.android.util.PagingUtil.java
 */
public class PagingUtil {
	/** 分页加载 **/
	public static void setpaging(Paging paging,HttpParameters mHttpParameters ){
			if (null != paging) {
				// Null or empty cursors are left out, so the server sees no bound rather than an
				// empty one.
				if (null != paging.getMaxId() && !"".equals(paging.getMaxId())) {
					mHttpParameters.put("max_id", String.valueOf(paging
							.getMaxId()));
				}
				if (null != paging.getSinceId()
						&& !"".equals(paging.getSinceId())) {
					mHttpParameters.put("since_id", String.valueOf(paging
							.getSinceId()));
					// The since cursor is sent twice, under since_id and oldsince_id, with the
					// same value.
					mHttpParameters.put("oldsince_id", String.valueOf(paging
							.getSinceId()));
				}
				// -1 marks page or count as unset; for example, page 2 with count -1 adds page=2
				// and no count.
				if (-1 != paging.getPage()) {
					mHttpParameters.put("page", String.valueOf(paging.getPage()));
				}
				if (-1 != paging.getCount()) {
					mHttpParameters.put("count", String.valueOf(paging.getCount()));
				}
			}
		}
	/** 分页加载组织名片 **/
	public static void setGroupPaging(Paging paging,HttpParameters mHttpParameters ){
			if (null != paging) {
				if (null != paging.getMaxId() && !"".equals(paging.getMaxId())) {
					mHttpParameters.put("to", String.valueOf(paging
							.getMaxId()));
				}
				if (null != paging.getSinceId()
						&& !"".equals(paging.getSinceId())) {
					mHttpParameters.put("from", String.valueOf(paging
							.getSinceId()));
				}
				if (-1 != paging.getPage()) {
					mHttpParameters.put("page", String.valueOf(paging.getPage()));
				}
				if (-1 != paging.getCount()) {
					mHttpParameters.put("count", String.valueOf(paging.getCount()));
				}
			}
		}

	 public static void setTodoPaging(Paging paging,HttpParameters mHttpParameters ){
			if (null != paging) {
				if (null != paging.getMaxId() && !"".equals(paging.getMaxId())) {
					mHttpParameters.put("max_time", String.valueOf(paging
							.getMaxId()));
				}
				if (null != paging.getSinceId()
						&& !"".equals(paging.getSinceId())) {
					mHttpParameters.put("since_time", String.valueOf(paging
							.getSinceId()));
				}
				if (-1 != paging.getPage()) {
					mHttpParameters.put("page", String.valueOf(paging.getPage()));
				}
				if (-1 != paging.getCount()) {
					mHttpParameters.put("count", String.valueOf(paging.getCount()));
				}
			}
        }
}
