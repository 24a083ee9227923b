/*
 * Lets the user browse an organization tree one level at a time and, in person-select mode, tick
 * people to hand back to the caller. Each level is fetched by remoteLoadOrg; its child departments
 * fill orgListView, and its head and member people are drawn as rows in the list header. A
 * horizontal breadcrumb strip backed by departmentListSwitch records the path. One of two parallel
 * paths is used throughout, chosen by AppPrefs.getIsNetworkOrgTreeInfo() or partnerType 1: the
 * network path with NetworkOrgTreeInfoResponse and networkOrgInfoQueue, or the local path with
 * OrgTreeInfoResponse and orgInfoQueue. Each loaded level is pushed at index 0 of its queue and of
 * the breadcrumb list; going back pops those heads and redraws the next cached level, and the
 * screen finishes once the queue is empty.
 */
package com.dornemex.eas.eclite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.ColleagueDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.ui.fragment.XTColleagueOrgNullActivity;
import com.melvenix.android.ui.fragment.XTNavOrgLastFragmentActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.NetworkOrgTreeInfoRequest;
import com.dornemex.eas.eclite.message.NetworkOrgTreeInfoResponse;
import com.dornemex.eas.eclite.message.OrgTreeInfoRequest;
import com.dornemex.eas.eclite.message.OrgTreeInfoResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Back key, title-bar left button and breadcrumb clicks all walk the same queue and breadcrumb
 * list. The overridden finish() always attaches mSelectedPersons as the result, while the paths
 * that call super.finish() directly return without setting that result.
 */
public class NavOrgActivity extends SwipeBackActivity {

    /**
     * Static, so it is shared by every instance. onCreate sets it true and onDestroy sets it
     * false, letting other code see whether this screen is open.
     */
    public static   boolean     openStatusActivity = false;
    /**
     * Request code for XTNavOrgLastFragmentActivity; onActivityResult finishes this screen when
     * that activity returns RESULT_OK.
     */
    public static final int REQ_NAVORG_LAST         = 1;
    /**
     * Has the same value 1 as REQ_NAVORG_LAST, so results for this request are handled by the
     * REQ_NAVORG_LAST branch of onActivityResult.
     */
    private static final int REQ_PERSON_INFO=1;
	private Activity mAct;
	/**
	 * Working selection list, taken from the "intent_selected_person" extra or created empty. Row
	 * clicks add and remove entries, results from CollectionContactActivity replace the contents,
	 * and finish() returns the list. Membership tests use contains(), so they depend on
	 * PersonDetail equality.
	 */
	private List<PersonDetail> 		mSelectedPersons;
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int curWhat = msg.what;
        }
    };

    NetworkOrgTreeInfoResponse netTreeResp;
    OrgTreeInfoResponse orgTreeResp;
    private Activity that = this;
    private WaterMarkListView orgListView = null;
    private OrgListAdapter orgListAdapter = null;
    /**
     * Stack of loaded local levels with the current level at index 0. onCreate creates only the
     * queue for the chosen mode; the other stays null, so every access first checks the same mode
     * condition.
     */
    private List<OrgTreeInfoResponse> orgInfoQueue = null;
    /**
     * Network-mode counterpart of orgInfoQueue, also with the current level at index 0.
     */
    private List<NetworkOrgTreeInfoResponse> networkOrgInfoQueue = null;
    /**
     * Breadcrumb entries shown by department_list_switch. A newly loaded level is inserted at
     * index 0. Its parent is appended at the tail only when no entry already has the parent's
     * name. Back navigation removes index 0.
     */
    private LinkedList<OrgInfo> departmentListSwitch = null;
    private LinearLayout ly_org_footer;
    private View footerView;
    /**
     * Organization requested by the first load. It stays "" unless the intent carries a non-blank
     * "orgId".
     */
    private String orgId = "";
    /**
     * Passed to XTNavOrgLastFragmentActivity. It is set false when a leaf level has a blank parent
     * id, and true again when a level with children loads or a child row is clicked.
     */
    private  boolean isOrgItemClick = true;
    /**
     * Network response of the last level that had child departments.
     */
    private NetworkOrgTreeInfoResponse networkCurResp = null;

    private LinearLayout selectedPersonLayout,person_select_header_layout;
    private TreeMap<String, List<PersonDetail>> person_detail_fav;
    private HorizontalScrollView horizontalScoll_view;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView department_list_switch;
    private DepartmentListSwitchAdapter departmentListSwitchAdapter;
    private LinearLayout list_dividing_line;
  
    
    private String contactStyle;
    private TextView lable_departmentd;
    private View list_dividing_lined;
    /**
     * When true at the next load that has children, the list is hidden and then shown again three
     * seconds later. It is reset to false at that point.
     */
    protected boolean myFlag;
    /**
     * Multiple-choice flag from "is_multiple_choice", default true. When false, ticking a new
     * person clears the selection first.
     */
    private boolean isMult=true;
    /**
     * When not blank, the network gotoPersonSelectFrom keeps the current user in the candidate
     * list and forwards pType to CollectionContactActivity.
     */
    private String pType;
    @Override
    public void finish() {
    	sendSelectResult();
    	super.finish();
    }
    
    /**
     * Called on every finish(), so any earlier setResult, such as one from onActivityResult, is
     * replaced by RESULT_OK with the current selection.
     */
    private void sendSelectResult(){
    	Intent result = new Intent();
		result.putExtra("intent_selected_from", (Serializable)mSelectedPersons);
		setResult(RESULT_OK, result);
    }
    
    /**
     * Moves up one level in local mode. It shows the "subordinate department" header again,
     * because a leaf level hides it. It then pops one breadcrumb entry and one queue entry.
     */
    private void gotoParentOrgForLocalOrg() {
    	list_dividing_lined.setVisibility(View.VISIBLE);
    	lable_departmentd.setVisibility(View.VISIBLE);
    	if(!departmentListSwitch.isEmpty()){
    		// LinkedList.remove() takes the head, which is the entry for the level being left.
    		departmentListSwitch.remove();
    		setdepartmentListSwitchVisible();
    		departmentListSwitchAdapter.notifyDataSetChanged();
    		scrollHorizontalListViewEnd();
    	}
        // Also pops the current level. If nothing is left, the screen closes. Otherwise the new
        // head is redrawn from its cached response without a network request, and isfooter false
        // keeps the header rows.
        if (!orgInfoQueue.isEmpty()) {
            orgInfoQueue.remove(0);
         }
        if (orgInfoQueue.isEmpty()) {
                finish();
        }
        else {
                OrgTreeInfoResponse resp = orgInfoQueue.get(0);
                 refreshUI(resp, false);
        }
    }

    /**
     * Scrolls the breadcrumb to its last position after a 100 ms delay, giving the preceding
     * notifyDataSetChanged time to take effect. The size is checked inside the runnable because
     * entries can be removed before it runs.
     */
    private void scrollHorizontalListViewEnd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (departmentListSwitch.size() > 0) {
                    department_list_switch.smoothScrollToPosition(departmentListSwitch.size() - 1);
                }
            }
        }, 100);
    }
    
    /**
     * Forwarded to CollectionContactActivity as "intent_is_confirm_to_share".
     */
    private boolean isConfirmToShare = false;
    private String fromwhere = "";
    /**
     * Switches the screen into selection mode: rows get tick icons, and leaf levels open
     * CollectionContactActivity instead of being drawn.
     */
    private boolean isFromPersonSelect = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is always consumed and moves up one level instead of closing at once; other
    	// keys go to the default handling.
    	boolean ret = true;
    	
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		if(AppPrefs.getIsNetworkOrgTreeInfo()||partnerType==1){
    			gotoParentOrgForNetworkOrg();
    		}else{
    			gotoParentOrgForLocalOrg();
    		}
    		break;
    	default:
    		ret = super.onKeyDown(keyCode, event);
    		break;
    	}
		return ret;
    }
    
    /**
     * Set by a breadcrumb click before reloading the clicked level. While it is true, the load's
     * success handler does not push onto the queue or breadcrumb, because the click already
     * trimmed them. Most successful loads clear it again.
     */
    public boolean isClickByTitle;
    
    /**
     * Network-mode version of gotoParentOrgForLocalOrg, working on networkOrgInfoQueue.
     */
    private void gotoParentOrgForNetworkOrg() {	
    	list_dividing_lined.setVisibility(View.VISIBLE);
    	lable_departmentd.setVisibility(View.VISIBLE);
    	if(!departmentListSwitch.isEmpty()){
    		departmentListSwitch.remove();
    		setdepartmentListSwitchVisible();
    		departmentListSwitchAdapter.notifyDataSetChanged();
    		scrollHorizontalListViewEnd();
    	}
        if (!networkOrgInfoQueue.isEmpty()) {
            networkOrgInfoQueue.remove(0);
         }
        if (networkOrgInfoQueue.isEmpty()) {
        		finish();
        }
        else {
        		NetworkOrgTreeInfoResponse resp = networkOrgInfoQueue.get(0);
        		 refreshUI(resp, false);
        }
    }
    
    /**
     * Row whose tick is shown in single-choice mode. A click on another row resets this row's icon
     * and replaces it.
     */
    private View convertViewls;
    /**
     * From the "partnerType" extra, default 0. Value 1 forces the network path in every mode check
     * and hides department person counts.
     */
    private int partnerType;
    private List<PersonDetail> sortedPersonDetails;
    private XTColleagueAdapter personAdapter;
    private List<PersonDetail> orgPersons;
    /**
     * Reused as the loop variable in refreshQuickPersonUI. Click handlers read the person from the
     * view tag instead, so they are not affected by later changes to this field.
     */
    PersonDetail person;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.xt_nav_org_activity);
        departmentListSwitch=new LinkedList<OrgInfo>();
        // Must be read before the queue is created, because it takes part in choosing which queue
        // exists.
        partnerType = getIntent().getIntExtra("partnerType",0);
        // 初始化组织结构
        if (AppPrefs.getIsNetworkOrgTreeInfo()||partnerType==1) {
            networkOrgInfoQueue = new LinkedList<NetworkOrgTreeInfoResponse>();
        }else {
            orgInfoQueue = new LinkedList<OrgTreeInfoResponse>();
        }
        openStatusActivity = true;

        mAct = this;
        contactStyle=ShellContextParamsModule.getInstance().getContactStyle();
        isMult=getIntent().getBooleanExtra("is_multiple_choice", true);
        pType = getIntent().getStringExtra("pType");
        isConfirmToShare = getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
        isFromPersonSelect = getIntent().getBooleanExtra("intent_is_from_person_select", false);
        fromwhere=getIntent().getStringExtra("fromwhere");
        
        // Unchecked cast of the caller's list. Null becomes an empty list so that later contains,
        // add and clear calls work.
        mSelectedPersons = (List<PersonDetail>)getIntent().getSerializableExtra("intent_selected_person");
        if(mSelectedPersons == null)
        	mSelectedPersons = new ArrayList<PersonDetail>();
        
        String orgid = getIntent().getStringExtra("orgId");
        if (!StringUtils.isBlank(orgid)) {
            orgId = orgid;
        }

        
        LayoutInflater inflater = LayoutInflater.from(this);
        // Header inflated without a parent; it holds the head and member rows that
        // refreshQuickPersonUI draws into person_select_header_layout.
        LinearLayout headerView = (LinearLayout) inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_quick_person, null);
        person_select_header_layout = (LinearLayout) headerView.findViewById(com.melvenix.client.R.id.person_select_header_layout);
       
        horizontalScoll_view=(HorizontalScrollView) headerView.findViewById(com.melvenix.client.R.id.horizontalScoll_view1);
        selectedPersonLayout = (LinearLayout) headerView.findViewById(com.melvenix.client.R.id.selected_person_layout1);
        list_dividing_line   =(LinearLayout) headerView.findViewById(R.id.list_dividing_line);
        list_top_container1  =headerView.findViewById(com.melvenix.client.R.id.list_top_container1);
        // Kept hidden until refreshQuickPersonUI makes it visible.
        list_top_container1.setVisibility(View.GONE);
        orgListAdapter = new OrgListAdapter(this);
        
        orgListView = (WaterMarkListView) findViewById(R.id.org_list);
        
        // The list draws a watermark from the app name and the user's phone number, switched by a
        // preference.
        orgListView.setWaterMarkCompanyName(getResources().getString(R.string.app_name));
        orgListView.setWaterMarkUserName(UserPrefs.getPhoneNumber()); 
        orgListView.setIsShowWaterMark(AppPrefs.getNavOrgWaterMarkVis());
        
        orgListView.addHeaderView(headerView);
        
        list_dividing_lined=new View(this);
        // A divider with a height of 25 pixels, followed by a 65-pixel "subordinate department"
        // label. Both are added as list headers after the person header. Leaf levels hide them,
        // and going back or clicking the breadcrumb shows them again.
        list_dividing_lined.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,25));
        list_dividing_lined.setBackgroundColor(getResources().getColor(com.melvenix.client.R.color.backgroud_1));
        lable_departmentd=new TextView(this);
        lable_departmentd.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,65));
        lable_departmentd.setPadding(30, 0, 0, 0);
        lable_departmentd.setText(com.melvenix.client.R.string.subordinate_department);
        lable_departmentd.setBackgroundResource(R.color.common_all_bg);
        lable_departmentd.setTextSize(12);
        lable_departmentd.setGravity(Gravity.CENTER_VERTICAL);
        orgListView.addHeaderView(list_dividing_lined);
        orgListView.addHeaderView(lable_departmentd);
        
        department_list_switch= (RecyclerView) findViewById(com.melvenix.client.R.id.department_list_switch);
        department_list_switch.setHasFixedSize(true);
        
        mLayoutManager=new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        department_list_switch.setLayoutManager(mLayoutManager);
        // The breadcrumb adapter reads departmentListSwitch directly, so every change to that list
        // is followed by notifyDataSetChanged.
        departmentListSwitchAdapter=new DepartmentListSwitchAdapter(this, departmentListSwitch);
        department_list_switch.setAdapter(departmentListSwitchAdapter);
        departmentListSwitchAdapter.setOnItemClickListener(new DepartmentListSwitchAdapter.OnRecyclerItemClickListener() {

            @Override
            public void itemClick(OrgInfo item, int position, RecyclerView.Adapter adapter) {
            	list_dividing_lined.setVisibility(View.VISIBLE);
            	lable_departmentd.setVisibility(View.VISIBLE);
            	isClickByTitle=true;
            	// Trims size - position - 1 entries from the head, and the same number from the
            	// active queue. Example: with 4 entries and position 1, two entries are removed,
            	// so the entry that was at index 2 becomes the head.
            	int size = departmentListSwitch.size();
                for(int i=0;i<size-position-1;i++){
                	departmentListSwitch.remove(0);
                	 if(AppPrefs.getIsNetworkOrgTreeInfo()||partnerType==1){
                 		if(networkOrgInfoQueue.size()>0){
                			 networkOrgInfoQueue.remove(0);
                		 }
                	 }else{
                		if(orgInfoQueue.size()>0){
               			 orgInfoQueue.remove(0);
               		 }
                	 }
                }
                // Reloads the clicked level from the server. Because isClickByTitle is set, the
                // response only redraws the screen and is not pushed again.
                remoteLoadOrg(item,partnerType);
                setdepartmentListSwitchVisible();
                adapter.notifyDataSetChanged();
                
            }
        });
        // Footer for the unassigned or unallotted people entry, hidden until refreshUI finds such
        // people.
        footerView = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
        ly_org_footer = (LinearLayout) footerView.findViewById(com.melvenix.client.R.id.ly_org_footer);
        footerView.setVisibility(View.GONE);
        orgListView.addFooterView(footerView);
        orgListView.setAdapter(orgListAdapter);
        // The first load runs 100 ms later with a null org, which makes remoteLoadOrg request
        // orgId.
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				remoteLoadOrg(null,  partnerType);
			}
		}, 100);
        // Backing lists for personAdapter. initStartValues fills sortedPersonDetails.
        orgPersons = new ArrayList<PersonDetail>();
        sortedPersonDetails =new ArrayList<PersonDetail>();
        personAdapter = new XTColleagueAdapter(that, sortedPersonDetails, true,true,false);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(com.melvenix.client.R.string.organizational_structure);
        getTitleBar().setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AppPrefs.getIsNetworkOrgTreeInfo()||partnerType==1){
                	gotoParentOrgForNetworkOrg();
        		}else{
        			gotoParentOrgForLocalOrg();
        		}
            }
        });

        getTitleBar().setTopRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openStatusActivity = false;
    }

    
    /**
     * Letter of the previous entry seen by initStartValues. Because it is a field, it keeps its
     * value between calls.
     */
    String charNumCompare;
	private ColleagueDialog  colleagueDialog = null;
	private View	list_top_container1;
    /**
     * Browse-mode row click: opens the person info screen for the PersonDetail stored as the row's
     * tag. Rows without a tag are ignored.
     */
    private OnClickListener quickPersonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonDetail p = (PersonDetail) v.getTag();
            if (p != null) {
                ActivityIntentTools.gotoPersonInfoActivityForResult(NavOrgActivity.this, p,REQ_PERSON_INFO);
            }
        }
    };
    
    /**
     * Rebuilds the header rows from scratch. It draws an optional "department head" label with
     * head rows, then an optional "department member" label with member rows. When isShowAll is
     * false, the member rows are limited and a toggle label is added. personIds and headPerson
     * must not be null, because both are read without checks.
     */
    private void refreshQuickPersonUI(final List<PersonDetail> personIds, List<PersonDetail> headPerson,boolean isShowAll) {
    	// In selection mode the right title button becomes a confirm button; its click still calls
    	// finish(), which returns the selection.
    	if(isFromPersonSelect){
        	getTitleBar().setRightBtnText(com.melvenix.client.R.string.btn_confirm);
        }
    	
        // Clears earlier rows and labels, so each call shows only the current level.
        person_select_header_layout.removeAllViews();
        list_top_container1.setVisibility(View.GONE);
        if ((null == personIds || personIds.size() == 0)) {
            list_top_container1.setVisibility(View.GONE);
        }isNoHeaderPeople=false;
        list_top_container1.setVisibility(View.VISIBLE);
        // The head label and divider are added only when there is at least one head.
        if(headPerson.size()>0){
        	LinearLayout list_dividing_line=new LinearLayout(this);
        	list_dividing_line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,25));
        	list_dividing_line.setBackgroundColor(getResources().getColor(com.melvenix.client.R.color.backgroud_1));
        	TextView lable_department=new TextView(this);
        	lable_department.setGravity(Gravity.CENTER_VERTICAL);
        	lable_department.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,65));
        	lable_department.setPadding(30, 0, 0, 0);
        	lable_department.setText(com.melvenix.client.R.string.department_head);
        	lable_department.setTextSize(12);
        	lable_department.setBackgroundResource(R.color.common_all_bg);
        	person_select_header_layout.addView(list_dividing_line);
        	person_select_header_layout.addView(lable_department);
        }
        // Head rows use the response objects as they are, with no cache lookup, and null entries
        // are skipped.
        for(PersonDetail personItem: headPerson){
        	person=personItem;
        	if(person==null){
        		continue;
        	}
        	person.isDeptLeader=personItem.isDeptLeader;
        	person.isPartTimeJob = personItem.isPartTimeJob;
        	person.jobTitle = personItem.jobTitle;
        	// Each row is inflated fresh and tagged with its person. Click handlers and
        	// updatePersonHeaderLayout find the person through that tag.
        	View convertView = LayoutInflater.from(this).inflate(com.melvenix.client.R.layout.common_member_item, null);
			convertView.setTag(person);
			ImageView photo = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_avatar);
			ImageView open  = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_open);
			TextView partTimeJob = (TextView) convertView.findViewById(com.melvenix.client.R.id.partTimeJob);
			TextView person_name = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_name);
			TextView person_department = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_department);
			ImageView righticon = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_righticon);
			ImageView tip_person_businesspartner=(ImageView) convertView.findViewById(com.melvenix.client.R.id.tip_person_businesspartner);
			BadgeView badgeView=new BadgeView(photo.getContext(), photo);  // 创建 Badgeview
			final ImageView lefticon = (ImageView)convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
			ImageView line = (ImageView) convertView.findViewById(com.melvenix.client.R.id.iv_listview_divider);
			line.setVisibility(View.VISIBLE);
			
			// 对未开通人员显示未开通信息
			if(person.hasOpened == -1){
				// 已注销
				badgeView.setText(getResources().getString(com.melvenix.client.R.string.canceled));
				badgeView.showAvatarTips1((int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size), 
						(int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size));
			}else if(!person.hasOpened()){
				// 未开通
				badgeView.setText(getResources().getString(R.string.unactivated));
				badgeView.showAvatarTips1((int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size), 
						(int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size));
			}else{
				// 已开通
				if(badgeView != null)
					badgeView.hide();
			}
			
			// Requests a version of the photo resized to 180 and shows the default user picture
			// while it loads or if none exists.
			String     url     = ImageLoaderUtils.getResizeUrl(person.photoUrl,180);
		    ImageLoaderUtils.displayImage(mAct, url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);
			// Partner-type people (partnerType 1) get an extra marker icon.
			tip_person_businesspartner.setVisibility(person.partnerType==1?View.VISIBLE:View.GONE);
			
			// The literal text "null" is treated like a missing name and shown as empty.
			if (com.melvenix.android.util.StringUtils.hasText(person.name) && !"null".equals(person.name)) {
				person_name.setText(person.name);
			}else {
				person_name.setText("");
			}
			// A job title that is blank or "null" after trimming leaves the second line empty.
			if (StringUtils.isBlank(person.jobTitle) || "null".equals(person.jobTitle.trim()) ) {
				person_department.setText("");
			}else {
				person_department.setText(person.jobTitle);
			}
			// Selection mode: the tick icon on the left replaces the arrow on the right, and the
			// divider is indented. The tick reflects whether mSelectedPersons contains this
			// person.
			if(isFromPersonSelect){
				 righticon.setVisibility(View.GONE);
				 lefticon.setVisibility(View.VISIBLE);
				 line.setPadding(getResources().getDimensionPixelSize(com.melvenix.client.R.dimen.list_divider_padding_left_49dp), 0,0,0);
				 if(mSelectedPersons.contains(person)){
					 lefticon.setImageResource(R.drawable.file_img_tick_down);
					 // In single-choice mode the already-ticked row is remembered, so that the
					 // next pick can untick it.
					 if(!isMult){
						 convertViewls=convertView;
					 }
					 
				 }else{
					 lefticon.setImageResource(R.drawable.file_img_tick_normal);
				 }
				 // Toggles the tapped person in mSelectedPersons and swaps the tick image. The
				 // person is read from the tag, not from the shared person field.
				 convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PersonDetail p = (PersonDetail) v.getTag();
						
						if(mSelectedPersons.contains(p)){
							mSelectedPersons.remove(p);
							lefticon.setImageResource(R.drawable.file_img_tick_normal);
						}else{
							// Single choice: the whole selection is cleared and the previously
							// ticked row reset before the new person is added, so at most one
							// person stays selected.
							if(!isMult){
								mSelectedPersons.clear();
								if(convertViewls!=null){
									ImageView checkBox = (ImageView)convertViewls.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
									checkBox.setImageResource(R.drawable.file_img_tick_normal);
								}
								convertViewls=convertView;
							}
							mSelectedPersons.add(p);
							lefticon.setImageResource(R.drawable.file_img_tick_down);
						}
					}
				});
					
			}else{
				 // Browse mode: the arrow is shown and a tap opens the person's info screen.
				 righticon.setVisibility(View.VISIBLE);
				 convertView.setOnClickListener(quickPersonOnClickListener);
			}
			person_select_header_layout.addView(convertView);
        }
        
        // The member label is omitted when the only member is the current user in selection mode,
        // because that user's row is skipped below and the label would stand alone.
        if (personIds.size() > 0) {
        	LinearLayout list_dividing_line=new LinearLayout(this);
        	list_dividing_line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,25));
        	list_dividing_line.setBackgroundColor(getResources().getColor(com.melvenix.client.R.color.backgroud_1));
        	TextView lable_department=new TextView(this);
        	lable_department.setGravity(Gravity.CENTER_VERTICAL);
        	lable_department.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,65));
        	lable_department.setPadding(30, 0, 0, 0);
        	lable_department.setText(com.melvenix.client.R.string.department_member);
        	lable_department.setTextSize(12);
        	lable_department.setBackgroundResource(R.color.common_all_bg);
        	if(personIds.size()==1 && Me.get().id.equals(personIds.get(0).id) && isFromPersonSelect) {
        		
        	}else {
        		person_select_header_layout.addView(list_dividing_line);
            	person_select_header_layout.addView(lable_department);
        	}
        	
		}
        // Counts the member rows that reach the collapse check. Skipped people are not counted.
        int count = 0;
        for (PersonDetail personItem : personIds) {
        	// The network path uses the listed object. The local path looks up the full record in
        	// Cache by id and skips ids that are not cached. The list item's leader, part-time and
        	// job-title values are then copied onto the object that is drawn.
        	if(AppPrefs.getIsNetworkOrgTreeInfo()||partnerType==1){
				person=personItem;
			}else{
				person = Cache.getPersonDetail(personItem.id);
			}
        	if (person == null) {
        		continue;
        	}
        	person.isDeptLeader=personItem.isDeptLeader;
        	person.isPartTimeJob = personItem.isPartTimeJob;
        	person.jobTitle = personItem.jobTitle;
        	// In selection mode the current user is never offered as a choice.
        	if(person!=null&&Me.get().id.equals(person.id)&&isFromPersonSelect){
        		continue;
        	}
            View convertView = LayoutInflater.from(this).inflate(com.melvenix.client.R.layout.common_member_item, null);
			convertView.setTag(person);
			ImageView photo = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_avatar);
			ImageView open  = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_open);
			TextView partTimeJob = (TextView) convertView.findViewById(com.melvenix.client.R.id.partTimeJob);
			TextView person_name = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_name);
			TextView person_department = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_department);
			ImageView righticon = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_righticon);
			ImageView tip_person_businesspartner=(ImageView) convertView.findViewById(com.melvenix.client.R.id.tip_person_businesspartner);
			 final ImageView lefticon = (ImageView)convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
			ImageView line = (ImageView) convertView.findViewById(com.melvenix.client.R.id.iv_listview_divider);
			BadgeView badgeView=new BadgeView(photo.getContext(), photo);  // 创建 Badgeview
			line.setVisibility(View.VISIBLE);
			
			// 对未开通人员显示未开通信息
			if(person.hasOpened == -1){
				// 已注销
				badgeView.setText(getResources().getString(com.melvenix.client.R.string.canceled));
				badgeView.showAvatarTips1((int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size), 
						(int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size));
			}else if(!person.hasOpened()){
				// 未开通
				badgeView.setText(getResources().getString(R.string.unactivated));
				badgeView.showAvatarTips1((int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size), 
						(int)getResources().getDimension(com.melvenix.client.R.dimen.nav_hearder_size));
			}else{
				// 已开通
				if(badgeView != null)
					badgeView.hide();
			}
			
			String     url     = ImageLoaderUtils.getResizeUrl(person.photoUrl,180);
		    ImageLoaderUtils.displayImage(mAct, url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);

			tip_person_businesspartner.setVisibility(person.partnerType==1?View.VISIBLE:View.GONE);
			
			if (com.melvenix.android.util.StringUtils.hasText(person.name) && !"null".equals(person.name)) {
				person_name.setText(person.name);
			}else {
				person_name.setText("");
			}
			if (StringUtils.isBlank(person.jobTitle) || "null".equals(person.jobTitle.trim()) ) {
				person_department.setText("");
			}else {
				person_department.setText(person.jobTitle);
			}
			
			if(isFromPersonSelect){
				line.setPadding(getResources().getDimensionPixelSize(com.melvenix.client.R.dimen.list_divider_padding_left_49dp), 0,0,0);
			   righticon.setVisibility(View.GONE);
			   lefticon.setVisibility(View.VISIBLE);
				if(mSelectedPersons.contains(person)){
					 lefticon.setImageResource(R.drawable.file_img_tick_down);
					 if(!isMult){
						 convertViewls=convertView;
					 }
				 }else{
					 lefticon.setImageResource(R.drawable.file_img_tick_normal);
				 }
				 convertView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PersonDetail p = (PersonDetail) v.getTag();
							if(mSelectedPersons.contains(p)){
								mSelectedPersons.remove(p);
								lefticon.setImageResource(R.drawable.file_img_tick_normal);
							}else{
								if(!isMult){
									mSelectedPersons.clear();
									if(convertViewls!=null){
										ImageView checkBox = (ImageView)convertViewls.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
										checkBox.setImageResource(R.drawable.file_img_tick_normal);
									}
									convertViewls=convertView;
								}
								mSelectedPersons.add(p);
								lefticon.setImageResource(R.drawable.file_img_tick_down);
							}
						}
					});
			}else{
				righticon.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(quickPersonOnClickListener);
			}
			
			person_select_header_layout.addView(convertView);
			// Row limit when isShowAll is false, traced with 5 drawable members. With viewMore
			// true (the start value), rows are added while count is 0 and 1; the third row is
			// added, then the search_common_tips_footer label is added and the loop stops. A tap
			// sets viewMore false and redraws. All 5 rows are then drawn, and at count 4 (= 5 - 1,
			// and greater than 2) the label_stop label is added; tapping it sets viewMore true
			// again.
			if(isShowAll){
				continue;
			}else if(count < 2||!viewMore){
				if(count == personIds.size()-1 && count > 2){
					TextView lable_department = new TextView(this);
					lable_department.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,120));
					lable_department.setGravity(Gravity.CENTER);
					lable_department.setText(com.melvenix.client.R.string.label_stop);
					lable_department.setBackgroundResource(R.color.white);
					lable_department.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							viewMore=true;
							refreshQuickPersonUI(personIds, headPerson, false);
						}
					});
					person_select_header_layout.addView(lable_department);
				}
				count ++;
			}else{
				TextView lable_department = new TextView(this);
				lable_department.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,120));
				lable_department.setGravity(Gravity.CENTER);
				lable_department.setText(com.melvenix.client.R.string.search_common_tips_footer);
				lable_department.setBackgroundResource(R.color.white);
				lable_department.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						viewMore=false;
						refreshQuickPersonUI(personIds, headPerson, false);
					}
				});
				person_select_header_layout.addView(lable_department);
				break;
			}
        }
        // The header always ends visible, while the horizontal selected-person strip and its
        // divider are hidden.
        person_select_header_layout.setVisibility(View.VISIBLE);
        horizontalScoll_view.setVisibility(View.GONE);
        selectedPersonLayout.setVisibility(View.GONE);
        list_dividing_line.setVisibility(View.GONE);
    }
    /**
     * Stays true until some level with child departments loads. While this and isNoHeaderPeople
     * are both true, the gotoNavOrgLastActivity paths and the person-select result close this
     * screen.
     */
    private boolean isOrgTreeBlank=true;
    private boolean isNoHeaderPeople = true;
    /**
     * Public toggle read by refreshQuickPersonUI to decide between the collapsed and full member
     * list.
     */
    public boolean viewMore=true;
    /**
     * Redraws one network level. With a blank parent id and isfooter true, the footer shows the
     * unassigned-people text built from getPersonIds().size(). Otherwise the header rows are
     * redrawn and the footer shows the number of unallotted people, if there are any. The child
     * list is reloaded in both cases.
     */
    private void refreshUI(NetworkOrgTreeInfoResponse orgTreeResp, boolean isfooter) {
        // The footer is reset first, so that a level without such people shows no stale entry.
        footerView.setVisibility(View.GONE);
        ly_org_footer.removeAllViews();
        if (StringUtils.isBlank(orgTreeResp.getParentId()) && isfooter) {
            if (orgTreeResp.getPersonIds().size() > 0) {
                footerView.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                View ly_footer_view = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
                TextView textView = (TextView) ly_footer_view.findViewById(com.melvenix.client.R.id.org_name);
                textView.setText(getResources().getString(com.melvenix.client.R.string.noassigned_personnel,orgTreeResp.getPersonIds().size()));
                // The count text is shown only when the shell setting returns exactly "1".
                if(ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")){
        			textView.setVisibility(View.VISIBLE);
        		}else{
        			textView.setVisibility(View.GONE);
            	}
               
                
                ly_org_footer.addView(ly_footer_view);
                // Opens the unassigned people either as a selection list or as a read-only
                // last-level screen, depending on isFromPersonSelect.
                footerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isFromPersonSelect) {
                            gotoPersonSelectFrom(orgTreeResp);
                        }else {
                            gotoNavOrgLastActivity(orgTreeResp);
                        }
                    }
                });
            }
        } else {
            refreshQuickPersonUI(orgTreeResp.getPerson(),
            		orgTreeResp.getheadPerson(),
                        false);
            if (orgTreeResp.getUnallotPersons().size() > 0) {
                footerView.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                View ly_footer_view = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
                TextView textView = (TextView) ly_footer_view.findViewById(com.melvenix.client.R.id.org_person_count);
                textView.setText(orgTreeResp.getUnallotPersons().size()+"");
                if(ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")){
        			textView.setVisibility(View.VISIBLE);
        		}else{
        			textView.setVisibility(View.GONE);
        		}
                ly_org_footer.addView(ly_footer_view);
                // In selection mode the unallotted people go to CollectionContactActivity;
                // otherwise they are shown in XTNavOrgLastFragmentActivity.
                footerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isFromPersonSelect) {
                            gotoUnallotPersonSelectFrom(orgTreeResp);
                        }else {
                            gotoUnallotPersonsActivity(orgTreeResp);
                        }
                    }
                });
            }
        }
        orgListAdapter.reload(orgTreeResp.getChildren());
    }
    
    /**
     * Hides the breadcrumb when it is empty, or when its only entry's name equals the current
     * network name, meaning only the top level is shown. Example: the single entry ["Head office"]
     * is hidden when the network name is "Head office", and shown for any other name or with two
     * or more entries.
     */
    private void setdepartmentListSwitchVisible(){
    	if(departmentListSwitch.size()==1&&RuntimeConfig.getCurrentNetworkName().equals(departmentListSwitch.get(0).name)
    			||departmentListSwitch.size()==0){
    		department_list_switch.setVisibility(View.GONE);
    	}else{
    		department_list_switch.setVisibility(View.VISIBLE);
    	}
    }




    /**
     * Local-mode counterpart of the network refreshUI. The unassigned footer uses getPerson(), and
     * there is no unallotted-people footer.
     */
    private void refreshUI(OrgTreeInfoResponse orgTreeResp, boolean isfooter) {
        footerView.setVisibility(View.GONE);
        ly_org_footer.removeAllViews();
        if (StringUtils.isBlank(orgTreeResp.getParentId()) && isfooter) {
            if (orgTreeResp.getPerson().size() > 0) {
                footerView.setVisibility(View.VISIBLE);
                View ly_footer_view = LayoutInflater.from(this).inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
                TextView textView = (TextView) ly_footer_view.findViewById(com.melvenix.client.R.id.org_name);
                textView.setText(getResources().getString(com.melvenix.client.R.string.noassigned_personnel,orgTreeResp.getPerson().size()));
             
                if(ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")){
        			textView.setVisibility(View.VISIBLE);
        		}else{
        			textView.setVisibility(View.GONE);
            	}
                ly_org_footer.addView(ly_footer_view);
                footerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isFromPersonSelect) {
                            gotoPersonSelectFrom(orgTreeResp);
                        }else {
                            gotoNavOrgLastActivity(orgTreeResp);
                        }
                    }
                });
            }

        } else {
            refreshQuickPersonUI(orgTreeResp.getPerson(),
                        orgTreeResp.getheadPerson(),false);
        }
        orgListAdapter.reload(orgTreeResp.getChildren());
    }
    
    /**
     * Becomes true after a level with child departments has been loaded and drawn.
     */
    private boolean isload = false;
    private boolean isFirstPrant = false;

    /**
     * Local response of the last level that had child departments.
     */
    private OrgTreeInfoResponse curResp = null;
    /**
     * Loads one level asynchronously and updates the screen in the callback. A null org requests
     * orgId, or "" when no id was given. Failure shows a toast naming the org if there is one, and
     * leaves queue and breadcrumb unchanged. A leaf level (no children) either goes straight to
     * CollectionContactActivity in selection mode or is drawn with all members and an empty child
     * list. A level with children is pushed and drawn with the limited member list.
     */
    private void remoteLoadOrg(final OrgInfo org,final int partnerType) {
    	if(!AppPrefs.getIsNetworkOrgTreeInfo()&&partnerType!=1){
    		// 本地
    		OrgTreeInfoRequest request = new OrgTreeInfoRequest();
            if (org == null) {
		if (!"".equals(orgId))
                request.setOrgId(orgId);
		else
                request.setOrgId("");
            }
            else {
                request.setOrgId(org.getId());
            }
            // The response object passed in is filled by the request and handed back to the
            // callback as r, which is why r can be cast to OrgTreeInfoResponse.
            NetInterface.doHttpRemote(NavOrgActivity.this, request, new OrgTreeInfoResponse(),
                    new AsynCallback<Response>() {
                        @Override
                        public void callback(Response r) {
                            if (!r.isSuccess()) {
                                if (org == null)
                                    Toast.makeText(NavOrgActivity.this,
                                        com.melvenix.client.R.string.load_organization_failed,
                                        Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(
                                        NavOrgActivity.this,
                                        getResources()
                                        .getString(
                                            com.melvenix.client.R.string.load_which_organization_failed,
                                            org.getName()),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else {
                                orgTreeResp = (OrgTreeInfoResponse) r;
                                // Leaf level: no child departments.
                                if (orgTreeResp.getChildren().size() == 0) {
                                    if (StringUtils.isBlank(orgTreeResp
                                            .getParentId())) {
                                        // A leaf without a parent id is the top level itself,
                                        // which is reported to XTNavOrgLastFragmentActivity
                                        // through isOrgItemClick.
                                        isOrgItemClick = false;
                                    }
                                    // In selection mode, leaf members go straight to the picker.
                                    // Nothing is pushed or drawn, and isClickByTitle is not
                                    // cleared.
                                    if(isFromPersonSelect) {
                                        gotoPersonSelectFrom(orgTreeResp);
                                    }else {
                                        List<PersonDetail> persons = orgTreeResp.getPerson();
                                        List<PersonDetail> getheadPerson = orgTreeResp.getheadPerson();
                                        // isShowAll true: a leaf shows every member with no
                                        // collapse label.
                                        refreshQuickPersonUI(persons, getheadPerson, true);

                                        // A leaf has no sub-departments, so the divider and the
                                        // "subordinate department" label are hidden and the child
                                        // list is emptied.
                                        list_dividing_lined.setVisibility(View.GONE);
                                        lable_departmentd.setVisibility(View.GONE);
                                        orgListAdapter.reload(new ArrayList<OrgInfo>());
                                        // Pushed unless this load came from a breadcrumb click, so
                                        // that the back key can return to this level.
                                        if (null != orgTreeResp&&!isClickByTitle) {
                                            orgInfoQueue
                                                    .add(0, orgTreeResp);
                                        }
                                        
                                        if(!isClickByTitle){
                                        	department_list_switch.setVisibility(View.VISIBLE);
                                        	OrgInfo orgInfo=new OrgInfo();
                                        	orgInfo.name=orgTreeResp.getName();
                                        	orgInfo.id=orgTreeResp.getId();
                                        	departmentListSwitch.add(0,orgInfo);
                                        	// Same rule as setdepartmentListSwitchVisible, apart
                                        	// from the empty case, which cannot occur right after
                                        	// an insert.
                                        	if(departmentListSwitch.size()==1&&RuntimeConfig.getCurrentNetworkName().equals(departmentListSwitch.get(0).name)){
                                        		department_list_switch.setVisibility(View.GONE);
                                        	}else{
                                        		department_list_switch.setVisibility(View.VISIBLE);
                                        	}
                                        	departmentListSwitchAdapter.notifyDataSetChanged();
                                        	scrollHorizontalListViewEnd();
                                        }

                                        // Adds the parent at the tail when no breadcrumb entry has
                                        // the same name. Matching is by name, not id. Example: for
                                        // ["Sales"] with parent "Company", the list becomes
                                        // ["Sales", "Company"]; if a level named "Company" was
                                        // already there, nothing is added.
                                        if (!TextUtils.isEmpty(orgTreeResp.getParentId())) {
                                            boolean contain=false;
                                            for (OrgInfo parent : departmentListSwitch) {
												if(orgTreeResp.getParentName().equals(parent.getName())){
													contain=true;
													break;
												}
											}
                                            if(!contain){
                                            	OrgInfo orgInfo=new OrgInfo();
                                            	orgInfo.setId(orgTreeResp.getParentId());
                                            	orgInfo.setName(orgTreeResp.getParentName());
                                            	departmentListSwitch.add(orgInfo);
                                            	setdepartmentListSwitchVisible();
                                            	departmentListSwitchAdapter.notifyDataSetChanged();
                                            	scrollHorizontalListViewEnd();
                                            }
                                        }
                                        isClickByTitle=false;
                                    }
                                }
                                else {
                                	// Level with children: it is remembered as the current
                                	// response and pushed onto the queue and breadcrumb unless a
                                	// breadcrumb click caused the load.
                                	isOrgTreeBlank=false;
                                    curResp = orgTreeResp;

                                    if(!isClickByTitle){
                                		orgInfoQueue.add(0, orgTreeResp);
                                	}
                                    
                                    if(!isClickByTitle){
                                    	department_list_switch.setVisibility(View.VISIBLE);
                                    	OrgInfo orgInfo=new OrgInfo();
                                    	orgInfo.name=orgTreeResp.getName();
                                    	orgInfo.id=orgTreeResp.getId();
                                    	departmentListSwitch.add(0,orgInfo);
                                    	setdepartmentListSwitchVisible();
                                    	 departmentListSwitchAdapter.notifyDataSetChanged();
                                     	 scrollHorizontalListViewEnd();
                                    }
                                    isClickByTitle=false;
                                    isOrgItemClick = true;
                                    
                                    List<OrgInfo> children = orgTreeResp.getChildren();
                                    // Hides the list once when myFlag is set. The delayed runnable
                                    // below makes it visible three seconds later in every case.
                                    if (myFlag) {
                                    	orgListView.setVisibility(View.GONE);
                                    	myFlag = false;
                                    }
                                    // isfooter false: header rows are drawn with the limited
                                    // member list, followed by the child departments.
                                    refreshUI(orgTreeResp, false);
                                    new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											orgListView.setVisibility(View.VISIBLE);
										}
									}, 3000);

                                    if (!TextUtils.isEmpty(orgTreeResp.getParentId())) {
                                        boolean contain=false;
                                        for (OrgInfo parent : departmentListSwitch) {
											if(orgTreeResp.getParentName().equals(parent.getName())){
												contain=true;
												break;
											}
										}
                                        if(!contain){
                                        	 OrgInfo orgInfo=new OrgInfo();
                                        	orgInfo.setId(orgTreeResp.getParentId());
                                        	orgInfo.setName(orgTreeResp.getParentName());
                                        	departmentListSwitch.add(orgInfo);
                                        	setdepartmentListSwitchVisible();
                                        	departmentListSwitchAdapter.notifyDataSetChanged();
                                        	scrollHorizontalListViewEnd();
                                        }
                                       
                                    }
                                    isload = true;
                                }
                            }
                        }
                    });	
    		
    	}else{
    		// 网络
    		NetworkOrgTreeInfoRequest netOrgRequest = new NetworkOrgTreeInfoRequest();
           // Network request: same org id rule as the local request, plus the partnerType value.
           if (org == null) {
		if (!"".equals(orgId))
               netOrgRequest.setOrgId(orgId);
		else
              netOrgRequest.setOrgId("");
         }
         else {
        	 netOrgRequest.setOrgId(org.getId());
         }
        netOrgRequest.setPartenerType(partnerType);
        NetworkOrgTreeInfoResponse networkOrgTreeInfoResponse=new NetworkOrgTreeInfoResponse();
        NetInterface.doHttpRemote(NavOrgActivity.this, netOrgRequest, networkOrgTreeInfoResponse,
    			new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (!r.isSuccess()) {
                    if (org == null)
                        Toast.makeText(NavOrgActivity.this,
                            com.melvenix.client.R.string.load_organization_failed,
                            Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(
                            NavOrgActivity.this,
                            getResources()
                            .getString(
                                com.melvenix.client.R.string.load_which_organization_failed,
                                org.getName()),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // Network response handling follows the local branch step by step, but on
                    // networkOrgInfoQueue and networkCurResp.
                    netTreeResp = (NetworkOrgTreeInfoResponse) r;
                    if (netTreeResp.getChildren().size() == 0) {
                        if (StringUtils.isBlank(netTreeResp
                                .getParentId())) {
                            isOrgItemClick = false;
                        }
                        if(isFromPersonSelect) {
                            gotoPersonSelectFrom(netTreeResp);
                        }else {
                            List<PersonDetail> persons = netTreeResp.getPerson();
                            List<PersonDetail> getheadPerson = netTreeResp.getheadPerson();
                            refreshQuickPersonUI(persons, getheadPerson, true);

                            list_dividing_lined.setVisibility(View.GONE);
                            lable_departmentd.setVisibility(View.GONE);
                            orgListAdapter.reload(new ArrayList<OrgInfo>());
                            if (!isClickByTitle) {
                                networkOrgInfoQueue
                                        .add(0, netTreeResp);
                            }
                            if(!isClickByTitle){
                            	department_list_switch.setVisibility(View.VISIBLE);
                            	OrgInfo orgInfo=new OrgInfo();
                            	orgInfo.name=netTreeResp.getName();
                            	orgInfo.id=netTreeResp.getId();
                            	departmentListSwitch.add(0,orgInfo);
                            	if(departmentListSwitch.size()==1&&RuntimeConfig.getCurrentNetworkName().equals(departmentListSwitch.get(0).name)){
                            		department_list_switch.setVisibility(View.GONE);
                            	}else{
                            		department_list_switch.setVisibility(View.VISIBLE);
                            	}
                            	departmentListSwitchAdapter.notifyDataSetChanged();
                            	scrollHorizontalListViewEnd();
                            }

                            // In this leaf branch a parent id equal to the text "null" also counts
                            // as having no parent.
                            if (!TextUtils.isEmpty(netTreeResp.getParentId())&&!"null".equals(netTreeResp.getParentId())) {
                                boolean contain=false;
                                for (OrgInfo parent : departmentListSwitch) {
									if(netTreeResp.getParentName().equals(parent.getName())){
										contain=true;
										break;
									}
								}
                                if(!contain){
                                	OrgInfo orgInfo=new OrgInfo();
                                	orgInfo.setId(netTreeResp.getParentId());
                                	orgInfo.setName(netTreeResp.getParentName());
                                	departmentListSwitch.add(orgInfo);
                                	setdepartmentListSwitchVisible();
                                	departmentListSwitchAdapter.notifyDataSetChanged();
                                	scrollHorizontalListViewEnd();
                                }
                            }
                            isClickByTitle=false;
                        }
                    }
                    else {
                    	isOrgTreeBlank=false;
                        networkCurResp = netTreeResp;

                        if(!isClickByTitle){
                    		networkOrgInfoQueue.add(0, netTreeResp);
                    	}
                        
                        if(!isClickByTitle){
                        	department_list_switch.setVisibility(View.VISIBLE);
                        	OrgInfo orgInfo=new OrgInfo();
                        	orgInfo.name=netTreeResp.getName();
                        	orgInfo.id=netTreeResp.getId();
                        	departmentListSwitch.add(0,orgInfo);
                        	setdepartmentListSwitchVisible();
                        	departmentListSwitchAdapter.notifyDataSetChanged();
                         	scrollHorizontalListViewEnd();
                        }
                        isClickByTitle=false;
                        isOrgItemClick = true;
                        
                        List<OrgInfo> children = netTreeResp.getChildren();
                        if (myFlag) {
                        	orgListView.setVisibility(View.GONE);
                        	myFlag = false;
                        }
                        refreshUI(netTreeResp, false);
                        new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								orgListView.setVisibility(View.VISIBLE);
							}
						}, 3000);

                        // networkCurResp was just set to netTreeResp, so the parent checked here
                        // is the parent of the level being shown.
                        if (!TextUtils.isEmpty(networkCurResp.getParentId())) {
                            boolean contain=false;
                            for (OrgInfo parent : departmentListSwitch) {
								if(networkCurResp.getParentName().equals(parent.getName())){
									contain=true;
									break;
								}
							}
                            if(!contain){
                            	 OrgInfo orgInfo=new OrgInfo();
                            	orgInfo.setId(networkCurResp.getParentId());
                            	orgInfo.setName(networkCurResp.getParentName());
                            	departmentListSwitch.add(orgInfo);
                            	setdepartmentListSwitchVisible();
                            	departmentListSwitchAdapter.notifyDataSetChanged();
                            	scrollHorizontalListViewEnd();
                            }
                        }
                        isload = true;
                    }
                }
			}
    		});
    	}
    }

    /**
     * Rows for the child departments of the current level. Tapping a row loads that department as
     * a new level.
     */
    private class OrgListAdapter extends CommonListAdapter<OrgInfo> {
        public OrgListAdapter(Context context) {
            super(context, com.melvenix.client.R.layout.xt_nav_org_list_item);
        }

        @Override
        protected void render(final OrgInfo view, View v, int position) {
            // Row views are recycled. A ViewHolder stored in the tag avoids repeated view lookups,
            // and every field is set again on each render.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.orgName = (TextView) v.findViewById(com.melvenix.client.R.id.org_name);
                viewHolder.orgPersonCount = (TextView) v.findViewById(com.melvenix.client.R.id.org_person_count);
                viewHolder.tip_org_businesspartner= (ImageView) v.findViewById(com.melvenix.client.R.id.tip_org_businesspartner);
                viewHolder.dividingLine=v.findViewById(R.id.list_dividing_line);
                v.setTag(viewHolder);
            }
           
            viewHolder.orgName.setText(view.getName());
            viewHolder.orgPersonCount.setText(view.getPersonCount());
            // The person count appears only when the shell setting is "1" and partnerType is not
            // 1; in every other case it is hidden.
            if(ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")){
    			viewHolder.orgPersonCount.setVisibility(View.GONE);
    			if(partnerType!=1){
    				viewHolder.orgPersonCount.setVisibility(View.VISIBLE);
    			}
    		}else{
    			viewHolder.orgPersonCount.setVisibility(View.GONE);
        	}
            // The last row's divider is made invisible and keeps its space, while other rows show
            // theirs.
            if(position == getCount() - 1){
            	viewHolder.dividingLine.setVisibility(View.INVISIBLE);
            }else{
            	viewHolder.dividingLine.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every render, so a recycled view always loads the org
            // it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOrgItemClick = true;
                    remoteLoadOrg(view,partnerType);
                }
            });
            if(view.partnerType==1){
            	viewHolder.tip_org_businesspartner.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.tip_org_businesspartner.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            TextView orgName,orgPersonCount;
            View dividingLine;
            ImageView tip_org_businesspartner;
        }

    }
    
   
    /**
     * Builds the picker's candidates from the level's person ids by looking each one up in Cache.
     * Ids missing from the cache and the current user are left out. Request code 291 is handled in
     * onActivityResult.
     */
    private void gotoPersonSelectFrom(OrgTreeInfoResponse orgTreeResp) {
    	List<String> orgPersonIds = orgTreeResp.getPersonIds();
		List<PersonDetail> originalDatas = new ArrayList<PersonDetail>();
		for (String _id : orgPersonIds) {
			PersonDetail pd = Cache.getPersonDetail(_id);
			if(pd != null && !Me.get().id.equals(_id))
				originalDatas.add(pd);
		}
		Intent client = new Intent();
		client.setClass(this, CollectionContactActivity.class);
		client.putExtra("is_multiple_choice", isMult);
		client.putExtra("intent_selected_person", (Serializable)mSelectedPersons);
		client.putExtra("intent_original_datas", (Serializable)originalDatas);
		client.putExtra("intent_is_confirm_to_share", isConfirmToShare);
		client.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
		client.putExtra("intent_org_name", orgTreeResp.getName());
		client.putExtra("fromwhere", fromwhere);
		
		startActivityForResult(client, 291);
    }


    /**
     * Candidates are the members followed by the heads. The current user is left out unless pType
     * is not blank, in which case everyone is kept and pType is forwarded.
     */
    private void gotoPersonSelectFrom(NetworkOrgTreeInfoResponse orgTreeResp) {
    	List<PersonDetail> orgPerson = orgTreeResp.getPerson();
    	List<PersonDetail> orgPersonHeader = orgTreeResp.getheadPerson();
		List<PersonDetail> originalDatas = new ArrayList<PersonDetail>();
		for (PersonDetail person : orgPerson) {
			if(!StringUtils.isBlank(pType)) {
				originalDatas.add(person);
			}else {
				if (!Me.get().id.equals(person.id))
					originalDatas.add(person);
			}
		}
		for (PersonDetail person : orgPersonHeader) {
			if (!StringUtils.isBlank(pType) || !Me.get().id.equals(person.id))
				originalDatas.add(person);
		}
		Intent client = new Intent();
		client.setClass(this, CollectionContactActivity.class);
		client.putExtra("is_multiple_choice", isMult);
		client.putExtra("pType", pType);
		client.putExtra("intent_selected_person", (Serializable)mSelectedPersons);
		client.putExtra("intent_original_datas", (Serializable)originalDatas);
		client.putExtra("intent_is_confirm_to_share", isConfirmToShare);
		client.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
		client.putExtra("intent_org_name", orgTreeResp.getName());
		client.putExtra("fromwhere", fromwhere);
		
		startActivityForResult(client, 291);
    }

    /**
     * Opens the picker with a given candidate list, titled with the organizational-structure
     * string instead of an org name.
     */
    private void gotoPersonSelectFrom(List<PersonDetail> originalDatas) {
		Intent client = new Intent();
		client.setClass(this, CollectionContactActivity.class);
		client.putExtra("is_multiple_choice", isMult);
		client.putExtra("intent_selected_person", (Serializable)mSelectedPersons);
		client.putExtra("intent_original_datas", (Serializable)originalDatas);
		client.putExtra("intent_is_confirm_to_share", isConfirmToShare);
		client.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
		client.putExtra("intent_org_name", getResources().getString(com.melvenix.client.R.string.organizational_structure));
		client.putExtra("fromwhere", fromwhere);
		
		startActivityForResult(client, 291);
    }
    
    /**
     * Shows the level's members read-only. RESULT_OK from that screen closes this one too.
     */
    private void gotoNavOrgLastActivity(NetworkOrgTreeInfoResponse orgTreeResp) {
        Intent intent = new Intent();
        intent.setClass(this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getPerson());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // When no level with children has loaded and refreshQuickPersonUI has never run, this
        // screen closes right after launching. super.finish() is used, so no selection result is
        // set.
        if(isOrgTreeBlank&&isNoHeaderPeople){
        	super.finish();
        }
    }

    /**
     * Same as gotoNavOrgLastActivity, but it passes the unallotted people.
     */
    private void gotoUnallotPersonsActivity(NetworkOrgTreeInfoResponse orgTreeResp) {
        Intent intent = new Intent();
        intent.setClass(this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getUnallotPersons());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if(isOrgTreeBlank&&isNoHeaderPeople){
        	super.finish();
        }
    }

    private void gotoNavOrgLastActivity(OrgTreeInfoResponse orgTreeResp) {
        Intent intent = new Intent();
        intent.setClass(this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getPerson());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if(isOrgTreeBlank&&isNoHeaderPeople){
        	super.finish();
        }
    }

    /**
     * Opens the screen for an empty organization, passing the admin flag. This screen then
     * finishes one second later through finish(), so the selection result is still set.
     */
    private void gotoNavOrgNullActivity(boolean isAdmin) {
        Intent intent = new Intent();
        intent.setClass(this, XTColleagueOrgNullActivity.class);
        intent.putExtra("IsAdmin", isAdmin);
        startActivity(intent);
        overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_NAVORG_LAST){
        	if(RESULT_OK == resultCode){
        		finish();
        	}
        }else if(requestCode == 291) {
        	List<PersonDetail> itemsDetails = (List<PersonDetail>) data.getSerializableExtra("intent_selected_from");
        	boolean is_confrim_to_end = data.getBooleanExtra("intent_is_confirm_to_end", false);
        	// When the picker confirms the whole flow, its Intent is passed on as this screen's
        	// result. super.finish() is used because finish() would replace that result with
        	// sendSelectResult's.
        	if(is_confrim_to_end) {
        		setResult(RESULT_OK, data);
        		super.finish();
        	}else {
        		// Otherwise the picker's selection replaces the local one and the visible ticks
        		// are updated. When the tree is blank and no header was drawn, finish() then
        		// returns that selection at once.
        		updateNewSelectedPersons(itemsDetails);
        		if(isOrgTreeBlank&&isNoHeaderPeople){
                	finish();
                }
        	}
        }
    }
    
    /**
     * Clears and refills the existing list instead of replacing it, so the click handlers that use
     * mSelectedPersons see the new contents.
     */
    private void updateNewSelectedPersons(List<PersonDetail> itemsDetails) {
    	mSelectedPersons.clear();
		if(itemsDetails != null && itemsDetails.size() > 0){
			mSelectedPersons.addAll(itemsDetails);
		}
		
		updatePersonHeaderLayout(mSelectedPersons);
	}
    
    /**
     * Walks the header's direct children. Only person rows carry a PersonDetail tag, so dividers
     * and labels are skipped. Each row's tick is set from the parameter list, which hides the
     * field of the same name.
     */
    private void updatePersonHeaderLayout(final List<PersonDetail> mSelectedPersons) {
    	int count = person_select_header_layout.getChildCount();
		for(int i = 0; i < count; i++) {
			View view = person_select_header_layout.getChildAt(i);
            PersonDetail p = (PersonDetail) view.getTag();
            if(p != null) {
            	ImageView tick_image = (ImageView) view.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
            	if(mSelectedPersons.contains(p)) {
            		tick_image.setImageResource(R.drawable.file_img_tick_down);
            	}else {
            		tick_image.setImageResource(R.drawable.file_img_tick_normal);
            	}
            }
		}
    }


    /**
     * 27 buckets keyed "#" and A to Z. TreeMap sorts by String order, and '#' (0x23) sorts before
     * 'A' (0x41), so the "#" bucket comes first when iterated.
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
    /**
     * Loads all cached people on a background task, puts each one into a letter bucket, and on
     * success builds the sorted list and refreshes personAdapter. Failures are ignored, which
     * leaves the earlier list in place.
     */
    private void getPersonToAddressbook() {
    	initSlideAlphabetContent();
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            @SuppressLint("DefaultLocale")
            public void run(Object result) throws AbsException {
                orgPersons = Cache.getAllPersonList("contact_select");
                for (PersonDetail personDetail : orgPersons) {
                	// The first character of the name is turned into its pinyin first letter and
                	// upper-cased. A single letter A to Z after trimming becomes the key; anything
                	// else goes to "#". Example: a name whose first letter maps to "w" becomes
                	// "W".
                	String charNum = PinyinUtils.pinyinFirstLetter(personDetail.name.substring(0, 1)).toUpperCase();

                    Scanner scanner = new Scanner(charNum);
                    if(scanner.nextLine().trim().matches("[A-Z]")){
                    	personDetail.stort=charNum;
                    }else{
                    	personDetail.stort="#";
                    }
                    // Guard for keys outside the 27 buckets. Such a person is left out of every
                    // bucket.
                    if (person_detail_fav.containsKey(personDetail.stort)) {
                        person_detail_fav.get(personDetail.stort).add(personDetail);
                    }
                    scanner.close();
                }
            }

            @Override
            public void fail(Object result, AbsException e) {
            }

            @Override
            public void success(Object result) {
               initStartValues();
               personAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * 排序并进行组装对象。
     */
    private void initStartValues() {
    	// Flattens the buckets in key order into sortedPersonDetails and marks each person whose
    	// letter differs from the previous one as the first of its letter. Example: buckets A [a1,
    	// a2] and B [b1], starting with an empty charNumCompare: a1 only sets "A", a2 is unmarked,
    	// and b1 is marked. With no people, the list is left empty.
    	sortedPersonDetails.clear();
        List<PersonDetail> sortedAddressBooks = new ArrayList<PersonDetail>();
        if (orgPersons != null && orgPersons.size() > 0) {
        	Iterator<List<PersonDetail>> userIterator = person_detail_fav.values().iterator();
			while (userIterator.hasNext()) {
				List<PersonDetail> userListSub = userIterator.next();
				Iterator<PersonDetail> userListSubIterator = userListSub.iterator();
				while (userListSubIterator.hasNext()) {
					PersonDetail userEntity = userListSubIterator.next();
					if (!com.melvenix.android.util.StringUtils.hasText(charNumCompare)) {
						charNumCompare = userEntity.stort;
					} else if (!charNumCompare.equals(userEntity.stort)) {
						charNumCompare = userEntity.stort;
						userEntity.isFirstAlphabet = true;
					}
					sortedAddressBooks.add(userEntity);
				}
			}
        }
        if(sortedAddressBooks.size()>0){
        	sortedPersonDetails.addAll(sortedAddressBooks);
        }
    }

    /** 转人员选择（通过底部未分配按钮选择） */
    private void gotoUnallotPersonSelectFrom(NetworkOrgTreeInfoResponse orgTreeResp) {
        // Returns without opening anything when there is no response or it has no unallotted
        // people.
        if(orgTreeResp == null || orgTreeResp.getUnallotPersons().size() <= 0){
            return;
        }
        Intent client = new Intent();
        client.setClass(this, CollectionContactActivity.class);
        client.putExtra("is_multiple_choice", isMult);
        client.putExtra("intent_original_datas", orgTreeResp.getUnallotPersons());
        client.putExtra("intent_selected_person", (Serializable) mSelectedPersons);
        client.putExtra("intent_is_confirm_to_share", isConfirmToShare);
        client.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
        // An empty org name is passed, since these people belong to no department.
        client.putExtra("intent_org_name", "");
        client.putExtra("fromwhere", fromwhere);
        startActivityForResult(client, 291);
    }
    
}
