/*
 * Shows a chat group's shared files in four tabs: recent, documents, images and other. Tab clicks
 * go through setCurrentIndex, which either restores a tab from its cached copy or starts a
 * request. The request callbacks parse the JSON into KdDocInfos, and the initList methods then
 * refill the single fileList behind the adapter and set the loading footer. Recent files come in
 * one response split into unread and read arrays. The three typed tabs page through results
 * PAGESIZE at a time, each with its own next-page counter and all-loaded flag. Scrolling to the
 * bottom asks for the next page, gated by the footer state, and tab clicks are switched off while
 * a request runs.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.ChatFileListAdatper;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFilesActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Request code for the MyFileActivity picker; an OK result from it is passed back to this
	 * activity's caller, and this activity then closes.
	 */
	public static final int REQ_CODE_UPLOAD = 100;

	/**
	 * Type codes sent to the server in getrecentFileByTypeRequest; they are not tab indices, so
	 * tab 3 maps to TYPE_OTHER (4).
	 */
	public static final int TYPE_DOC = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_OTHER = 4;
	/**
	 * Intent extra holding the group id; onCreate reads it, and both the adapter and every request
	 * are scoped by it.
	 */
	public static final String EXTRA_GROUPID = "extra_groupid";
	
	/**
	 * A result under this code only redraws the list in onActivityResult.
	 */
	public static final int REQUESTCODE_FILE = 99;

	private LinearLayout content_layout;
	private ListView fileListView;
	private TextView mRecentTv, mDocTv, mImgTv, mOtherTv;
	private TextView tv_uploadfile;
	private BadgeView mBadgeView;

	private ImageView im_chatfile_count;
	private View mRecentChosen, mDocChosen, mImgChosen, mOhterChosen, mHeadLine;
	private ChatFileListAdatper fileListAdapter;
	private LoadingFooter mLoadingFooter;
	/**
	 * The list the adapter was created with; the shown code never reassigns it, clearing and
	 * refilling it in place before each notifyDataSetChanged.
	 */
	private List<KdDocInfos> fileList = new ArrayList<KdDocInfos>();
	/**
	 * Rows of the last typed page parsed in getFileDataByType, consumed by initListFilestListView.
	 */
	List<KdDocInfos> fileListResp;

	/**
	 * Page size sent to the server; a page shorter than this marks its type as fully loaded, and
	 * scroll paging starts only once the adapter holds at least this many rows.
	 */
	private int PAGESIZE = 20;

	private LinearLayout fag_nofile_view;

	/**
	 * Starts at -1 so the first setCurrentIndex call from onCreate never takes its same-tab early
	 * return; 0 to 3 are recent, documents, images and other.
	 */
	private int mCurrentIndex = -1;

	/**
	 * mRecentUnread drives the red point; each page number is the next page to request for its
	 * type, starting at 1 and rising after each non-empty page.
	 */
	private int mRecentUnread = 0, pageDocNum = 1, pageImgNum = 1,
			pageOtherNum = 1;
	
	private int mTaskId = -1;
	/**
	 * Set by a success callback only when the packet has a JSON object, then read and reset to
	 * false by initListRecentListView or initListFilestListView; a failure callback leaves it
	 * false, which those methods show as a load failure.
	 */
	public boolean isSuccessResp;
    /**
     * Unread and read recent files; getRecentData fills them, and a click on a file moves it from
     * the unread list to the front of the read list.
     */
    public List<KdDocInfos> unreadListResp = new ArrayList<KdDocInfos>();
    public List<KdDocInfos> readListResp = new ArrayList<KdDocInfos>();
	/**
	 * Per-tab copies of what fileList showed, used to restore a tab without a request; a null or
	 * empty copy makes the tab fetch again.
	 */
	private List<KdDocInfos> recentList, docList, imageList, otherList;

    /**
     * Used to delay the adapter refresh after a click on the recent tab; the runnable is created
     * once and reused for later clicks.
     */
    private Handler mHandler;
    private Runnable mUnreadClickedRunnable;
    
	private String groupId;

	/**
	 * Set by hasLoadedAll once a type's short or empty page arrives; when a cached tab is
	 * restored, a set flag chooses the TheEnd footer over Idle, which would let scrolling request
	 * more.
	 */
	private boolean docAll, imageAll, otherAll;
	
	/**
	 * Sets the title, wires the right button to the same file picker as the upload text, and wires
	 * the left button to close the screen.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setTopTitle(R.string.qunfile);
		mTitleBar.setRightBtnText(R.string.sendonLine);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoUploadFileActivity();
			}
		});
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads the starting tab from the tab_position extra, defaulting to recent (0); the intent
	 * must carry extras, since groupId is read from them without a null check. The loading footer
	 * is built before initView because initView attaches its view to the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fag_xtfile_chat);
		final int parentPosition = this.getIntent().getIntExtra("tab_position", 0);
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getString(EXTRA_GROUPID);
		
		mLoadingFooter = new LoadingFooter(this);
		mLoadingFooter.setTheTextColor(getResources().getColor(R.color.secondary_fc2));
		initView();

		setCurrentIndex(parentPosition);
		mHandler = new Handler();
	}

	private void initView() {
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		fag_nofile_view = (LinearLayout) findViewById(R.id.fag_nofile_view);

		fileListView = (ListView) findViewById(R.id.fileListView);
		fileListView.addFooterView(mLoadingFooter.getView());
		fileListAdapter = new ChatFileListAdatper(this, fileList);
		fileListAdapter.setGroupId(groupId);
		// Marks a clicked file as read and keeps the recent lists in step. On the recent tab an
		// unread file moves to the front of the read list, and fileList is rebuilt as unread then
		// read: with unread [A, B] and read [C], clicking A gives [B, A, C], one unread file and a
		// visible red point.
		fileListAdapter.setOnItemClickedLisener(new ChatFileListAdatper.OnItemClickedLisener() {
            @Override
            public void onItemClicked(KdDocInfos docInfos) {
                if (mCurrentIndex == 0) {
                    if (!docInfos.isRead) {
                        unreadListResp.remove(docInfos);
                        docInfos.isRead = true;
                        readListResp.add(0, docInfos);
                        
                        fileList.clear();
                        fileListAdapter.setShowStatus(true);
                        if (unreadListResp != null && !unreadListResp.isEmpty()) {
                            fileList.addAll(unreadListResp);
                            mRecentUnread = unreadListResp.size();
                        } else {
                            mRecentUnread = 0;
                        }

                        if (readListResp != null && !readListResp.isEmpty()) {
                            fileList.addAll(readListResp);
                        }
                        setRedPoint(mRecentUnread);
                        if (!fileList.isEmpty()) {
                            recentList = new ArrayList<KdDocInfos>();
                            recentList.addAll(fileList);
                        } else {
                            setNoFileText(getResources().getString(
                                    R.string.file_system_can_shar_one).toString());
                        }
                    }
                    // The refresh is posted 500 ms later for read and unread clicks alike;
                    // mHandler exists by then because onCreate creates it before any click can
                    // arrive.
                    if (mUnreadClickedRunnable == null) {
                        mUnreadClickedRunnable = new Runnable() {
                            @Override
                            public void run() {
                                fileListAdapter.notifyDataSetChanged();
                            }
                        };
                    }
                    mHandler.postDelayed(mUnreadClickedRunnable, 500L);
                } else {
                    // On a typed tab only the recent lists change, so fileList and the rows on
                    // screen stay as they are; recentList is rebuilt so the next visit to the
                    // recent tab shows the file as read.
                    unreadListResp.remove(docInfos);
                    docInfos.isRead = true;
                    // 页签里的文件与最近列表里的是不同对象：按 fileID 去掉同一文件
                    for (int i = readListResp.size() - 1; i >= 0; i--) {
                        KdDocInfos read = readListResp.get(i);
                        if (read == docInfos || (docInfos.fileID != null && docInfos.fileID.equals(read.fileID))) {
                            readListResp.remove(i);
                        }
                    }
                    // Inserting after the duplicate removal leaves one entry for this file, at the
                    // head of the read list.
                    readListResp.add(0, docInfos);
                    recentList = new ArrayList<KdDocInfos>();
                    if (unreadListResp != null && !unreadListResp.isEmpty()) {
                        recentList.addAll(unreadListResp);
                        mRecentUnread = unreadListResp.size();
                    } else {
                        mRecentUnread = 0;
                    }
                    if (readListResp != null && !readListResp.isEmpty()) {
                        recentList.addAll(readListResp);
                    }
                    setRedPoint(mRecentUnread);

                }

            }
        });
		// The header row is added as not selectable; setChosen hides its content on the recent
		// tab.
		View view = LayoutInflater.from(this).inflate(
				R.layout.act_chatfile_listview_head, null);
		mHeadLine = view.findViewById(R.id.header_content);
		fileListView.addHeaderView(view, null, false);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Asks for the next page when the last row is visible, the list holds more than
				// its header and footer (with one of each, totalItemCount is 2 for an empty list),
				// and the adapter has at least PAGESIZE rows, so a first page under 20 never
				// pages. The Loading and TheEnd states block this, which stops duplicate requests
				// while one runs and after the last page.
				if (RuntimeConfig.isNetworkAvailable()) {
					if (mLoadingFooter.getState() == LoadingFooter.State.Loading
							|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != fileListView
									.getHeaderViewsCount()
									+ fileListView.getFooterViewsCount()) {
						if (fileListAdapter.getCount() >= PAGESIZE) {
							loadNextPage();
						}
					}
				}
			}
		});

		mRecentTv = (TextView) findViewById(R.id.search_recent);
		mDocTv = (TextView) findViewById(R.id.search_doc);
		mImgTv = (TextView) findViewById(R.id.search_img);
		mOtherTv = (TextView) findViewById(R.id.search_other);
		tv_uploadfile = (TextView) findViewById(R.id.tv_uploadfile);

		im_chatfile_count = (ImageView) findViewById(R.id.im_chatfile_count);

		mRecentTv.setOnClickListener(this);
		mDocTv.setOnClickListener(this);
		mImgTv.setOnClickListener(this);
		mOtherTv.setOnClickListener(this);
		tv_uploadfile.setOnClickListener(this);

		mRecentChosen = findViewById(R.id.choose_recent);
		mDocChosen = findViewById(R.id.choose_doc);
		mImgChosen = findViewById(R.id.choose_img);
		mOhterChosen = findViewById(R.id.choose_other);
	}

	/**
	 * Tab texts map to indices 0 to 3; the upload text opens the same picker as the title bar's
	 * right button.
	 */
	@Override
	public void onClick(View v) {
		if (v == mRecentTv) {
			setCurrentIndex(0);
		} else if (v == mDocTv) {
			setCurrentIndex(1);
		} else if (v == mImgTv) {
			setCurrentIndex(2);
		} else if (v == mOtherTv) {
			setCurrentIndex(3);
		} else if (v == tv_uploadfile) {
			gotoUploadFileActivity();
		}

	}

	/**
	 * Selecting the current tab again does nothing. Otherwise the list area comes back in case a
	 * previous tab swapped in the no-file view, and the read status display is turned off; only
	 * the recent tab turns it back on.
	 */
	private void setCurrentIndex(int index) {
		if (mCurrentIndex == index)
			return;
		setChosen(index);
		content_layout.setVisibility(View.VISIBLE);
		fag_nofile_view.setVisibility(View.GONE);
		fileListAdapter.setShowStatus(false);
		switch (index) {
		case 0:
			// A cached recent list is shown in full and the footer ends at once; its no-more-files
			// text appears only above 8 rows, so 8 or fewer rows get a blank footer.
			if (recentList == null || recentList.isEmpty()) {
				getRecentData();
			} else {
				fileList.clear();
				fileList.addAll(recentList);
				fileListAdapter.setShowStatus(true);
				fileListAdapter.notifyDataSetChanged();
				if(fileListAdapter.getCount() > 8){
					mLoadingFooter.setTheText(getString(R.string.no_more_files));
				}else{
					mLoadingFooter.setTheText("");
				}
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}
			break;
		case 1:
			// A missing or empty cache restarts from page 1, so a type that returned no files is
			// fetched again on every visit.
			if (docList == null || docList.isEmpty()) {
				pageDocNum = 1;
				getFileDataByType(TYPE_DOC, pageDocNum);
			} else {
				fileList.clear();
				fileList.addAll(docList);
				fileListAdapter.notifyDataSetChanged();
				if (docAll) {
					hasLoadedAll(TYPE_DOC, false);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}
			break;
		case 2:
			if (imageList == null || imageList.isEmpty()) {
				pageImgNum = 1;
				getFileDataByType(TYPE_IMAGE, pageImgNum);
			} else {
				fileList.clear();
				fileList.addAll(imageList);
				fileListAdapter.notifyDataSetChanged();
				if (imageAll) {
					hasLoadedAll(TYPE_IMAGE, false);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}
			break;
		case 3:
			if (otherList == null || otherList.isEmpty()) {
				pageOtherNum = 1;
				getFileDataByType(TYPE_OTHER, pageOtherNum);
			} else {
				fileList.clear();
				fileList.addAll(otherList);
				fileListAdapter.notifyDataSetChanged();
				if (otherAll) {
					hasLoadedAll(TYPE_OTHER, false);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}
			break;
		default:
			break;
		}
		mCurrentIndex = index;
	}

	/**
	 * Shows the indicator and highlight colour only on the chosen tab, and hides the header
	 * content on the recent tab.
	 */
	private void setChosen(int index) {
		mRecentChosen.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
		mDocChosen.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
		mImgChosen.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
		mOhterChosen.setVisibility(index == 3 ? View.VISIBLE : View.INVISIBLE);

		mRecentTv.setTextColor(getResources().getColor(
				index == 0 ? R.color.guide_fc5 : R.color.secondary_fc2));
		mDocTv.setTextColor(getResources().getColor(
				index == 1 ? R.color.guide_fc5 : R.color.secondary_fc2));
		mImgTv.setTextColor(getResources().getColor(
				index == 2 ? R.color.guide_fc5 : R.color.secondary_fc2));
		mOtherTv.setTextColor(getResources().getColor(
				index == 3 ? R.color.guide_fc5 : R.color.secondary_fc2));

		if (index == 0) {
			mHeadLine.setVisibility(View.GONE);
		} else {
			mHeadLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The recent tab arrives in one response, so it has no next page; for a typed tab the stored
	 * number already points at the next page because it rises after each appended page.
	 */
	private void loadNextPage() {
		if (mCurrentIndex == 0) {
			return;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		if (mCurrentIndex == 1) {
			getFileDataByType(TYPE_DOC, pageDocNum);
		} else if (mCurrentIndex == 2) {
			getFileDataByType(TYPE_IMAGE, pageImgNum);
		} else if (mCurrentIndex == 3) {
			getFileDataByType(TYPE_OTHER, pageOtherNum);
		}
	}

	/**
	 * Fetches the group's recent files as unread and read arrays. The list is emptied and the
	 * footer set to Loading first, and tab clicks stay off until a callback turns them back on.
	 */
	private void getRecentData() {
		setTextViewClickbable(false);
		fileList.clear();
		fileListAdapter.notifyDataSetChanged();
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	   HttpClientKDPacket pa = AccountBusinessPacket.getrecentFileRequest(UserPrefs.getNetworkId(),
                groupId, true);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonPostPacket httpPacket) {
                        // Clearing both lists first means an array missing from the response
                        // leaves that list empty instead of keeping old files.
                        unreadListResp.clear();
                        readListResp.clear();
                        try {
							if (httpPacket.mJsonObject != null) {
								JSONObject json = httpPacket.mJsonObject.optJSONObject("data");
                                if (json != null) {
                                    JSONArray unreadArray = json.optJSONArray("noReadFile");
                                    if (unreadArray != null) {
                                        unreadListResp = new ArrayList<KdDocInfos>(unreadArray.length());
                                        for(int i = 0; i < unreadArray.length(); i++) {
                                            // optJSONObject returns null for entries that are not
                                            // objects, so those entries are skipped.
                                            JSONObject obj = unreadArray.optJSONObject(i);
                                            if (obj != null) {
                                                KdDocInfos item = new KdDocInfos(obj);
                                                // The read flag comes from which array held the
                                                // file, overriding whatever the file's own JSON set.
                                                item.isRead = false;
                                                unreadListResp.add(item);
                                            }
                                        }
                                    }
                                    JSONArray readArray = json.optJSONArray("readFile");
                                    if (readArray != null) {
                                        readListResp = new ArrayList<KdDocInfos>(readArray.length());
                                        for(int i = 0; i < readArray.length(); i++) {
                                            JSONObject obj = readArray.optJSONObject(i);
                                            if (obj != null) {
                                                KdDocInfos item = new KdDocInfos(obj);
                                                item.isRead = true;
                                                readListResp.add(item);
                                            }
                                        }
                                    } 
                                   
                                }
								isSuccessResp = true;
                                initListRecentListView();
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
							}
						} catch (Exception e) {}
						setTextViewClickbable(true);
					}

					@Override
					public void onFail(int id, HttpClientKDCommonPostPacket httpPacket,
							AbsException error) {
						// isSuccessResp is still false here, so the list is replaced by the
						// load-failed view.
						initListRecentListView();
						mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						setTextViewClickbable(true);
					}
				});
	}

	/**
	 * A view that is not clickable ignores taps, so the tab cannot change while a request runs;
	 * the upload text and title bar stay active.
	 */
	private void setTextViewClickbable(boolean clickbable) {
		mRecentTv.setClickable(clickbable);
		mDocTv.setClickable(clickbable);
		mImgTv.setClickable(clickbable);
		mOtherTv.setClickable(clickbable);
	}

	/**
	 * Requests one page of files of the given type. Page 1 empties the list first so the previous
	 * tab's rows disappear, while later pages keep the shown rows above the Loading footer.
	 */
	private void getFileDataByType(final int type, final int pageIndex) {
		setTextViewClickbable(false);
		if (pageIndex <= 1) {
			fileList.clear();
			fileListAdapter.notifyDataSetChanged();
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getrecentFileByTypeRequest(UserPrefs.getNetworkId(),
				groupId, pageIndex, PAGESIZE, true, type);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonPostPacket httpPacket) {
						try {
							if (httpPacket.mJsonObject != null) {
								// Entries that are not objects are skipped, so a page can hold
								// fewer rows than the server sent and then count as short.
								JSONArray json = httpPacket.mJsonObject.optJSONArray("data");
								if (json != null) {
									fileListResp = new ArrayList<KdDocInfos>(json.length());
									for(int i = 0; i < json.length(); i++) {
										JSONObject obj = json.optJSONObject(i);
										if (obj != null) {
											KdDocInfos item = new KdDocInfos(obj);
											fileListResp.add(item);
										}
									}
								}
								isSuccessResp = true;
                                initListFilestListView(type);

							}
						} catch (Exception e) {}
						setTextViewClickbable(true);
					}

					@Override
					public void onFail(int id, HttpClientKDCommonPostPacket httpPacket,
							AbsException error) {
                        // With isSuccessResp false this goes through loadFailed; the TheEnd footer
                        // then stops paging until the tab is selected again, when an unfinished
                        // type returns to Idle.
                        initListFilestListView(type);
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						setTextViewClickbable(true);
					}
				});
	}
	
	/**
	 * Rebuilds fileList as unread files followed by read files and keeps a copy in recentList. An
	 * empty result shows the no-file view, and a failed response shows the load-failed view. The
	 * flag is reset so the next response is judged on its own.
	 */
	private void initListRecentListView() {
		if (isSuccessResp) {
			fileList.clear();
			fileListAdapter.setShowStatus(true);
            if (unreadListResp != null && !unreadListResp.isEmpty()) {
                fileList.addAll(unreadListResp);
                mRecentUnread = unreadListResp.size();
            }
            
            if (readListResp != null && !readListResp.isEmpty()) {
                fileList.addAll(readListResp);
            }
            if (!fileList.isEmpty()) {
                setRedPoint(mRecentUnread);
                recentList = new ArrayList<KdDocInfos>();
                recentList.addAll(fileList);
            } else {
                setNoFileText(getResources().getString(
                        R.string.file_system_can_shar_one).toString());
            }
            
			fileListAdapter.notifyDataSetChanged();
			if(fileListAdapter.getCount() > 8){
				mLoadingFooter.setTheText(getString(R.string.no_more_files));
			}else{
				mLoadingFooter.setTheText("");
			}
		} else {
			setNoFileText(getString(R.string.load_fiald));
		}
		isSuccessResp = false;
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}
	
	/**
	 * Shows the unread marker only for a positive count; zero or a negative count hides it.
	 */
	private void setRedPoint(int recentUnread) {

		if (recentUnread > 0) {
			im_chatfile_count.setVisibility(View.VISIBLE);
		} else {
			im_chatfile_count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds the parsed page to fileList, replaces that type's cache with a copy of the whole list
	 * and advances its page number. With 45 documents, pages 1 and 2 bring 20 rows each and leave
	 * the footer Idle; page 3 brings 5, so the type is marked fully loaded with 45 rows shown and
	 * pageDocNum at 4.
	 */
	private void initListFilestListView(int type) {
		if (isSuccessResp) {
			fileListAdapter.setShowStatus(false);
			if (fileListResp != null && !fileListResp.isEmpty()) {
				// A short page means nothing remains. A full page leaves the footer Idle so
				// scrolling can fetch the next page, even if that page then comes back empty.
				if (fileListResp.size() < PAGESIZE) {
					hasLoadedAll(type, false);
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
				if (type == TYPE_DOC) {
					// Page 1 replaces the rows, and later pages add to them.
					if (pageDocNum <= 1)
						fileList.clear();
					fileList.addAll(fileListResp);
					docList = new ArrayList<KdDocInfos>();
					docList.addAll(fileList);
					pageDocNum++;
				} else if (type == TYPE_IMAGE) {
					if (pageImgNum <= 1)
						fileList.clear();
					fileList.addAll(fileListResp);
					imageList = new ArrayList<KdDocInfos>();
					imageList.addAll(fileList);
					pageImgNum++;
				} else if (type == TYPE_OTHER) {
					if (pageOtherNum <= 1)
						fileList.clear();
					fileList.addAll(fileListResp);
					otherList = new ArrayList<KdDocInfos>();
					otherList.addAll(fileList);
					pageOtherNum++;
				}
				fileListAdapter.notifyDataSetChanged();
			} else {
				// An empty page leaves the list, the cache and the page number as they were; on
				// page 1, hasLoadedAll swaps in the no-file view.
				hasLoadedAll(type, true);
			}
		} else {
			loadFailed(type);
		}
		isSuccessResp = false;
	}

	/**
	 * Only a failed first page replaces the list with the load-failed view; a failed later page
	 * keeps the rows already shown.
	 */
	private void loadFailed(int type) {
		switch (type) {
		case TYPE_DOC:
			if (pageDocNum == 1) {
				setNoFileText(getString(R.string.load_fiald));
			}
			break;
		case TYPE_IMAGE:
			if (pageImgNum == 1) {
				setNoFileText(getString(R.string.load_fiald));
			}
			break;
		case TYPE_OTHER:
			if (pageOtherNum == 1) {
				setNoFileText(getString(R.string.load_fiald));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens MyFileActivity with a title extra for picking files and logs the msg_myfile event; the
	 * result comes back through onActivityResult under REQ_CODE_UPLOAD.
	 */
	private void gotoUploadFileActivity() {
		Intent intentFile = new Intent(this, MyFileActivity.class);
		intentFile.putExtra("titleName", getString(R.string.select_files));

		startActivityForResult(intentFile, REQ_CODE_UPLOAD);

		TrackUtil.traceEvent(this,"msg_myfile");
	}

	/**
	 * Ends paging for a type: the footer moves to TheEnd, showing its no-more-files text only
	 * above 8 rows, and the type's all-loaded flag is set for later restores. When noDatas is true
	 * on page 1, the tab has no files and the no-file view is shown.
	 */
	private void hasLoadedAll(int type, boolean noDatas) {
		if(fileListAdapter.getCount() > 8){
			mLoadingFooter.setTheText(getString(R.string.no_more_files));
		}else{
			mLoadingFooter.setTheText("");
		}
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		switch (type) {
		case TYPE_DOC:
			if (pageDocNum == 1 && noDatas) {
				setNoFileText(getString(R.string.file_system_can_shar_one));
			}
			docAll = true;
			break;
		case TYPE_IMAGE:
			if (pageImgNum == 1 && noDatas) {
				setNoFileText(getString(R.string.file_system_can_shar_one));
			}
			imageAll = true;
			break;
		case TYPE_OTHER:
			if (pageOtherNum == 1 && noDatas) {
				setNoFileText(getString(R.string.file_system_can_shar_one));
			}
			otherAll = true;
			break;

		default:
			break;
		}
	}

	/**
	 * Reports the pause to EContactApplication, paired with the resume report in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
	}

	/**
	 * Swaps the list area for the no-file view; setCurrentIndex swaps them back on the next tab
	 * change.
	 */
	private void setNoFileText(String str) {
		content_layout.setVisibility(View.GONE);
		fag_nofile_view.setVisibility(View.VISIBLE);
	}

	/**
	 * An OK picker result is handed unchanged to this activity's caller and the activity closes,
	 * while a cancelled pick leaves it open; results under REQUESTCODE_FILE only redraw the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_FILE) {
			fileListAdapter.notifyDataSetChanged();
		} else if (requestCode == REQ_CODE_UPLOAD) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mTaskId > 0) {
			TaskManager.getInstance().getConcurrentEngineManager().cancelById(mTaskId, true);
		}
		super.onDestroy();
	}

}
