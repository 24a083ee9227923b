/*
 * Groups several small enums under one Serializable marker type, so a value from any of them can
 * be passed or stored as a Category.
 */
package com.melvenix.android.data;

import java.io.Serializable;

public interface Category extends Serializable {

    enum Inbox implements Category {
        ALL, COMMENT, METION, DM
    }

    enum User implements Category {
        ALL, METION, DM
    }

    enum Status implements Category {
        PUBLIC, FIRENDS, HOTS, BULLETIN
    }

    enum Todo implements Category {
        UNDO, DONE, IGNORE, CREATE
    }

    enum Draft implements Category {
        STATUS, COMMENT, FORWARD
    }
}
