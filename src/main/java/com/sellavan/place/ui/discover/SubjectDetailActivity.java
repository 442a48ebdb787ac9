/*
 * Opens the subject detail screen: the "subjectid" intent extra is handed to a new
 * SubjectDetailActivityFragment as its argument, and the fragment is placed in the R.id.fragment
 * container.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

/**
 * 发现–专题详细页: holds SubjectDetailActivityFragment for the "subjectid" extra.
 */
public class SubjectDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        Bundle bundle = new Bundle();
        SubjectDetailActivityFragment f = new SubjectDetailActivityFragment();
        // An intent without the extra passes -1 on to the fragment.
        bundle.putInt("subjectid", getIntent().getIntExtra("subjectid", -1));
        f.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f).commit();
    }
}
