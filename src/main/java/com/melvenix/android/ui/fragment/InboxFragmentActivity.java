/*
 * Shows one tab per InboxCategory value, in enum order, in a radio group and keeps one
 * InboxFragment per category in a parallel array. Fragments are created only when their tab is
 * first chosen and are then swapped with hide/show in one transaction, so each keeps its state.
 * onCreate builds the buttons, reattaches and hides any fragments the fragment manager restored
 * under their "inbox_" tags, and then checks the first button. That check runs onCheckedChanged,
 * which shows the chosen fragment and then posts its onShowInParentActivity call.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 提及与回复：全部、提及我的、回复我的三个分类，各由一个InboxFragment显示
 */
public class InboxFragmentActivity extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * mFragments[i] belongs to mCategories[i] and stays null until tab i is first chosen or a
     * restored fragment is found for it.
     */
    private InboxCategory[] mCategories = InboxCategory.values();
    private InboxFragment[] mFragments = new InboxFragment[mCategories.length];
    private InboxFragment mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabs_container);
        mTitleBar.setTopTitle(R.string.mention_reply);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs_group);
        for (int i = 0; i < mCategories.length; i++) {
            RadioButton button = new RadioButton(this);
            // Button ids are index + 1, and onCheckedChanged subtracts 1 again: the third button
            // gets id 3 and maps back to index 2.
            button.setId(i + 1);
            button.setText(mCategories[i].getDisplayName());
            tabs.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        tabs.setOnCheckedChangeListener(this);
        if (savedInstanceState != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Restored fragments are put back into the array and hidden, so onCheckedChanged
            // reuses them instead of adding a second fragment under the same tag, and only the
            // chosen tab stays visible.
            for (int i = 0; i < mCategories.length; i++) {
                mFragments[i] = (InboxFragment) getSupportFragmentManager().findFragmentByTag("inbox_" + i);
                if (mFragments[i] != null) {
                    ft.hide(mFragments[i]);
                }
            }
            ft.commitAllowingStateLoss();
        }
        // Checking id 1 goes through the listener, so the first category is shown by the same code
        // as a tab click.
        tabs.check(1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = checkedId - 1;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // mCurrent is null only on the first selection, when there is nothing to hide.
        if (mCurrent != null) {
            ft.hide(mCurrent);
        }
        if (mFragments[index] == null) {
            mFragments[index] = InboxFragment.newInstance(mCategories[index]);
            ft.add(R.id.tabs_content, mFragments[index], "inbox_" + index);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commitAllowingStateLoss();
        mCurrent = mFragments[index];
        // 等分类的界面建好后再加载
        final InboxFragment current = mCurrent;
        group.post(new Runnable() {
            @Override
            public void run() {
                current.onShowInParentActivity(InboxFragmentActivity.this);
            }
        });
    }
}
