/*
 * Lists the user's favourite colleagues from the local cache, grouped by the pinyin first letter
 * of each name, with a search header and an A–Z sidebar for jumping between groups. onCreate
 * builds the views, wires events, then calls getPersonToAddressbook, which resets 27 letter
 * buckets, loads the cache and starts a task: run gives each person a bucket key and success
 * flattens the buckets into sortedPersonDetails, the list given to the adapter, then refreshes the
 * views. The sidebar and item clicks both index into that flattened list, and a matching result
 * from a person screen repeats the whole load.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.PersonAllSearchActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;

public class XTColleagueFavFragmentActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ColleagueFavFragmentActivity";

    /**
     * Used both as the request code when opening a person's details and as the result code that
     * triggers a reload in onActivityResult.
     */
    public static final int PERSON_FAV_INTENT = 0x1122;

    private List<PersonDetail> mPersonDetails;

    private ListView colleague_fav_listView;
    private TextView no_data_hint;
    private XTColleagueAdapter colleagueAdapter;
    private Context mContext;
    private LoadingFooter mLoadingFooter;

    private ImageView alphabetButton;
    private TextView alphabetText;
    /**
     * Sidebar letters in slot order; its 27 characters match the 27 bucket keys and the clamp
     * range 0–26 in the touch handler.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Maps a bucket key to the people under it; as a TreeMap it iterates "#" (0x23) before "A"
     * (0x41), so names without a letter key come first.
     */
    private TreeMap<String, List<PersonDetail>> person_detail_fav;
    private List<PersonDetail> sortedPersonDetails;
    private View colleageSearchHeaderView;

    private View line_view;
    /**
     * Bucket key of the previous person seen by initStartValues; it is a field, so its value
     * carries over into the next reload.
     */
    String charNumCompare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.colleague_fav_fragment);
        mContext = this;

        // Order matters: the header and footers are added in initLayout before initViewsValue sets
        // the adapter, and initViewEvents needs the views found there.
        initLayout();
        initViewEvents();
        initViewsValue();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        getTitleBar().setTopTitle(getString(R.string.wodeshoucang));
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Always reports RESULT_OK, whichever way the screen is closed.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Replaces the map with fresh empty buckets on every load, so earlier grouping is discarded;
     * run only adds to keys created here.
     */
    private void initSlideAlphabetContent() {
        person_detail_fav = new TreeMap<String, List<PersonDetail>>();

        person_detail_fav.put("#", new ArrayList<PersonDetail>());
        person_detail_fav.put("A", new ArrayList<PersonDetail>());
        person_detail_fav.put("B", new ArrayList<PersonDetail>());
        person_detail_fav.put("C", new ArrayList<PersonDetail>());
        person_detail_fav.put("D", new ArrayList<PersonDetail>());
        person_detail_fav.put("E", new ArrayList<PersonDetail>());
        person_detail_fav.put("F", new ArrayList<PersonDetail>());
        person_detail_fav.put("G", new ArrayList<PersonDetail>());
        person_detail_fav.put("H", new ArrayList<PersonDetail>());
        person_detail_fav.put("I", new ArrayList<PersonDetail>());
        person_detail_fav.put("J", new ArrayList<PersonDetail>());
        person_detail_fav.put("K", new ArrayList<PersonDetail>());
        person_detail_fav.put("L", new ArrayList<PersonDetail>());
        person_detail_fav.put("M", new ArrayList<PersonDetail>());
        person_detail_fav.put("N", new ArrayList<PersonDetail>());
        person_detail_fav.put("O", new ArrayList<PersonDetail>());
        person_detail_fav.put("P", new ArrayList<PersonDetail>());
        person_detail_fav.put("Q", new ArrayList<PersonDetail>());
        person_detail_fav.put("R", new ArrayList<PersonDetail>());
        person_detail_fav.put("S", new ArrayList<PersonDetail>());
        person_detail_fav.put("T", new ArrayList<PersonDetail>());
        person_detail_fav.put("U", new ArrayList<PersonDetail>());
        person_detail_fav.put("V", new ArrayList<PersonDetail>());
        person_detail_fav.put("W", new ArrayList<PersonDetail>());
        person_detail_fav.put("X", new ArrayList<PersonDetail>());
        person_detail_fav.put("Y", new ArrayList<PersonDetail>());
        person_detail_fav.put("Z", new ArrayList<PersonDetail>());

    }

    @Override
    protected void initLayout() {
        no_data_hint = (TextView) findViewById(R.id.no_data_hint);

        alphabetButton = (ImageView) findViewById(R.id.alphabetButton);
        alphabetText = (TextView) findViewById(R.id.alphabetText);
        alphabetText.setVisibility(View.INVISIBLE);

        // A thin divider row added as a list footer, its height taken from a dimension resource.
        line_view = new View(mContext);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(params);

        colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_search_static_header, null);
        setSearchTextHint();
        // 搜索

        mLoadingFooter = new LoadingFooter(mContext);

        colleague_fav_listView = (ListView) findViewById(R.id.colleague_favlist);
        // This header shifts every data row down by getHeaderViewsCount(), which the sidebar and
        // click handlers account for.
        colleague_fav_listView.addHeaderView(colleageSearchHeaderView);

        colleague_fav_listView.addFooterView(line_view);
        colleague_fav_listView.addFooterView(mLoadingFooter.getView());

    }

    public void initViewEvents() {

        colleageSearchHeaderView.setLongClickable(false);

        colleague_fav_listView.setOnItemClickListener(this);

        // Maps the touch's y position to one of 27 equal slots on the sidebar image, looks up
        // where that letter's group starts, and scrolls the list there.
        alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int alphabetH = alphabetButton.getHeight();
                float yFloat = event.getY();
                // Dividing by 0.037037037 (about 1/27) gives y * 27 / height; e.g. height 540 and
                // y 100 give 100 / 540 / 0.037 ≈ 5.0, slot 5, the letter E.
                int positionInt = (int) (yFloat / alphabetH / 0.037037037f);

                // Touches above or below the image give slots outside 0–26, so they are clamped to
                // keep charAt in range.
                if (positionInt < 0) {
                    positionInt = 0;
                }
                if (positionInt > 26) {
                    positionInt = 26;
                }
                String liter = String.valueOf(alphabet.charAt(positionInt));

                int position = getCharAt(liter);

                switch (event.getAction()) {

                    // Press: switch to the pressed sidebar image and show the chosen letter in the
                    // bubble.
                    case MotionEvent.ACTION_DOWN: {
                        alphabetButton.setImageResource(R.drawable.a_z_click);
                        alphabetText.setText(liter);
                        alphabetText.setVisibility(View.VISIBLE);

                        colleague_fav_listView.setSelection(position);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        alphabetText.setText(liter);
                        // -2 means "#", so jump to row 0, the search header; -1 means no one is
                        // under that letter and the list stays put; any other index is shifted
                        // past the header rows.
                        if (position == -2) {
                            colleague_fav_listView.setSelection(0);
                        } else if (position != -1) {
                            colleague_fav_listView.setSelection(position
                                    + colleague_fav_listView.getHeaderViewsCount());
                        }
                        break;
                    }

                    // Release, cancel and any other action restore the sidebar image and hide the
                    // bubble.
                    default: {
                        alphabetButton.setImageResource(R.drawable.a_z);
                        alphabetText.setVisibility(View.GONE);
                        break;
                    }
                }

                // Consuming every event keeps the move and release events coming to this listener.
                return true;
            }
        });

    }

    private void setSearchTextHint() {
        TextView colleage_search_bg_txt = (TextView) colleageSearchHeaderView
                .findViewById(R.id.txtSearchedit);
        colleage_search_bg_txt.setHint(getString(R.string.sousuoquangongsiren));
    }

    /**
     * Returns the index in sortedPersonDetails of the first person whose bucket key equals the
     * uppercased letter, -1 if none, or -2 for "#" without searching; e.g. with keys [#, A, A, C],
     * "c" gives 3 and "b" gives -1.
     */
    public int getCharAt(String s) {

        if (!"#".equals(s)) {
            for (int i = 0; i < sortedPersonDetails.size(); i++) {
                String firstLetter = sortedPersonDetails.get(i).stort;
                if (firstLetter.toString().equals(s.toUpperCase())) {
                    return i;
                }
            }
            return -1;
        }
        return -2;
    }

    /**
     * Creates the list handed to the adapter once; later loads clear and refill this same list
     * rather than replacing it.
     */
    public void initViewsValue() {

        mPersonDetails = new ArrayList<PersonDetail>();
        sortedPersonDetails = new ArrayList<PersonDetail>();
        colleagueAdapter = new XTColleagueAdapter(mContext, sortedPersonDetails, true, true, false);
        colleague_fav_listView.setAdapter(colleagueAdapter);

        // The footer shows loading until the task's success marks it as the end.
        showLoadingFooter();

        getPersonToAddressbook();

    }

    /**
     * Reloads favourites: called at start-up and again when a person screen returns
     * PERSON_FAV_INTENT.
     */
    private void getPersonToAddressbook() {

        initSlideAlphabetContent();

        // A null cache result is treated as no favourites.
        mPersonDetails = Cache.getFavoriteNewPerson();
        if (mPersonDetails == null) {
            mPersonDetails = new ArrayList<PersonDetail>();
        }

        if (mPersonDetails == null || mPersonDetails.size() == 0) {
            no_data_hint.setVisibility(View.VISIBLE);
        }
        // run groups the people; success then rebuilds the flattened list and updates the views,
        // and fail does nothing, leaving the footer in its loading state.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {

                initStartValues();
                // The sidebar only appears when there are at least two people to jump between.
                if (sortedPersonDetails.size() >= 2) {
                    alphabetButton.setVisibility(View.VISIBLE);
                } else {
                    alphabetButton.setVisibility(View.GONE);
                }

                colleagueAdapter.notifyDataSetChanged();

                endLoadingFooter();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void run(Object data) throws AbsException {
                // 按拼音首字母分组装填
                for (Iterator<PersonDetail> iterator = mPersonDetails.iterator(); iterator.hasNext(); ) {
                    final PersonDetail person = iterator.next();
                    // Keys each person by the uppercased pinyin first letter of the first
                    // character of their name.
                    String num = PinyinUtils.pinyinFirstLetter(person.name.substring(0, 1)).toUpperCase();
                    Scanner scan = new Scanner(num);
                    // Only a single letter A–Z counts as a key; any other result puts the person
                    // under "#".
                    if (scan.nextLine().trim().matches("[A-Z]")) {
                        person.stort = num;
                    } else {
                        person.stort = "#";
                    }

                    // A key that is not one of the 27 buckets is skipped, so that person is not
                    // listed.
                    if (person_detail_fav.containsKey(person.stort)) {
                        person_detail_fav.get(person.stort).add(person);
                    }
                    scan.close();
                }
            }

            @Override
            public void fail(Object data, AbsException exception) {

            }
        });
    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    /**
     * Flattens the buckets in key order (#, then A–Z) into sortedPersonDetails and flags the first
     * person of each new key with isFirstAlphabet; e.g. on a first load, buckets # [p1] and A [p2,
     * p3] give [p1, p2, p3] with p2 flagged.
     */
    private void initStartValues() {
        sortedPersonDetails.clear();

        Iterator<List<PersonDetail>> alphabetIterator = null;

        List<PersonDetail> sortedAddressPersonDetails = new ArrayList<PersonDetail>();
        if (mPersonDetails != null && mPersonDetails.size() > 0) {

            alphabetIterator = (Iterator<List<PersonDetail>>) person_detail_fav.values().iterator();
            while (alphabetIterator.hasNext()) {
                List<PersonDetail> userList = alphabetIterator.next();
                Iterator<PersonDetail> iteratorSub = userList.iterator();

                while (iteratorSub.hasNext()) {
                    PersonDetail userEntity = iteratorSub.next();

                    // An empty charNumCompare only stores the key without flagging, so on a first
                    // load the very first person is not flagged by this step.
                    if (!StringUtils.hasText(charNumCompare)) {
                        charNumCompare = userEntity.stort;
                    } else {

                        if (!charNumCompare.equals(userEntity.stort)) {

                            charNumCompare = userEntity.stort;// 赋值
                            userEntity.isFirstAlphabet = true;
                        }
                    }
                    sortedAddressPersonDetails.add(userEntity);
                }
            }
        }

        if (sortedAddressPersonDetails.size() > 0) {
            sortedPersonDetails.addAll(sortedAddressPersonDetails);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERSON_FAV_INTENT:
                switch (resultCode) {
                    // Reloads only when the person screen returns PERSON_FAV_INTENT as its result
                    // code; other results leave the list as it is.
                    case XTColleagueFavFragmentActivity.PERSON_FAV_INTENT:
                        getPersonToAddressbook();
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    private void gotoPersonAllSreachActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PersonAllSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Footer rows are matched by identity and ignored.
        if (v == line_view || v == mLoadingFooter.getView()) {
            return;
        }

        if (v == colleageSearchHeaderView) {
            gotoPersonAllSreachActivity();
            // Passing 0, 0 turns off the transition animation into the search screen.
            overridePendingTransition(0, 0);
        } else {

            // Row positions include the header, so e.g. position 3 with one header maps to index
            // 2.
            int count = colleague_fav_listView.getHeaderViewsCount();

            ActivityIntentTools.gotoPersonInfoActivityForResult(this,
                    sortedPersonDetails.get(position - count), PERSON_FAV_INTENT);
        }

    }

}
