package com.sybenex.fuxing.manager;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类（BaseActivity继承），v7 AlertDialog与getSupportFragmentManager由AppCompatActivity提供
 */
public class DimensionManagerActivity extends AppCompatActivity {
}
