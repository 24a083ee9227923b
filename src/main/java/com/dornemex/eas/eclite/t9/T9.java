/*
 * Searches local contacts by pinyin, T9 digit keys, phone number and name, and searches groups and
 * public accounts by name. init reads each eligible person's pinyin and, for a name of n words,
 * inserts the suffix starting at word j into tree j, so a match can start at any word. search
 * walks those trees breadth-first and keeps each person's highest weight. stop sets a flag that
 * the walk and searchCommon check in order to give up. searchCommon puts person, group and
 * public-account results together and trims each category to a limit.
 */
package com.dornemex.eas.eclite.t9;

import android.database.Cursor;
import android.util.SparseBooleanArray;

import com.melvenix.android.dao.XTParticipantDataHelper;
import com.melvenix.android.domain.SearchInfo;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 本地人员的拼音/T9搜索（全拼、首字母、数字键），以及会话、公共号的本地搜索
 * 人员按拼音词建树：第j棵树存放从第j个词开始的拼音，以便从名字中间的词开始匹配
 */
public class T9 {

    /**
     * Created lazily inside the synchronized get.
     */
    private static T9 instance;

    /** 第j棵树：从拼音第j个词开始 */
    private List<T9FirstTrie> roots = new ArrayList<T9FirstTrie>();

    /**
     * Set when init finishes, so the first search triggers init. Nothing here resets it, so
     * picking up later database changes takes an explicit init call.
     */
    private boolean init = false;

    /**
     * volatile so that a stop() from another thread is seen by a running search; search clears it
     * at the start of every call.
     */
    private volatile boolean stopped = false;

    private T9() {
    }

    public static synchronized T9 get() {
        if (instance == null) {
            instance = new T9();
        }
        return instance;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * 由人员表（重新）建树
     */
    public synchronized void init() {
        // The trees are built into a fresh list and swapped into roots only at the end, so a
        // search running meanwhile keeps using the old trees.
        List<T9FirstTrie> trees = new ArrayList<T9FirstTrie>();
        // Rows with hasOpened below 0, person ids matching the XT- and EXT_ LIKE patterns, and
        // null or empty pinyin are all left out.
        Cursor c = StoreManager.db().rawQuery("SELECT id, pinyin FROM PersonCacheItem WHERE hasOpened>=0 "
                + "AND personId NOT LIKE 'XT-%' AND personId NOT LIKE 'EXT_%' AND pinyin IS NOT NULL AND pinyin <> ''", null);
        try {
            while (c.moveToNext()) {
                T9Person person = new T9Person(c.getInt(0));
                // The pinyin is lower-cased and split on runs of whitespace, so "Zhang San Feng"
                // gives the words zhang, san and feng.
                String[] words = c.getString(1).trim().toLowerCase().split("\\s+");
                for (int j = 0; j < words.length; j++) {
                    // Tree j is created the first time any name has a (j+1)-th word, so the number
                    // of trees equals the word count of the longest name.
                    if (trees.size() <= j) {
                        trees.add(new T9FirstTrie());
                    }
                    // For zhang san feng, tree 0 gets "zhang san feng", tree 1 gets "san feng" and
                    // tree 2 gets "feng", all pointing to the same T9Person.
                    StringBuilder suffix = new StringBuilder();
                    for (int k = j; k < words.length; k++) {
                        if (k > j) {
                            suffix.append(' ');
                        }
                        suffix.append(words[k]);
                    }
                    trees.get(j).insert(suffix.toString(), person);
                }
            }
        } finally {
            // The cursor is closed in finally even if an insert throws, and roots is left
            // unchanged in that case.
            c.close();
        }
        roots = trees;
        init = true;
    }

    /**
     * 中止正在进行的搜索
     */
    public void stop() {
        stopped = true;
    }

    /**
     * 搜索人员：字母或数字键按拼音匹配，3位以上数字也按电话号码匹配，其他按姓名匹配
     */
    public List<T9SearchResult> search(String keyword) {
        // Clearing the flag here means a stop() issued before this call has no effect; only a stop
        // during the search counts.
        stopped = false;
        if (!init) {
            // The first search builds the trees synchronously on the calling thread.
            init();
        }
        List<T9SearchResult> rtn = new ArrayList<T9SearchResult>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        if (key.length() == 0) {
            return rtn;
        }
        // Keys made only of letters and digits go through the pinyin trees, where T9Utils.getChars
        // supplies the candidate characters for each key character.
        if (key.matches("[a-z0-9]+")) {
            for (T9SearchQueueResultData d : searchPinyin(key)) {
                int[] match = null;
                // Null per-word lengths become 0 so that T9SearchResult gets plain ints; for
                // example {null, 3} becomes {0, 3}.
                if (d.match != null) {
                    match = new int[d.match.length];
                    for (int i = 0; i < match.length; i++) {
                        match[i] = d.match[i] == null ? 0 : d.match[i];
                    }
                }
                rtn.add(new T9SearchResult(d.personId, match));
            }
            // With three or more digits, persons found by phone-number lookup are added after the
            // pinyin hits.
            if (key.matches("[0-9]{3,}")) {
                addIds(rtn, PersonCacheItem.getIdByPhonenumber(key));
            }
        } else {
            // Any other key, such as one containing Chinese characters or inner spaces, is looked
            // up by name using the trimmed keyword in its original case.
            addIds(rtn, PersonCacheItem.getIdByName(keyword.trim()));
        }
        return rtn;
    }

    /**
     * Appends each id not already present, with no match data, so a person appears only once and
     * pinyin hits keep their match lengths and their place ahead of these.
     */
    private static void addIds(List<T9SearchResult> rtn, List<Integer> ids) {
        for (Integer id : ids) {
            boolean exists = false;
            for (T9SearchResult r : rtn) {
                if (r.getId() == id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                rtn.add(new T9SearchResult(id, null));
            }
        }
    }

    /**
     * 在各棵树中按词匹配，得分高、匹配词多的在前
     */
    private List<T9SearchQueueResultData> searchPinyin(String key) {
        // Maps each person id to that person's highest-weight hit across all trees and paths.
        Map<Integer, T9SearchQueueResultData> best = new HashMap<Integer, T9SearchQueueResultData>();
        // A local copy, so an init swapping roots during the search does not change the trees
        // being walked.
        List<T9FirstTrie> trees = roots;
        // offset is the tree index, which is the number of leading name words skipped.
        for (int offset = 0; offset < trees.size() && !stopped; offset++) {
            LinkedList<T9SearchQueueNode> queue = new LinkedList<T9SearchQueueNode>();
            // Each tree starts at its root, at key position 0, with a fresh T9SearchQueueResult as
            // the candidate set.
            queue.add(new T9SearchQueueNode(null, trees.get(offset), 0, 0, new T9SearchQueueResult(), 0));
            while (!queue.isEmpty() && !stopped) {
                T9SearchQueueNode node = queue.poll();
                // A node with no next words has nothing left to match.
                if (node.currentNode.next == null) {
                    continue;
                }
                // A queued node starts a new word at key position begin. Each candidate character
                // for that key character picks a first-letter branch, whose word trie is then
                // walked.
                for (char ch : T9Utils.getChars(key.charAt(node.begin))) {
                    T9FirstTrie first = node.currentNode.next.get(T9Utils.getIndex(ch));
                    if (first != null) {
                        walkWord(first.trie, first, key, node.begin, node.begin, node, offset, queue, best);
                    }
                }
            }
        }
        // The TreeSet orders entries by T9SearchQueueResultData's compareTo and drops any that
        // compare equal.
        TreeSet<T9SearchQueueResultData> sorted = new TreeSet<T9SearchQueueResultData>(best.values());
        return new ArrayList<T9SearchQueueResultData>(sorted);
    }

    /**
     * 沿词树匹配key[start..pos]：到达key末尾则记下结果，否则继续本词或从下一个词开始
     */
    private void walkWord(T9WordTrie word, T9FirstTrie first, String key, int start, int pos, T9SearchQueueNode parent,
                          int offset, LinkedList<T9SearchQueueNode> queue, Map<Integer, T9SearchQueueResultData> best) {
        if (word.next == null || stopped) {
            return;
        }
        for (char ch : T9Utils.getChars(key.charAt(pos))) {
            T9WordTrie next = word.next.get(T9Utils.getIndex(ch));
            if (next == null) {
                continue;
            }
            // len is how many key characters this word has taken so far; for example, start 2 and
            // pos 4 give 3.
            int len = pos - start + 1;
            SparseBooleanArray data = next.getAllData();
            // The candidates narrow to persons present both along the path so far and under this
            // trie node. An empty intersection prunes the branch.
            T9SearchQueueResult rs = parent.lastSearchResult.interSet(data);
            if (rs.isEmpty()) {
                continue;
            }
            // At the last key character the path is complete. Each surviving person's weight is
            // recorded if it beats that person's earlier best, together with the per-word match
            // lengths.
            if (pos + 1 == key.length()) {
                Integer[] match = matchOf(parent, len, offset);
                for (int i = 0, n = rs.datas.size(); i < n; i++) {
                    int personId = rs.datas.keyAt(i);
                    int weight = rs.datas.valueAt(i);
                    T9SearchQueueResultData old = best.get(personId);
                    if (old == null || weight > old.getWeight()) {
                        T9SearchQueueResultData d = new T9SearchQueueResultData(personId, weight);
                        d.setMatch(match);
                        best.put(personId, d);
                    }
                }
            } else {
                // Otherwise there are two continuations: extend the same word depth-first, and
                // queue a node that starts the next word at pos + 1, reached through this word's
                // first-letter trie.
                walkWord(next, first, key, start, pos + 1, parent, offset, queue, best);
                queue.add(new T9SearchQueueNode(parent, first, pos + 1, len, rs, parent.currentWord + 1));
            }
        }
    }

    /**
     * 各词匹配的长度：前offset个词未匹配
     */
    private static Integer[] matchOf(T9SearchQueueNode node, int lastLen, int offset) {
        // Walks parent links back toward the root, putting each node's length in front, then puts
        // offset zeros in front for skipped words. Key "sf" on "san feng" in tree 1 gives {1} for
        // feng, then {1, 1}, then {0, 1, 1}; the root itself adds nothing because its parent is
        // null.
        LinkedList<Integer> lens = new LinkedList<Integer>();
        lens.addFirst(lastLen);
        for (T9SearchQueueNode p = node; p != null && p.parent != null; p = p.parent) {
            lens.addFirst(p.matchLength);
        }
        for (int i = 0; i < offset; i++) {
            lens.addFirst(0);
        }
        return lens.toArray(new Integer[lens.size()]);
    }

    /**
     * 综合搜索：人员（searchType 0）、会话（1，按名称或成员）、公共号（2）；limitCount大于0时每类最多limitCount项
     */
    public List<SearchInfo> searchCommon(String keyword, boolean ifSearchContact, boolean ifSearchGroup,
                                         boolean ifSearchGroupByMember, boolean ifSearchPublicAccount,
                                         boolean includeMe, int limitCount) {
        List<SearchInfo> rtn = new ArrayList<SearchInfo>();
        // search resets stopped, so this check catches a stop issued during the person search.
        // null then means the search was abandoned, not that nothing matched.
        List<T9SearchResult> persons = search(keyword);
        if (stopped) {
            return null;
        }
        List<String> personIds = new ArrayList<String>();
        List<SearchInfo> infos = new ArrayList<SearchInfo>();
        for (T9SearchResult r : persons) {
            PersonDetail p = Cache.getPerson(r.getId());
            // Persons missing from the cache, and the current user when includeMe is false, are
            // dropped, and their ids stay out of personIds.
            if (p == null || (!includeMe && Me.get().isCurrentMe(p.id))) {
                continue;
            }
            personIds.add(p.id);
            SearchInfo info = new SearchInfo();
            info.searchType = 0;
            info.person = p;
            info.t9SearchResult = r;
            infos.add(info);
        }
        // Persons are collected even when ifSearchContact is false, because the member-based group
        // search needs their ids.
        if (ifSearchContact) {
            rtn.addAll(limit(infos, limitCount));
        }

        if (ifSearchGroup || ifSearchGroupByMember) {
            infos = new ArrayList<SearchInfo>();
            // Group names match when they contain the trimmed keyword anywhere.
            String like = "%" + keyword.trim() + "%";
            if (ifSearchGroup) {
                // Only groupType 2 rows are searched by name, newest message first.
                for (Group g : GroupCacheItem.loadGroups("groupType=2 AND groupName LIKE ?", new String[]{like},
                        "lastMsgSendTime DESC", null)) {
                    SearchInfo info = new SearchInfo();
                    info.searchType = 1;
                    info.group = g;
                    infos.add(info);
                }
            }
            // The member search runs only when some person matched.
            if (ifSearchGroupByMember && !personIds.isEmpty()) {
                List<String> groupIds = XTParticipantDataHelper.queryGroupIdByPersonIds(personIds);
                if (groupIds != null) {
                    for (String groupId : groupIds) {
                        Group g = Cache.loadGroup(groupId);
                        // Groups already found by name, missing groups and groups of another type
                        // are skipped. Each new group records which matched persons are its
                        // members.
                        if (g == null || g.groupType != 2 || contains(infos, groupId)) {
                            continue;
                        }
                        SearchInfo info = new SearchInfo();
                        info.searchType = 1;
                        info.group = g;
                        info.personIds = new ArrayList<String>();
                        for (PersonDetail p : g.paticipant) {
                            if (personIds.contains(p.id)) {
                                info.personIds.add(p.id);
                            }
                        }
                        infos.add(info);
                    }
                }
            }
            // Name hits come before member hits, and the limit applies to the combined group list.
            rtn.addAll(limit(infos, limitCount));
        }

        if (ifSearchPublicAccount) {
            infos = new ArrayList<SearchInfo>();
            // Types 3 and up form the public-account category, also matched by name substring with
            // the newest first.
            for (Group g : GroupCacheItem.loadGroups("groupType>=3 AND groupName LIKE ?",
                    new String[]{"%" + keyword.trim() + "%"}, "lastMsgSendTime DESC", null)) {
                SearchInfo info = new SearchInfo();
                info.searchType = 2;
                info.group = g;
                infos.add(info);
            }
            rtn.addAll(limit(infos, limitCount));
        }
        // A stop during the group or account queries also returns null and discards the partial
        // results.
        return stopped ? null : rtn;
    }

    private static boolean contains(List<SearchInfo> infos, String groupId) {
        for (SearchInfo info : infos) {
            // Relies on every entry in infos having its group set, which holds for both group
            // lists built above.
            if (groupId.equals(info.group.groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 超过上限时截断，并在最后一项标记还有更多
     */
    private static List<SearchInfo> limit(List<SearchInfo> infos, int limitCount) {
        // For example, 5 items with limitCount 3 keep the first 3 and flag the third as having
        // more. A limitCount of 0 or less means no limit.
        if (limitCount > 0 && infos.size() > limitCount) {
            infos = new ArrayList<SearchInfo>(infos.subList(0, limitCount));
            infos.get(limitCount - 1).ifNextUpToLimit = true;
        }
        return infos;
    }
}
