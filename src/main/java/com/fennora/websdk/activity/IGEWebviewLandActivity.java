/*
 * Adds no behaviour of its own: onCreate only passes through to WebviewActivity.
 */
package com.fennora.websdk.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class IGEWebviewLandActivity extends WebviewActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
