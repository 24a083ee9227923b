package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 待办消息的状态信息
 */
public class RecMessageTodoItem implements Serializable {

    public int readStatus = 0;
    public String todoStatus;

    public static final String FROM_OTHER = "other";
    public static final String FROM_PUBACC = "pubacc";
    public String msgId;
    /**
     * parse sets this to FROM_PUBACC when the message has a sourceMsgId.
     */
    public String msgFrom = FROM_OTHER;

    public RecMessageTodoItem() {
    }

    /**
     * Equal by msgId when this item has one. With a null msgId, only the same instance is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RecMessageTodoItem && this.msgId != null) {
            return msgId.equals(((RecMessageTodoItem) o).msgId);
        }
        return super.equals(o);
    }
}
