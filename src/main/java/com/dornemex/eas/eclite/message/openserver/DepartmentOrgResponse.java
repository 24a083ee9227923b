/*
 * Builds OrgInfo entries from the data array, then marks each entry as a leaf unless another entry
 * names it as its parent.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业的部门列表：data 为部门数组（id、name、parentId，根部门的 parentId 为空）
 */
public class DepartmentOrgResponse extends Response {
	private List<OrgInfo> orgInfos = new ArrayList<OrgInfo>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONArray data = bodyJSON.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			OrgInfo info = new OrgInfo();
			info.id = o.optString("id");
			info.name = o.optString("name");
			// parentId goes through the getString helper, while the other fields use optString.
			info.parentId = getString(o, "parentId");
			info.personCount = o.optString("personCount");
			orgInfos.add(info);
		}
		// 没有下级部门的是叶子：选部门时点它就选中，否则进入下级
		for (OrgInfo info : orgInfos) {
			// The nested scan compares every pair of entries, so its cost grows with the square of
			// the count. For example, with entries A and B where B's parentId is A, A ends up as a
			// non-leaf and B stays a leaf.
			info.isLeaf = true;
			for (OrgInfo child : orgInfos) {
				if (info.id.equals(child.parentId)) {
					info.isLeaf = false;
				}
			}
		}
	}

	public List<OrgInfo> getOrgInfos() {
		return orgInfos;
	}
}
