/*
 * Shows a cursor-backed list of conversations or of one group of them; the kind is chosen by an
 * int show type stored in the fragment's arguments. A loader with id 0 takes its cursor from an
 * XTMessageDataHelper built from that type and mPublicId and passes it to the adapter. With type 0
 * the list also gets three header rows above the adapter rows: a search entry and two folded rows
 * whose item data is an Integer show type. A click on a folded row opens the list of that type. A
 * click on any other row is treated as a Group and opens its chat. setPublicId must be called
 * before the view is created, because mPublicId is read only when the data helper is built.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.SearchCommonActivity;
import com.melvenix.android.ui.adapter.AllCommonMemberHolder;
import com.melvenix.android.ui.adapter.XTGroupCursorAdapter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;

/**
 * 会话列表（0，主界面消息页签，公共号消息与多人会话折叠成两行）或分组列表：公共号消息（1）、多人会话（2）
 * 或某公共号下的会话（3），点选进入会话
 */
public class NewMsgFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key for the show type; the arguments survive fragment recreation, while values
     * passed through the setters do not.
     */
    private static final String BUNDLE_SHOW_TYPE = "ShowType";

    /**
     * Read into the data helper once, in onViewCreated; later calls to setPublicId do not change
     * which rows are loaded.
     */
    private String mPublicId;
    private Group mCurrentGroup;
    /**
     * A value of 1 makes clicks pass mPublicId to the chat screen.
     */
    private int mManager;
    private XTMessageDataHelper mDataHelper;
    private XTGroupCursorAdapter mAdapter;

    public static NewMsgFragment newInstance(int showType) {
        NewMsgFragment fragment = new NewMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHOW_TYPE, showType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPublicId(String publicId) {
        mPublicId = publicId;
    }

    /** 当前显示的组（公共号管理员查看的公共号） */
    public void setCurrentGroup(Group currentGroup) {
        mCurrentGroup = currentGroup;
    }

    public void setManager(int manager) {
        mManager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_simple_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper, and so a new query, is built each time the view is created.
        mDataHelper = new XTMessageDataHelper(getActivity(), getArguments().getInt(BUNDLE_SHOW_TYPE), mPublicId);
        mAdapter = new XTGroupCursorAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.simple_list_lv);
        // The headers are added before setAdapter, which older ListView versions require.
        if (getArguments().getInt(BUNDLE_SHOW_TYPE) == 0) {
            addSearchEntry(listView);
            addFoldedEntry(listView, 1, Me.isKingdeeCompany() ? R.string.title_public_account_kingdee : R.string.title_public_account,
                    R.drawable.message_img_public_normal);
            addFoldedEntry(listView, 2, R.string.title_mutil_sessions, R.drawable.common_img_group);
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header rows, so getItemAtPosition returns a folded row's
                // Integer data or, below the headers, the adapter's item.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Integer) {
                    // 折叠的一行：进入它的分组列表
                    ActivityIntentTools.gotoNewMsgFragmentAct(getActivity(), (Integer) item);
                    return;
                }
                Group group = (Group) item;
                // 公共号管理员进入的是以管理员身份的会话
                String publicId = mManager == 1 || mCurrentGroup != null ? mPublicId : null;
                ActivityIntentTools.gotoChatActivity(getActivity(), group, mDataHelper, publicId);
            }
        });
        // initLoader reuses an existing loader with id 0 and calls onCreateLoader only when there
        // is none.
        getLoaderManager().initLoader(0, null, this);
    }

    /** 会话列表顶部的搜索框：搜索全部（联系人、群组、聊天记录、文件、公众号） */
    private void addSearchEntry(ListView listView) {
        // The header is inflated against the list without being attached, so it gets list layout
        // params, and its own click listener handles taps.
        View search = LayoutInflater.from(getActivity()).inflate(R.layout.colleague_search_static_header, listView, false);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchCommonActivity.class).putExtra("BUNDLE_SEARCH_ALL", true));
            }
        });
        listView.addHeaderView(search);
    }

    /** 会话列表里折叠起来的一行，数据为它的ShowType */
    private void addFoldedEntry(ListView listView, int showType, int nameId, int iconId) {
        View row = AllCommonMemberHolder.initConvertView(getActivity(), null);
        AllCommonMemberHolder holder = AllCommonMemberHolder.returnHolder(row);
        holder.tvName.setText(nameId);
        holder.avatar.setImageResource(iconId);
        // The show type is boxed as the header's data and the row is made selectable, which is how
        // the click handler tells a folded row from a conversation.
        listView.addHeaderView(row, showType, true);
    }

    /**
     * 主界面消息页签：右上角进入短邮
     */
    @Override
    public void onShowInParentActivity(final Activity activity) {
        // The cast requires the host to be a HomeMainFragmentActivity; the right button is then
        // pointed at short mail.
        TitleBar titleBar = ((HomeMainFragmentActivity) activity).getTitleBar();
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.short_emails);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeMainFragmentActivity) activity).onMenuItemClick(HomeMainFragmentActivity.TYPE_SHORT_EMAIL);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; the query comes entirely from mDataHelper.
        return mDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter drops its cursor so it no longer reads data the loader has
        // released.
        mAdapter.changeCursor(null);
    }
}
