/*
 * Brings the local person table up to date incrementally. It sends the stored person update time
 * through HttpRemoter.doRemote and checks the response right after. It then bulk-writes any
 * changed persons and stores the reply's updateTime and the current clock. The nested request and
 * response classes are private and used only by update.
 */
package com.dornemex.eas.eclite.message;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTPersonDataHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.t9.T9;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新本地通讯录（人员索引）：取上次更新时间之后有变化的人员，写入本地人员表并记下新的更新时间
 */
public class UpdatePersonInfoUtil {

	private UpdatePersonInfoUtil() {
	}

	/**
	 * Uses the application context and never rebuilds T9.
	 */
	public static boolean update() {
		return update(MelvenixApplication.getContext(), false);
	}

	/**
	 * @param refreshT9 有人员变化且 T9 索引已建立时，重建 T9 索引
	 * @return 更新成功
	 */
	public static boolean update(Context context, boolean refreshT9) {
		PersonIndexRequest req = new PersonIndexRequest();
		req.lastUpdateTime = Cache.getLastUpdatePersonInfoUpdateTime();
		PersonIndexResponse resp = new PersonIndexResponse();
		HttpRemoter.doRemote(req, resp);
		// On failure nothing is written and the stored times stay as they were, so the next call
		// retries from the same point.
		if (!resp.isOk()) {
			return false;
		}

		if (!resp.persons.isEmpty()) {
			new XTPersonDataHelper(context).bulkUpdatePersonList(resp.persons);
			// T9 is rebuilt only when it was already initialized, so one that was never built is
			// not started here.
			if (refreshT9 && T9.get().isInit()) {
				T9.get().init();
			}
		}
		// Both times are saved even when no persons changed, so every successful call moves the
		// stored update time forward.
		Cache.cacheLastUpdatePersonInfoUpdateTime(resp.updateTime);
		Cache.cacheLastUpdatePersonInfoTime(System.currentTimeMillis());
		return true;
	}

	/**
	 * 人员索引请求：lastUpdateTime 为空时取全部人员
	 */
	private static class PersonIndexRequest extends Request {
		String lastUpdateTime;

		@Override
		public Pair[] getParams() {
			return Pair.p("lastUpdateTime", lastUpdateTime).get();
		}

		@Override
		public void genMetaData() {
			setTypeAndAction(1, "ecLite/personIndex.action");
		}
	}

	private static class PersonIndexResponse extends Response {
		String updateTime = "";
		List<PersonDetail> persons = new ArrayList<PersonDetail>();

		@Override
		protected void decodeBody(JSONObject bodyJSON) throws Exception {
			JSONObject data = bodyJSON.getJSONObject("data");
			updateTime = getString(data, "updateTime");
			JSONArray list = getJSONArray(data, "list");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					persons.add(PersonDetail.parse(list.getJSONObject(i)));
				}
			}
		}
	}
}
