/*
 * Requests the groups that changed since lastUpdateTime, which is its only value.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取 lastUpdateTime 之后有变化的群组（会话）列表
 */
public class GroupListRequest extends Request {
    private String lastUpdateTime;

    @Override
    public Pair[] getParams() {
        // If setLastUpdateTime was never called, the value passed is null.
        return Pair.p("lastUpdateTime", lastUpdateTime).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/groupList.action");
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
