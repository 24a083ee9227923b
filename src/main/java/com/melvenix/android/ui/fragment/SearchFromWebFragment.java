/*
 * Adds paging to the base search screen's web results. A non-selectable loading footer is attached
 * to the list. Scrolling to the end advances the page counter for search type 4, 5 or 6 and
 * requests the next page for mCurKey. A text change resets the adapter, scroll position and that
 * counter to 1 and requests the first page. The result callbacks set the footer to Idle after a
 * failure or when more results exist, and to TheEnd otherwise, which gates the next
 * scroll-triggered load.
 */
package com.melvenix.android.ui.fragment;

import android.widget.AbsListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.ui.view.LoadingFooter;

import java.util.List;

public class SearchFromWebFragment extends SearchBaseFragment {

    private LoadingFooter mLoadingFooter;

    @Override
    protected void initListener() {
        super.initListener();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Requires the network, no load in progress, results not exhausted, the last row
                // visible, and rows beyond header and footer.
                if (RuntimeConfig.isNetworkAvailable()
                        && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && (firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView
                        .getHeaderViewsCount() + mListView.getFooterViewsCount()) {

                    // 加载下一页数据的条件：
                    // 1:搜索到的结果已经超过一页
                    // 2:网络可用
                    if (mListView.getCount() < 10) {
                        // getCount includes header and footer rows; with only this footer and no
                        // header, 8 results give a count of 9 and return here, while 9 results
                        // give 10 and continue.
                        return;
                    }
                    // 按当前搜索类型翻到下一页
                    switch (mSearchType) {
                        // Other type values advance no counter, but the request below still runs.
                        case 4:
                            mCurrentTextPage++;
                            break;
                        case 5:
                            mCurrentFilePage++;
                            break;
                        case 6:
                            mCurrentPubAcctPage++;
                            break;
                    }
                    // Set before the request so that repeated scroll events do not start a second
                    // load.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    startQueryFromWeb(mCurKey);
                }
            }
        });
    }

    @Override
    protected void initFooterView() {
        super.initFooterView();
        mLoadingFooter = new LoadingFooter(mActivity);
        // false makes the footer unselectable, so taps on it are not delivered as item clicks.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
    }

    @Override
    protected void execTextChangeTask(String promatch) {
        super.execTextChangeTask(promatch);

        // 用户搜索的内容变了，相当于重置状态
        mAdapter.reset();
        mListView.setSelection(0);
        // Only the counter of the current search type restarts; the other types keep their pages.
        switch (mSearchType) {
            case 4:
                mCurrentTextPage = 1;
                break;
            case 5:
                mCurrentFilePage = 1;
                break;
            case 6:
                mCurrentPubAcctPage = 1;
                break;
        }
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        startQueryFromWeb(promatch);
    }

    @Override
    protected void execFromWebFailed(int searchType, String errMsg) {
        super.execFromWebFailed(searchType, errMsg);
        // Idle lets a later scroll retry; the page counter that was already advanced is not rolled
        // back.
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

    @Override
    protected void execFromWebOK(String keyword, int searchType,
                                 List<SearchInfo> searchInfos, boolean more) {
        super.execFromWebOK(keyword, searchType, searchInfos, more);
        // more decides whether further scrolling may load another page.
        mLoadingFooter.setState(more ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
    }

}
