/*
 * Shows the user's favourite colleagues as a list grouped by first letter, with a letter strip for
 * jumping between groups. onCreate builds the views and listeners, then reads the cached
 * favourites from the local store on a background task, shows them, and afterwards asks the server
 * for the current list. Each server entry gets a letter in its stort field and goes into a
 * per-letter bucket; the buckets are saved back to the store and flattened into sortedColleagues,
 * the list the adapter displays. Pull-to-refresh and reaching the list bottom both call
 * queryFromServer again, and tapping or long-pressing a row opens that colleague's profile or an
 * operations dialog.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.ColleagueFavDaoHelper;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.domain.AddressBook_Message;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.address.AddressbookBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ColleagueAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.ContactOperationUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 我收藏的同事列表，按首字母分组
 */
public class ColleagueFavFragmentActivity extends SwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "ColleagueFavFragmentActivity";

    private ListView colleague_fav_listView;
    private ColleagueFavDaoHelper colleagueFavDaoHelper;
    /**
     * Latest raw favourites, from the local store at start-up and replaced by each server
     * response; initStartValues only checks it for emptiness and reads the buckets instead.
     */
    private List<AddressBook> newColleagueAddressBooks;
    /**
     * The one list instance handed to the adapter; it is only cleared and refilled in place, never
     * reassigned, so notifyDataSetChanged picks up every regrouping.
     */
    private List<AddressBook> sortedColleagues;
    /**
     * Letter buckets; as a TreeMap its keys iterate in string order, so "#" (code 35) comes before
     * "A" (code 65), matching the strip order in alphabet.
     */
    private TreeMap<String, List<AddressBook>> address_book_fav;
    private Map<String, TextView> mAllTextMap = new HashMap<String, TextView>();
    /**
     * stort of the entry visited just before in initStartValues; it is kept between calls and not
     * reset.
     */
    String charNumCompare;
    private ColleagueAdapter colleagueAdapter;
    private ImageView alphabetButton;
    private TextView alphabetText;
    /**
     * 27 characters, so strip indexes run 0 to 26.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private TextView tvTemp;

    private HttpClientKDCommonGetPacket recentPacket;
    private PullToRefreshLayout mPullToRefreshLayout;
    int pageCount = 1;
    private HttpManager mHttpManager;
    private LoadingFooter mLoadingFooter;
    private Context mContext;
    private View colleageSearchHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleague_fav_fragment);
        // mContext must be set before initLayout, which uses it to build the divider, header and
        // footer.
        mContext = this;
        mHttpManager = HttpManager.getInstance();
        colleagueFavDaoHelper = new ColleagueFavDaoHelper("");
        // initLayout has to run first because the listeners and the adapter attach to the views it
        // looks up; initViewsValue comes last since it starts loading data.
        initLayout();
        initViewEvents();
        initViewsValue();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Shows only the title; the right-hand title button is hidden on this screen.
        getTitleBar().setTopTitle("我的收藏");
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initSlideAlphabetContent() {
        // Replaces the map with 27 fresh empty buckets, discarding the previous grouping; it runs
        // before every regrouping so no entry is bucketed twice.
        address_book_fav = new TreeMap<String, List<AddressBook>>();
        address_book_fav.put("A", new ArrayList<AddressBook>());
        address_book_fav.put("B", new ArrayList<AddressBook>());
        address_book_fav.put("C", new ArrayList<AddressBook>());
        address_book_fav.put("D", new ArrayList<AddressBook>());
        address_book_fav.put("E", new ArrayList<AddressBook>());
        address_book_fav.put("F", new ArrayList<AddressBook>());
        address_book_fav.put("G", new ArrayList<AddressBook>());
        address_book_fav.put("H", new ArrayList<AddressBook>());
        address_book_fav.put("I", new ArrayList<AddressBook>());
        address_book_fav.put("J", new ArrayList<AddressBook>());
        address_book_fav.put("K", new ArrayList<AddressBook>());
        address_book_fav.put("L", new ArrayList<AddressBook>());
        address_book_fav.put("M", new ArrayList<AddressBook>());
        address_book_fav.put("N", new ArrayList<AddressBook>());
        address_book_fav.put("O", new ArrayList<AddressBook>());
        address_book_fav.put("P", new ArrayList<AddressBook>());
        address_book_fav.put("Q", new ArrayList<AddressBook>());
        address_book_fav.put("R", new ArrayList<AddressBook>());
        address_book_fav.put("S", new ArrayList<AddressBook>());
        address_book_fav.put("T", new ArrayList<AddressBook>());
        address_book_fav.put("U", new ArrayList<AddressBook>());
        address_book_fav.put("V", new ArrayList<AddressBook>());
        address_book_fav.put("W", new ArrayList<AddressBook>());
        address_book_fav.put("X", new ArrayList<AddressBook>());
        address_book_fav.put("Y", new ArrayList<AddressBook>());
        address_book_fav.put("Z", new ArrayList<AddressBook>());
        address_book_fav.put("#", new ArrayList<AddressBook>());
    }


    @Override
    protected void initLayout() {
        alphabetButton = (ImageView) findViewById(R.id.alphabetButton);
        alphabetText = (TextView) findViewById(R.id.alphabetText);
        alphabetText.setVisibility(View.INVISIBLE);
        View line_view = new View(mContext);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        // Width -1 is MATCH_PARENT; height is the frame-line dimension, so the footer draws as a
        // thin divider.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(params);
        colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(R.layout.colleague_search_static_header, null);
        mLoadingFooter = new LoadingFooter(mContext);
        colleague_fav_listView = (ListView) findViewById(R.id.colleague_favlist);
        // One header plus two footers; the click handlers and the empty-list test in onScroll rely
        // on these counts.
        colleague_fav_listView.addHeaderView(colleageSearchHeaderView);
        colleague_fav_listView.addFooterView(line_view);
        colleague_fav_listView.addFooterView(mLoadingFooter.getView());

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.colleague_fav_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * inidts all the button and other funtions on click , used for the first
     * time
     */
    public void initViewEvents() {
        colleageSearchHeaderView.setLongClickable(false);
        colleague_fav_listView.setOnItemClickListener(this);
        colleague_fav_listView.setOnItemLongClickListener(this);
        //添加滑动到底端监听
        colleague_fav_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads only when online, not already loading or finished, not in a pull refresh,
                // the last row is visible, and the list holds real rows: with one header and two
                // footers, a total of 3 means no data rows.
                if (RuntimeConfig.isNetworkAvailable()
                        && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount &&
                        totalItemCount != 0
                        && totalItemCount != colleague_fav_listView.getHeaderViewsCount() + colleague_fav_listView.getFooterViewsCount()
                        && colleagueAdapter.getCount() > 0) {
                    queryFromServer();
                }
            }
        });

        alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float alphabetHeight = alphabetButton.getHeight();
                float y = event.getY();
                // Maps the touch height onto 27 equal slots, i.e. y * 27 / height; for a 540 px
                // strip touched at y = 100, 100 / 540 * 27 = 5.0, giving index 5, the letter "E".
                int index = (int) (y / alphabetHeight / (1F / 27F));
                // Drags above or below the strip give negative or oversized indexes, so they are
                // clamped to "#" and "Z".
                if (index < 0) {
                    index = 0;
                } else if (index > 26) {
                    index = 26;
                }
                String key = String.valueOf(alphabet.charAt(index));
                // -1 when no favourite starts with that letter.
                int position = getCharAt(key);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alphabetButton.setImageResource(R.drawable.a_z_click);
                        alphabetText.setText(key);
                        alphabetText.setVisibility(View.VISIBLE);
                        colleague_fav_listView.setSelection(position);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        alphabetText.setText(key);
                        colleague_fav_listView.setSelection(position);
                        break;
                    // Any other action, such as lift or cancel, restores the strip image and hides
                    // the letter bubble.
                    default:
                        alphabetButton.setImageResource(R.drawable.a_z);
                        alphabetText.setVisibility(View.GONE);
                        break;
                }
                // Always consumes the event so the whole drag gesture stays with the strip.
                return true;
            }
        });

    }

    /**
     * Linear scan for the first entry whose stort equals the upper-cased letter; for "b" it
     * returns the index of the first "B" entry in sortedColleagues, else -1.
     */
    public int getCharAt(String letter) {
        for (int i = 0; i < sortedColleagues.size(); i++) {
            String firstLetter = sortedColleagues.get(i).stort;
            if (firstLetter.toString().equals(letter.toUpperCase())) {
                return i;
            }
        }
        return -1;
    }

    public void initViewsValue() {
        newColleagueAddressBooks = new ArrayList<>();
        sortedColleagues = new ArrayList<>();
        // The adapter shares sortedColleagues itself, so later in-place changes to that list are
        // what it renders.
        colleagueAdapter = new ColleagueAdapter(mContext, sortedColleagues, true);
        colleague_fav_listView.setAdapter(colleagueAdapter);
        initAddressBooks();
    }

    private void initAddressBooks() {
        final List<AddressBook> queryAddressBooks = new ArrayList<AddressBook>();
        // run fills queryAddressBooks from the local store; success then groups and shows those
        // cached rows and only after that starts the server query, so cached data appears first
        // and is then replaced.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {
                initDataBaseValues(queryAddressBooks);
                // The letter strip is shown only when there are at least two entries.
                if (sortedColleagues.size() > 1) {
                    alphabetButton.setVisibility(View.VISIBLE);
                }
                colleagueAdapter.notifyDataSetChanged();
                queryFromServer();
            }

            @Override
            public void run(Object data) throws AbsException {
                queryAddressBooks.addAll(colleagueFavDaoHelper.queryAll());
            }

            @Override
            public void fail(Object data, AbsException errMsg) {
            }
        });
    }

    private void initDataBaseValues(List<AddressBook> queryAddressBooks) {
        // Rebuilds the buckets from the rows' stored stort values as a side effect; the returned
        // list is the input list itself.
        newColleagueAddressBooks = getAddress_Book(queryAddressBooks);
        initStartValues();
    }

    /**
     * Flattens the buckets in key order, "#" first then A to Z, each bucket in insertion order,
     * into sortedColleagues; when newColleagueAddressBooks is null or empty the list is just left
     * cleared.
     */
    private void initStartValues() {
        sortedColleagues.clear();
        List<AddressBook> sortedAddressBooks = new ArrayList<AddressBook>();
        if (newColleagueAddressBooks != null && newColleagueAddressBooks.size() > 0) {
            for (List<AddressBook> list : address_book_fav.values()) {
                for (AddressBook addressEntity : list) {
                    // Sets isProtected on an entry whose stort equals that of the entry visited
                    // just before it (kept in charNumCompare); for a run A, A, B the second A is
                    // flagged, and each change of letter only updates charNumCompare.
                    if (!StringUtils.hasText(charNumCompare)) {
                        charNumCompare = addressEntity.stort;
                    } else {
                        if (charNumCompare.equals(addressEntity.stort)) {
                            addressEntity.stort = addressEntity.stort;
                            addressEntity.isProtected = true;
                        } else {
                            charNumCompare = addressEntity.stort;
                        }
                    }
                    sortedAddressBooks.add(addressEntity);
                }
            }
        }

        if (sortedAddressBooks.size() > 0) {
            sortedColleagues.addAll(sortedAddressBooks);
        }
    }

    /**
     * Without a connection it ends the footer and refresh spinner and shows a toast; otherwise it
     * marks the footer Loading and sends one request whose callback regroups the list.
     */
    private void queryFromServer() {
        if (!NetworkUtils.isNetConnect(this)) {
            setGetMoreFooterViewState();
            mPullToRefreshLayout.setRefreshComplete();
            ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
        } else {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
            // Fixed page 1 with 500 entries: the whole list comes in one request, and the footer
            // is set to TheEnd afterwards so scrolling does not request again.
            recentPacket = AddressbookBusinessPacket.getAddressbookFavorite(1, 500);
            mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                @Override
                public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                    JSONObject jsonObject = packet.mJsonObject;
                    try {
                        AddressBook_Message addressBook_Message = AddressBook_Message.constructStatuses(jsonObject.toString());
                        newColleagueAddressBooks = addressBook_Message.addressBook_list;
                        // Buckets are reset before checking the result, so an empty response
                        // leaves every bucket empty and the list cleared.
                        initSlideAlphabetContent();
                        if ((newColleagueAddressBooks != null)
                                && (newColleagueAddressBooks.size() > 0)) {
                            for (AddressBook addressEntity : newColleagueAddressBooks) {
                                // Takes the pinyin first letter of the name's first character,
                                // upper-cased; when the trimmed result is not exactly one letter A
                                // to Z, the entry goes under "#".
                                String charNum = PinyinUtils.pinyinFirstLetter(addressEntity.name.substring(0, 1)).toUpperCase();
                                Scanner scanner = new Scanner(charNum);
                                boolean matches = scanner.nextLine().trim().matches("[A-Z]");
                                if (matches) {
                                    addressEntity.stort = charNum;
                                } else {
                                    addressEntity.stort = "#";
                                }
                                // Entries whose stort is not a bucket key are not added to any
                                // bucket and so do not appear in the list.
                                if (address_book_fav.containsKey(addressEntity.stort)) {
                                    address_book_fav.get(addressEntity.stort).add(addressEntity);
                                }
                            }
                            // The grouped entries, with their stort values, are written to the
                            // store so the next start-up can bucket them without pinyin
                            // conversion.
                            saveNewDatas(newColleagueAddressBooks);
                        } else {
                            if (newColleagueAddressBooks != null) {
                            }
                            // An empty server list clears the local store too, so stale favourites
                            // are not shown from cache later.
                            colleagueFavDaoHelper.deleteAll();
                            ToastUtils.showMessage(ColleagueFavFragmentActivity.this, "暂无相关联系人！", 1);
                        }
                        // Regroups from the fresh buckets, then refreshes the strip and adapter on
                        // the same list instance.
                        initStartValues();
                        if (sortedColleagues.size() > 1) {
                            alphabetButton.setVisibility(View.VISIBLE);
                        }
                        colleagueAdapter.notifyDataSetChanged();
                        setGetMoreFooterViewState();
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    }
                    // The refresh spinner is stopped both after success and after a parse error.
                    mPullToRefreshLayout.setRefreshComplete();
                }

                @Override
                public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException errMsg) {
                    // On network failure the current list stays as it is; only the prompt, footer
                    // and spinner change.
                    ToastUtils.show_net_prompt(ColleagueFavFragmentActivity.this, getString(R.string.conn_timeout));
                    setGetMoreFooterViewState();
                    mPullToRefreshLayout.setRefreshComplete();
                    errMsg.printStackTrace();
                }
            });
        }
    }

    private void setGetMoreFooterViewState() {
        // 上拉加载更多显示情况
        endLoadingFooter();
    }

    /*** 结束上拉加载逻辑 ***/
    private void endLoadingFooter() {
        // With the footer at TheEnd, onScroll never starts another query; only pull-to-refresh or
        // a start-up load calls queryFromServer again.
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);

    }

    private void saveNewDatas(final List<AddressBook> addressBooks) {
        // Writes the list to the store on a background task so the database work does not run in
        // this callback.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                colleagueFavDaoHelper.saveAddress_Book(addressBooks);
                return null;
            }
        });
    }

    /**
     * sort the address_book read from dataBase
     */
    public List<AddressBook> getAddress_Book(List<AddressBook> queryAddressBooks) {
        // Buckets rows read from the store by their saved stort, which an earlier server load
        // assigned.
        initSlideAlphabetContent();
        List<AddressBook> newAddressBooks = new ArrayList<AddressBook>();
        for (AddressBook addressEntity : queryAddressBooks) {
            if (address_book_fav.containsKey(addressEntity.stort)) {
                address_book_fav.get(addressEntity.stort).add(addressEntity);
            }
        }
        return queryAddressBooks;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting 1 assumes exactly one header view; footer positions fall beyond
        // sortedColleagues.size() and are ignored.
        if (view != colleageSearchHeaderView && position - 1 < sortedColleagues.size()) {
            ContactOperationUtils contactOperationUtils = new ContactOperationUtils(mContext);
            contactOperationUtils.showOperationDialog(sortedColleagues.get(position - 1));
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The search header opens the search screen without a transition animation.
        if (view == colleageSearchHeaderView) {
            ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, ColleagueSearchFragmentActivity.class, new Bundle());
            overridePendingTransition(0, 0);
        } else if (position - colleague_fav_listView.getHeaderViewsCount() < sortedColleagues.size()) {
            int headerCount = colleague_fav_listView.getHeaderViewsCount();
            Intent intent = new Intent(ColleagueFavFragmentActivity.this,
                    UserInfoFragmentActivity.class);
            // Passes the whole entry plus its id, name and image URL separately, with "step" set
            // to "fav" to mark where the profile was opened from.
            intent.putExtra(Properties.userStatus,
                    sortedColleagues.get(position - headerCount));
            intent.putExtra("step", "fav");
            intent.putExtra(Properties.userID,
                    sortedColleagues.get(position - headerCount).userid);
            intent.putExtra("userName", sortedColleagues.get(position - headerCount).name);
            intent.putExtra("profileImageURL",
                    sortedColleagues.get(position - headerCount).ProfileImageURL);
            intent.putExtra("isFromAdrressBook", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the full list from the server; the callback ends the refresh
        // spinner.
        queryFromServer();
    }
}
