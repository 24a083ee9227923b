/*
 * Carries one NewsPaddingDomain set at construction; there is no setter, and the getter returns
 * that same object rather than a copy.
 */
package com.melvenix.android.event;

import com.melvenix.android.domain.NewsPaddingDomain;

/**
 * Description:业务圈的弹框被点击之后的event
 */
public class NewsPaddingEvent {
    private NewsPaddingDomain newsPaddingDomain;

    public NewsPaddingEvent(NewsPaddingDomain newsPaddingDomain) {
        this.newsPaddingDomain = newsPaddingDomain;
    }

    /**
     * getNewsPaddingDomain:业务圈对应的参数
     *
     * @return NewsPaddingDomain
     */
    public NewsPaddingDomain getNewsPaddingDomain() {
        return this.newsPaddingDomain;
    }
}
