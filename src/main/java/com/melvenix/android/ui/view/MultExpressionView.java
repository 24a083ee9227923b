/*
 * Runs the chat screen's bottom panel, which switches between a paged grid of function buttons and
 * an emotion picker, and keeps it in step with the soft keyboard. The constructor finds the panel
 * views in the activity, wires emotion clicks, builds the function pages and registers a global
 * layout listener. That listener compares the root view's measured height with the first nonzero
 * height it saw: a change of 100px or more hides the panel, and a return near that height shows a
 * panel that show() deferred. Function grid clicks come back through onClick, which reads a
 * position or menu from view tags. recycle() unregisters the layout listener.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.data.datamanager.EmotionDataManager;
import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.adapter.MyPagerAdapter;
import com.melvenix.android.ui.adapter.SessionFunctionPagerAdapter;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.ui.view.emotion.EmotionPackageViewPager;
import com.melvenix.android.ui.view.emotion.OnItemClickListener;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.ChatBottomMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话界面使用的表情控件
 */
public class MultExpressionView implements View.OnClickListener {

    /**
     * The two panel modes; doShow treats any value other than SHOW_EXPRESSION_LAYOUT as the
     * function layout.
     */
    public final static int SHOW_FUNCTION_LAYOUT = 0;// 显示功能面板
    public final static int SHOW_EXPRESSION_LAYOUT = 1;// 显示表情面板
    private Activity actParentActivity;
    private LinearLayout mFunctionLayout;
    private FrameLayout lyParentLayout;

    // 功能相关
    private ViewPager mFunctionPager; // 功能滑动对象
    private EmotionPackageViewPager mEmotionPackageViewPager; // 表情滑动对象

    /**
     * Four columns and eight items per page give two rows per page, which matches the pager height
     * of two item heights set in initLayout.
     */
    private final int mFunctionColumn = 4;
    private final int mFunctionHorSpace = 0;
    /**
     * Read from a dimension resource in the constructor and used for both the grid's vertical
     * spacing and the pager height.
     */
    private final int mFunctionVerSpace;
    private final int mFunctionItemPerPage = 8;
    private int mFunctionItemW = 0;
    private int mFunctionItemH = 0;
    // 当前功能总页数
    private int mFunctionPages = 0;
    private EditText mInputEditText;
    private View.OnClickListener mDeleteClickListener;
    private SendGifExpressionOnClickListener mSendGifExpressionListener;
    /**
     * Iteration order of this map sets the order of the function items across pages.
     */
    private LinkedHashMap mFunctionData;
    private AdapterView.OnItemClickListener mFunctionItemClickListener;
    private ExpressionView.OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;
    /**
     * Remembered so the layout listener can show the right panel once the keyboard has closed.
     */
    private int showType = SHOW_FUNCTION_LAYOUT;
    private int mCurrentIndex = 0;
    // 功能面板相应
    private int mFuntionCurrentIndex = 0; //当前选中的功能项页数
    /**
     * Lets initLayout build the function pager only on its first call.
     */
    private boolean mIsFirstRun = true;
    private boolean mIsDefaultRun = true;
    private int height;
    /**
     * Baseline root height, taken on the first layout pass where the root measures nonzero; 0
     * means not yet captured.
     */
    private int mRootViewOrgHeight = 0;
    /**
     * Set by show() when the root height differs from the baseline, meaning the show waits for the
     * next layout pass near the baseline.
     */
    private boolean mShowTip = false;
    /**
     * Set when a deferred show runs, so the next layout pass at the baseline clears it instead of
     * reporting onInputManagerChange(false).
     */
    private boolean mCallBackTip = false;
    /**
     * When true, inserting an emotion code that pushes the text past 140 characters is undone.
     */
    private boolean inTraceLessMode = false;

    private View vRootView;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // If the root still measures 0, the baseline stays 0 and the next pass tries again,
            // with nothing else done.
            if (mRootViewOrgHeight == 0) {
                mRootViewOrgHeight = vRootView.getMeasuredHeight();
            }
            if (mRootViewOrgHeight > 0) {
                // Example: baseline 1800, keyboard shrinks the root to 1100, difference 700 is not
                // under 100, so the else branch hides the panel.
                if (isEqualsOrg()) {

                    if (mShowTip) {
                        mShowTip = false;
                        // The pending show runs 120 ms later on the panel's handler, shows the
                        // mode stored in showType and reports both visibility and input manager
                        // changes as true.
                        lyParentLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCallBackTip = true;
                                doShow(showType);
                                if (mOnExpressionStatusChangeListener != null) {
                                    mOnExpressionStatusChangeListener.onChange(true);
                                    mOnExpressionStatusChangeListener.onInputManagerChange(true);
                                }
                            }
                        }, 120);
                    } else if (!mCallBackTip) {
                        // Root is back near baseline with no pending show: reports the input
                        // manager as closed only when the panel is not showing.
                        if (mOnExpressionStatusChangeListener != null && !isShow())
                            mOnExpressionStatusChangeListener.onInputManagerChange(false);
                    } else {
                        mCallBackTip = false;
                    }
                } else {
                    // Root height is away from the baseline, so the panel is hidden and listeners
                    // hear onChange(false) and onInputManagerChange(true).
                    doHide();
                    if (mOnExpressionStatusChangeListener != null) {
                        mOnExpressionStatusChangeListener.onChange(false);
                    }
                    if (mOnExpressionStatusChangeListener != null) {
                        mOnExpressionStatusChangeListener.onInputManagerChange(true);
                    }
                }
            }
        }
    };

    public void setInTraceLessMode(boolean mode) {
        this.inTraceLessMode = mode;
    }

    /**
     * Tolerance check, e.g. baseline 1800 and current 1750 gives 50, under 100, so true.
     */
    private boolean isEqualsOrg() {// 100px 为一个 大约的范围
        return Math.abs(mRootViewOrgHeight - vRootView.getMeasuredHeight())
                < 100;
    }

    public void setOnFunctionItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mFunctionItemClickListener = onItemClickListener;
    }

    public void setOnExpressionStatusChangeListener(ExpressionView.OnExpressionStatusChangeListener listener) {
        mOnExpressionStatusChangeListener = listener;
    }

    public void showOnlyCharacterEmotion(boolean mNoTraceMode) {
        mEmotionPackageViewPager.showOnlyCharacterEmotion(mNoTraceMode);
    }

    /**
     * Inverted: the package indicator is visible when isVisible is false and invisible when it is
     * true.
     */
    public void setSecrets(boolean isVisible) {
        mEmotionPackageViewPager.getmEmotionPackageIndicator().setVisibility(!isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Makes one ImageView per emotion data set, gives it the default logo, then asks
     * ImageLoaderUtils to load the set's icon URL into it.
     */
    private void initTabLayout2(){
        List<IEmotionDataSet> emotionDataSets = EmotionDataManager.getInstance().getEmotionDataSet();
        int mGifExpressionTypeNum = emotionDataSets.size();
        ImageView gifViewTab[] = new ImageView[mGifExpressionTypeNum];
        String logoPath = "";
        int defaultLogoResourceId = R.drawable.smile_logo;
        for (int i = 0; i < mGifExpressionTypeNum; i++) {
            logoPath = emotionDataSets.get(i).getIconUrl();
            gifViewTab[i] = new ImageView(actParentActivity);
            // 加载图片
            gifViewTab[i].setImageResource(defaultLogoResourceId);
            ImageLoaderUtils
                    .displayGif(actParentActivity, false, logoPath, gifViewTab[i]);
        }
    }

    /**
     * Passes height 0, so initLayout leaves the panel's own layout height unchanged.
     */
    public MultExpressionView(Activity activity, EditText editText, View rootView,
                                 LinkedHashMap<Integer, Pair<Integer, String>> data) {
        this(activity, editText, rootView, 0, data, true);
    }

    public MultExpressionView(Activity activity, EditText editText, View rootView,
                                 LinkedHashMap<Integer, Pair<Integer, String>> data, boolean ifOnlyDefalutExpression) {
        this(activity, editText, rootView, 0, data, ifOnlyDefalutExpression);
    }

    /**
     * mFunctionData must be assigned before initLayout, which pages through it, and vRootView
     * before the layout listener is added, because the listener reads its height.
     */
    public MultExpressionView(Activity activity, EditText editText, View rootView, int height,
                                 LinkedHashMap<Integer, Pair<Integer, String>> data, boolean ifOnlyDefalutExpression) {
        actParentActivity = activity;
        // All these views must already be in the activity's content view, since they are looked up
        // by id rather than inflated.
        mFunctionLayout = (LinearLayout) activity.findViewById(R.id.session_function_item_padlayout);
        lyParentLayout = (FrameLayout) activity.findViewById(R.id.session_function_item_layout);
        mFunctionPager = (ViewPager) activity.findViewById(R.id.session_function_item_vPager);
        mFunctionVerSpace = (int) activity.getResources().getDimension(R.dimen.common_margin_dz3);

        mEmotionPackageViewPager = (EmotionPackageViewPager) activity.findViewById(R.id.epp_emotion);
        mEmotionPackageViewPager.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int viewType, int position, IEmotionDataItem clickItem) {

                // viewType 0 edits the input text; types 1 and 2 send the item through
                // mSendGifExpressionListener, which must be set beforehand because that call is
                // unguarded.
                switch (viewType) {
                    // 点击有内容类型
                    case 0:
                        String sSignalIcon;
                        // 类型 -2 为删除按钮
                        if (clickItem.getType() != -2) {
                            sSignalIcon = clickItem.getInfo();
                            // The item's info text is inserted at the selection end, not replacing
                            // any selected range.
                            StringBuffer buffer = new StringBuffer(
                                    mInputEditText.getText().toString());
                            int start = mInputEditText.getSelectionEnd();
                            buffer.insert(start, sSignalIcon);

                            // Example: 138 characters plus a 7-character code gives 145, over 140,
                            // so exactly the inserted span is deleted again.
                            if (inTraceLessMode) {
                                int l = buffer.length();
                                if (l > 140) {
                                    buffer.delete(start, start + sSignalIcon.length());
                                }
                            }

                            //这个正则需要根据所有表情款式的规格来写
                            SpannableString spannableString = ExpressionUtil.getExpressionString(actParentActivity,
                                    buffer.toString(),
                                    "\\[\\S*?\\]");
                            mInputEditText.setText(spannableString);
                            mInputEditText.setSelection(mInputEditText.getText().length());
                        } else if (mDeleteClickListener != null) {
                            mDeleteClickListener.onClick(view);
                        }
                        break;
                    case 1:
                        // 类型 -1 为添加表情按钮
                        if (clickItem.getType() == -1) {
                            ActivityIntentTools.gotoActivityNotFinish(actParentActivity, EmotionEditActivity.class);
                            return;
                        }
                        mSendGifExpressionListener.onClick(clickItem.getInfo(), clickItem.getFileId(), clickItem.getInfo());
                        break;
                    case 2:
                        mSendGifExpressionListener.onClick(clickItem.getInfo(), clickItem.getFileId(), clickItem.getInfo());
                        break;
                }
            }
        });
        this.height = height;
        mInputEditText = editText;
        mFunctionData = data;
        // Builds the function pager and dots once, resizing the panel only when height is
        // positive.
        initLayout(height);
        if (!ifOnlyDefalutExpression) {
            initTabLayout2();
        }
        this.vRootView = rootView;
        // Registered on the panel's tree; recycle() must remove it, or it keeps firing for the
        // activity's layouts.
        ViewTreeObserver observer = lyParentLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        //每次拉取最新的单独表情
        CustomEmotionModel.getInstance().syncCustomEmotion();
    }

    @SuppressLint("NewApi")
    public void recycle() {
        // Only API 16 exactly uses the newer method name; every other level calls the older one.
        if (Build.VERSION.SDK_INT == 16) {
            lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    }

    /**
     * 初始化公共布局
     */
    private void initLayout(int padH) {
        if (mFunctionItemW == 0) {
            int padW = actParentActivity.getResources().getDisplayMetrics().widthPixels;
            // A padH of 0 keeps the panel's XML height.
            if (padH > 0) {
                lyParentLayout.setLayoutParams(new LinearLayout.LayoutParams(padW, padH));
            }
            if (true == mIsFirstRun) {
                // Example: width 1080, pager padding 20 each side, no horizontal space: (1080 - 40
                // + 0) / 4 = 260.
                mFunctionItemW = (padW - mFunctionPager.getPaddingLeft() - mFunctionPager.getPaddingRight() + mFunctionHorSpace) / mFunctionColumn;
                mFunctionItemH = mFunctionItemW;
                int iTemp = (int) actParentActivity.getResources().getDimension(R.dimen.common_big_avatar_size);
                // If the cell is less than 35px taller than the big avatar size, it gets 8px more,
                // e.g. 260 - 240 = 20 gives 268.
                if (mFunctionItemH - iTemp < 35) {
                    mFunctionItemH = mFunctionItemH + 8;
                }
                // Two rows plus one vertical gap, vertical padding and 30px, e.g. 268 * 2 + 10 + 0
                // + 30 = 576.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(padW, mFunctionItemH * 2 + 1 * mFunctionVerSpace + mFunctionPager.getPaddingTop() + mFunctionPager.getPaddingBottom() + 30);
                mFunctionPager.setLayoutParams(lp);
                // Order matters: createFunctionGridView sets mFunctionPages, which
                // initFunctionDotLayout needs, and the dots must exist before loadImageDot
                // highlights one.
                initFunctionPager(createFunctionGridView());
                initFunctionDotLayout();
                loadImageDot(mFuntionCurrentIndex, R.id.session_function_item_imageDot);
            }
        }
        mIsFirstRun = false;
        mIsDefaultRun = true;
    }

    /**
     * 设置事件
     */

    public void setDeleteOnClickListener(View.OnClickListener clickListener) {
        mDeleteClickListener = clickListener;
    }

    /**
     * 设置发送表情点击事件
     *
     * @param clickListener
     */
    public void setSendGifExpressionOnClickListener(SendGifExpressionOnClickListener clickListener) {
        mSendGifExpressionListener = clickListener;
    }

    /**
     * In expression mode the emotion pager must be visible as well; in function mode only the
     * panel's visibility counts.
     */
    public boolean isShow() {
        if (showType == SHOW_EXPRESSION_LAYOUT) {
            return lyParentLayout.getVisibility() == View.VISIBLE && isExpressionShowing();
        }
        return lyParentLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isExpressionShowing() {
        return mEmotionPackageViewPager.getVisibility() == View.VISIBLE && lyParentLayout.getVisibility() == View.VISIBLE;
    }

    private void doShow(int showType) {
        lyParentLayout.setVisibility(View.VISIBLE);
        switch (showType) {
            case SHOW_EXPRESSION_LAYOUT:
                showExpression();
                break;
            default:
                hideExpression();
                break;
        }

    }

    private void doHide() {
        lyParentLayout.setVisibility(View.GONE);
    }

    /**
     * The function layout becomes INVISIBLE, not GONE, so both views keep sharing the panel's
     * space.
     */
    public void showExpression() {
        showType = SHOW_EXPRESSION_LAYOUT;
        mEmotionPackageViewPager.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.INVISIBLE);

    }

    //显示功能模块
    public void hideExpression() {
        showType = SHOW_FUNCTION_LAYOUT;
        mEmotionPackageViewPager.setVisibility(View.INVISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);
        loadImageDot(mFuntionCurrentIndex, R.id.session_function_item_imageDot);

    }

    /**
     * 0 is SHOW_FUNCTION_LAYOUT.
     */
    public void show() {
        show(0);
    }

    /**
     * showType is stored first because isShow depends on it, so a visible function panel asked for
     * expressions still proceeds. Unlike the listener's 100px tolerance, this needs the root
     * height to equal the baseline exactly; otherwise the show is deferred to the layout listener.
     */
    public void show(int showType) {
        this.showType = showType;
        if (!isShow()) {

            if (mRootViewOrgHeight == vRootView.getMeasuredHeight()) {
                doShow(showType);
                if (mOnExpressionStatusChangeListener != null) {
                    mOnExpressionStatusChangeListener.onChange(true);
                }
            } else {
                mShowTip = true;
            }
        }
    }

    /**
     * Hides at once and reports onChange(false), without waiting on the keyboard.
     */
    public void hide() {
        doHide();
        if (mOnExpressionStatusChangeListener != null) {
            mOnExpressionStatusChangeListener.onChange(false);
        }
    }

    /**
     * 创建功能图标滑动页面
     *
     * @return
     */
    private ArrayList<View> createFunctionGridView() {
        // Example: 10 items gives ceil(1.25) = 2 pages, with 8 on the first and 2 on the second;
        // an empty map gives 0 pages and no grids.
        mFunctionPages = (int) Math.ceil(mFunctionData.size() / (float) mFunctionItemPerPage);
        ArrayList<View> listViews = new ArrayList<View>();
        // One iterator is shared across pages, so each page continues where the previous one
        // stopped.
        Iterator iter = mFunctionData.entrySet().iterator();
        for (int i = 0; i < mFunctionPages; i++) {
            GridView view = new GridView(actParentActivity);
            view.setHorizontalSpacing(mFunctionHorSpace);
            view.setVerticalSpacing(mFunctionVerSpace);
            view.setNumColumns(mFunctionColumn);
            view.setSelector(actParentActivity.getResources().getDrawable(R.drawable.transparent_background));
            LinkedHashMap pageFunctionData = new LinkedHashMap();
            // 遍历每页数据
            for (int j = i * mFunctionItemPerPage; j < mFunctionData.size() && j < (i + 1) * mFunctionItemPerPage; j++) {
                if (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    pageFunctionData.put(entry.getKey(), entry.getValue());
                }
            }
            // This object is passed as the click listener, so cell clicks arrive at onClick below.
            view.setAdapter(new SessionFunctionPagerAdapter(actParentActivity, pageFunctionData, this));
            listViews.add(view);
        }
        return listViews;
    }

    // 适配器
    private void initFunctionPager(ArrayList<View> lv_funs) {
        mFunctionPager.setAdapter(new MyPagerAdapter(actParentActivity, lv_funs));
        mFunctionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Keeps the remembered page index and the highlighted dot in step with swiping.
            @Override
            public void onPageSelected(int arg0) {
                // 显示当前页的缩略图
                mFuntionCurrentIndex = arg0;
                loadImageDot(arg0, R.id.session_function_item_imageDot);
            }
        });
        mFunctionPager.setCurrentItem(0);
    }

    /**
     * 该函数功能：初始化功能布局的dot集合
     * 如果功能页少于2个的时候，则不显示下面的小黑点
     */
    private void initFunctionDotLayout() {
        // Old dots are removed first, so calling this again does not duplicate them; with fewer
        // than 2 pages the row stays empty.
        LinearLayout point = (LinearLayout) actParentActivity.findViewById(R.id.session_function_item_imageDot);
        point.removeAllViews();
        if (mFunctionPages >= 2) {
            // Each dot is as wide and high as the pressed drawable, with half that width as margin
            // on each side.
            int iDotW = actParentActivity.getResources().getDrawable(R.drawable.message_btn_display_press).getIntrinsicWidth();
            ImageView status[] = new ImageView[mFunctionPages];
            for (int i = 0; i < mFunctionPages; i++) {
                status[i] = new ImageView(actParentActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iDotW, iDotW);
                params.setMargins(iDotW / 2, 0, iDotW / 2, 0);
                status[i].setLayoutParams(params);
                point.addView(status[i]);
            }
        }
    }

    // 显示当前页的图片
    public void loadImageDot(int posIndex, int res) {
        // Every child must be an ImageView; a posIndex outside the children leaves all dots
        // normal, and an empty row does nothing.
        LinearLayout point = (LinearLayout) actParentActivity.findViewById(res);
        for (int i = 0; i < point.getChildCount(); i++) {
            if (i == posIndex) {
                ((ImageView) point.getChildAt(i)).setImageResource(R.drawable.message_btn_display_press);
            } else {
                ((ImageView) point.getChildAt(i)).setImageResource(R.drawable.message_btn_display_normal);
            }
        }
    }

    /**
     * Receives menu items found in a tagged view's tag; only reached when a function item listener
     * is also set.
     */
    MCloudMenuItemClickListener mMCloudMenuItemClickListener;

    public void setmCloudMenuItemClickListener(MCloudMenuItemClickListener mMCloudMenuItemClickListener) {
        this.mMCloudMenuItemClickListener = mMCloudMenuItemClickListener;
    }

    /**
     * Position comes from the view's tag, or from the tag of a view stored in that tag; the
     * listener gets a null parent and the view's id as the row id. A ChatBottomMenu tag goes to
     * the menu listener only, since iPosition stays null.
     */
    @Override
    public void onClick(View v) {
        if (null != mFunctionItemClickListener) {
            Integer iPosition = null;
            if (v.getTag() instanceof Integer) {
                iPosition = (Integer) v.getTag();
            } else if (v.getTag() instanceof View) {
                Object obj = ((View) v.getTag()).getTag();
                if (obj instanceof Integer) {
                    iPosition = (Integer) ((View) v.getTag()).getTag();
                    mFunctionItemClickListener.onItemClick(null, v, iPosition, v.getId());
                    return;
                } else if (obj instanceof ChatBottomMenu) {
                    ChatBottomMenu chatBottomMenu = (ChatBottomMenu) ((View) v.getTag()).getTag();
                    if (mMCloudMenuItemClickListener != null) {
                        mMCloudMenuItemClickListener.itemClick(chatBottomMenu);
                    }
                }
            }
            if (null != iPosition) {
                mFunctionItemClickListener.onItemClick(null, v, iPosition, v.getId());
            }
        }
    }


    /**
     * Callbacks for sending picked emotions; the emotion pager click handler calls only the String
     * overload, with the item's info as both first and third arguments.
     */
    public static interface SendGifExpressionOnClickListener {
        /**
         * 点击发送gif表情事件
         *
         * @param strTopicId
         */
        public void onClick(String strTopicId, String fileId, String expression);

        /**
         * 点击发送gif表情事件
         *
         * @param uri
         */
        public void onClick(Uri uri, String fileId);
    }

    /**
     * Handles a bottom menu entry found in a function cell's tags.
     */
    public static interface MCloudMenuItemClickListener {
        public void itemClick(ChatBottomMenu chatBottomMenu);
    }


}
