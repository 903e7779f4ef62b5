/*
 * Shows the static activity_text layout and does nothing else.
 */
package com.talvatia.sxzjy.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvatia.sxzjy.R;

public class TextActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
    }
}
