/*
 * Holds one search hit, keeping person, conversation and message fields side by side with the
 * search type, highlight fragments and matched person ids.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.t9.T9SearchResult;

import java.util.List;

/**
 * 搜索结果的一项：人员、会话或消息
 * searchType：0 人员，1 会话，2 消息，3 文件
 */
public class SearchInfo {

    public int searchType;
    public PersonDetail person;
    public Group group;
    public RecMessageItem message;
    /** 高亮的关键字 */
    public List<String> highlight;
    /** 会话中命中的人员id */
    public List<String> personIds;
    public T9SearchResult t9SearchResult;
    /** 下一项是否已达显示上限 */
    public boolean ifNextUpToLimit;

    /**
     * 服务端高亮片段（关键字以 <em></em> 标出）转成带颜色的 html
     */
    public static String getHighLightToShowForHtml(List<String> highlight, int color) {
        // Masks off the alpha byte and prints six hex digits; e.g. color 0xFF3366CC gives <font
        // color='#3366CC'>.
        String font = String.format("<font color='#%06X'>", 0xFFFFFF & color);
        StringBuilder sb = new StringBuilder();
        // Fragments are joined with "..." between them; e.g. ["a <em>x</em>", "y"] gives "a <font
        // ...>x</font>...y".
        for (String s : highlight) {
            if (sb.length() > 0) {
                sb.append("...");
            }
            sb.append(s.replace("<em>", font).replace("</em>", "</font>"));
        }
        return sb.toString();
    }
}
