package com.melvenix.android.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 使用 Fragment 与 ActionBar 的界面基类
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
