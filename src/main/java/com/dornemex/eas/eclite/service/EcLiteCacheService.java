/*
 * Cache worker thread that writes data handed over by EcLite into local storage. Code 4 stores a
 * group list and its participants, code 5 stores the messages of a group, and code 9 stores a
 * public account's groups and their participants inside one database transaction. Each case checks
 * DfineAction.insertEnable and stops early when it is false.
 */
package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: EcLiteCacheService
 * @Description: EcLite缓存服务
 * 
 */
public class EcLiteCacheService extends EcLiteBaseService {

	@Override
	void handleMessage(EcLiteServiceMessage item) {
		switch (item.what) {
		// 缓存群组列表
		case 4:
			long beginTime = System.currentTimeMillis();
			List<Group> groups = (List<Group>) item.get("groups");
			// Lists of fewer than three groups are cached with the flag true and no separate
			// person write; larger lists gather participants into a map keyed by person id and
			// write them in one batch. For example, 2 groups take the first branch and 3 take the
			// second.
			if (groups.size() < 3) {
				for (Group g : groups) {
					if(!DfineAction.insertEnable){
						// Returning here skips cacheGroups, so nothing from this list is written.
						return;
					}
					for (PersonDetail person : g.paticipant) {
						// In a groupType 1 group, each participant's lastUseTime takes the group's
						// last message time.
						if (g.groupType == 1) {
							person.lastUseTime = g.lastMsgSendTime;
						}
					}
				}
				Cache.cacheGroups(groups, true);
			} else {
				Map<String, PersonDetail> persons = new HashMap<String, PersonDetail>();
				for (Group g : groups) {
					if(!DfineAction.insertEnable){
						return;
					}
					for (PersonDetail person : g.paticipant) {
						// A groupType 1 entry replaces any earlier entry for the same person, so
						// its lastUseTime wins; other group types only add persons not yet seen. A
						// person met first in a type 2 group and then in a type 1 group ends up as
						// the type 1 object.
						if (g.groupType == 1) {
							person.lastUseTime = g.lastMsgSendTime;
							persons.put(person.id, person);
						} else {
							if (!persons.containsKey(person.id)) {
								persons.put(person.id, person);
							}
						}
					}
				}
				List<PersonDetail> personDatas = new LinkedList<PersonDetail>(
						persons.values());
				Cache.cacheGroups(groups, false);
				PersonCacheItem.insertOrUpdate(personDatas);
			}
			LogUtil.i("EcLiteCache", "CACHE_GROUP_LIST use:"+ (System.currentTimeMillis()-beginTime));
			break;
		// 缓存消息列表
		case 5:
			long beginTime_m = System.currentTimeMillis();
			if(DfineAction.insertEnable){
				List<RecMessageItem> recMsg = (List<RecMessageItem>) item.get("msg");
				String publicId = item.getString("publicId");
				String groupid = item.getString("groupId");
				String lastUpdateTime = item.getString("lastUpdateTime");
				// A blank publicId selects the plain group message cache; otherwise the public
				// account overload stores the messages under that account.
				if(StringUtils.isBlank(publicId)){
					Cache.cacheMessages(groupid, lastUpdateTime, recMsg);
				}else{
					Cache.cacheMessages(publicId, groupid, lastUpdateTime, recMsg);
				}
				LogUtil.i("EcLiteCache", "CACHE_MESSAGE_LIST use:"+ (System.currentTimeMillis()-beginTime_m));
			}
			break;
		// 缓存公众号群组列表
		case 9:
			long begin = System.currentTimeMillis();
			if(DfineAction.insertEnable){
				String publicId = item.getString("publicId");
				List<Group> og = (List<Group>) item.get("groups");
				// Group and person writes share one transaction so they are committed together.
				StoreManager.getInstance().getDb().beginTransaction();
				Map<String, PersonDetail> persons = new HashMap<String, PersonDetail>();
				for (Group g : og) {
					if(!DfineAction.insertEnable){
						return;
					}
					PublicGroupCacheItem.insertOrUpdate(publicId, g, false);
					for (PersonDetail person : g.paticipant) {
						// The first occurrence of each person id is kept.
						if (!persons.containsKey(person.id)) {
							persons.put(person.id, person);
						}
					}
				}
				List<PersonDetail> personDatas = new LinkedList<PersonDetail>(
						persons.values());
				PersonCacheItem.insertOrUpdate(personDatas);
				StoreManager.getInstance().getDb().setTransactionSuccessful();
				StoreManager.getInstance().getDb().endTransaction();
				LogUtil.i("EcLiteCache", "CACHE_PUBLIC_ACCOUNT_GROUP_LIST use:"+ (System.currentTimeMillis()-begin));
			}
			break;
		}
	}
}
