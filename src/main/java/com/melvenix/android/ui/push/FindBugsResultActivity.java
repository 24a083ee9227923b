/*
 * Shows a list of strings received through the launching Intent, either process names under
 * "runningPkgs" or installed package names with versions under "allApps" and "allVersions".
 * onCreate picks the mode from which extras are present, sets the title from "listTitle" and binds
 * a ResultListAdapter; in the installed-apps mode, tapping a row passes that package name to
 * dumpClientInfo.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.BaiduPushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏页面——当前运行中包列表
 */
public class FindBugsResultActivity extends MelveNixFragmentActivity {

    private LayoutInflater mInflater;
    private ListView listview;
    private ResultListAdapter adapter;
    List<String> runningPkgs;
    List<String> allPackageNames;
    List<String> allInfoList;
    List<String> versions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_nav_org_activity);
        listview = (ListView)findViewById(R.id.org_list);

        Intent intent = getIntent();
        runningPkgs = intent.getStringArrayListExtra("runningPkgs");
        // Running mode: rows show process names and no item click listener is set.
        if(runningPkgs!=null){
            adapter = new ResultListAdapter(getApplicationContext(), runningPkgs);

            String listTitle = intent.getStringExtra("listTitle");
            mTitleBar.setTopTitle(listTitle);
            listview.setAdapter(adapter);
        }
        allInfoList = new ArrayList<String>();
        allPackageNames = intent.getStringArrayListExtra("allApps");
        versions = intent.getStringArrayListExtra("allVersions");
        // Both parallel lists are needed; each row joins a name with its version, e.g.
        // "com.example.app" and " 1.2" give "com.example.app 1.2". If the running extra was also
        // present, this branch replaces its adapter and title.
        if(versions!=null && allPackageNames!=null){
            for(int i=0;i<allPackageNames.size();i++){
                allInfoList.add(allPackageNames.get(i)+versions.get(i));
            }
            String listTitle = intent.getStringExtra("listTitle");
            mTitleBar.setTopTitle(listTitle);
            adapter = new ResultListAdapter(getApplicationContext(), allInfoList);
            listview.setAdapter(adapter);
            // Row positions equal indices into allPackageNames, since allInfoList was built in the
            // same order.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    //非运行中包列表时，导出所点应用的客户端信息
                    if(runningPkgs ==null){
                        // The runningPkgs check makes a tap dump client info only when no running
                        // list was sent.
                        BaiduPushUtils.dumpClientInfo(FindBugsResultActivity.this, allPackageNames.get(position));
                    }
                }
            });
        }
    }

    protected void initTitleBar(){
        super.initTitleBar();
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Hides the right button; the left one finishes the activity.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Read-only adapter over the given list; getItemId returns 0 for every row, so ids do not tell
     * rows apart.
     */
    private class ResultListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<String> list;
        private Context mContext;

        public ResultListAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; the holder stored in
                // its tag lets recycled rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.xt_nav_org_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.findbugs_content = (TextView) convertView.findViewById(R.id.org_name);
                // Multi-line so long package names wrap instead of being cut off.
                viewHolder.findbugs_content.setSingleLine(false);
                viewHolder.dividingLine = convertView.findViewById(R.id.list_dividing_line);
                viewHolder.findbugs_count = (TextView) convertView.findViewById(R.id.org_person_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The count view from the shared row layout is hidden on every bind.
            viewHolder.findbugs_count.setVisibility(View.GONE);
            viewHolder.findbugs_content.setText(list.get(position));

            // Every row but the last shows a divider; the check runs on each bind because a
            // recycled row may carry either state.
            if (position == getCount() - 1)
                viewHolder.dividingLine.setVisibility(View.INVISIBLE);
            else
                viewHolder.dividingLine.setVisibility(View.VISIBLE);

            return convertView;
        }

        private class ViewHolder {
            private TextView findbugs_content;
            private TextView findbugs_count;
            private View dividingLine;
        }
    }
}
