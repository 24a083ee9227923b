package com.melvenix.android.base;

import android.app.Activity;

/**
 * 普通界面的基类（不使用 Fragment 与 ActionBar 的界面）
 */
public class BaseActivity extends Activity {
}
