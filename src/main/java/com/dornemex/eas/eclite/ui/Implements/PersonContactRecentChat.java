/*
 * Loads recent chat groups and turns them into PersonDetail rows for a contact list.
 * getPersonContactPersonList must run before groupToPerson, because it creates the shared helper.
 * If groupToPerson runs first, every group takes the fake branch.
 */
package com.dornemex.eas.eclite.ui.Implements;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonContactRecentChat implements IGetPersonContactList {

	private XTMessageDataHelper xtMessageDataHelper;

	@Override
	public List<Group> getPersonContactPersonList(String eid) {
		// The eid argument is not used, and at most 100 recent chat groups are requested.
		xtMessageDataHelper = new XTMessageDataHelper(
				MelvenixApplication.getContext(), 6, null);
		return xtMessageDataHelper.getRecentChatGroups(100);
	}

	public List<PersonDetail> groupToPerson(List<Group> groups) {
		List<PersonDetail> persons = new ArrayList<PersonDetail>();
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				Group g = groups.get(i);

				PersonDetail person = new PersonDetail();
				// A type 1 group with a loaded participant takes that first participant's id, or
				// the group id if that id is blank, and is marked not fake.
				if (g.groupType == 1
						&& xtMessageDataHelper != null) {// 点对点
					List<PersonDetail> p = xtMessageDataHelper
							.loadPaticipant(g.groupId);
					if (p != null && p.size() > 0) {
						// take the first participant only
						person.hasOpened = p.get(0).hasOpened;
						String pid = p.get(0).id;
						person.id = pid;
						if(StringUtils.isBlank(pid)){
						    person.id = g.groupId;
						}
						person.isFake = false;
					} else {
						// Fallback rows keep the group id, are marked fake and get hasOpened 3.
						person.id = g.groupId;
						person.isFake = true;
						person.hasOpened = 3;
					}
				} else {
					person.id = g.groupId;
					person.isFake = true;
					person.hasOpened = 3;
				}

				person.isNotShowJob = true;
				person.photoUrl = g.headerUrl;
				person.name = g.groupName;
				person.sortLetter = "最近聊天";
				persons.add(person);
			}
		}
		return persons;
	}
}
