/*
 * Lets the user pick the interface language from a single-choice list whose rows line up
 * one-to-one with LANGUAGE_CODES. The row matching the saved code is checked when the screen
 * opens. Picking the saved code again only closes the screen. Picking another code saves it,
 * clears the cached group fetch time, switches the application's language, and restarts the home
 * screen.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;

/**
 * 切换界面语言：跟随系统、简体中文、English
 */
public class SelectLanguageActivity extends SwipeBackActivity {

    /**
     * Index i pairs with row i of the names list built in onCreate.
     */
    private static final String[] LANGUAGE_CODES = new String[]{"", "zh", "en"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_language);

        String[] names = new String[]{getString(R.string.language_follow_system),
                getString(R.string.language_zh), getString(R.string.language_en)};
        final ListView listView = (ListView) findViewById(R.id.select_language_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        String current = UserPrefs.getSelectLanguageCode();
        // Checks the row whose code equals the saved code; if none matches, no row is checked.
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(current)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so position indexes LANGUAGE_CODES directly.
                switchLanguage(LANGUAGE_CODES[position]);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.language_title);
    }

    /**
     * 保存所选语言，清除会话拉取时间以便按新语言重新拉取，并重新打开主界面
     */
    private void switchLanguage(String code) {
        if (code.equals(UserPrefs.getSelectLanguageCode())) {
            finish();
            return;
        }
        // The code is saved before the application switches, and the home screen is closed before
        // a new one is started, so the new home screen is built in the new language.
        UserPrefs.setSelectLanguageCode(code);
        Cache.clearGroupLastFetchTime();
        MelvenixApplication.getInstance().switchLanguage(code);
        HomeMainFragmentActivity.finishSelf();
        ActivityIntentTools.gotoActivity(this, HomeMainFragmentActivity.class);
    }
}
