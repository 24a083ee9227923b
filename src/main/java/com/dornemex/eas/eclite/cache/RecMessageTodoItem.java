/*
 * Serializable record of one message's read and to-do status, tagged with its source, which is
 * FROM_OTHER by default.
 */
package com.dornemex.eas.eclite.cache;

import java.io.Serializable;

public class RecMessageTodoItem implements Serializable {

    public static final String FROM_OTHER = "other"; //other 主要会话
	
	public static final String FROM_PUBACC = "pubacc"; //pubacc 公共号
	
    public int readStatus = 0; //已读状态

    public int todoStatus = 0; //待办状态

    public String msgId;

    public String msgFrom = FROM_OTHER;

    @Override
    public boolean equals(Object o) {
        // Items with the same non-null msgId are equal; if msgId is null or o is another type,
        // identity comparison decides.
        return o instanceof RecMessageTodoItem && msgId!=null?msgId.equals(((RecMessageTodoItem) o).msgId):super.equals(o);
    }
}
