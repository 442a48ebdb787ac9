/*
 * Hosts a ChatFragment in R.id.fragment_chat, copying the "user" and "needRefreshNotice" intent
 * extras into the fragment's arguments, where the fragment reads them during setup.
 */
package com.sellavan.place.ui.notice;

import android.os.Bundle;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Bundle bundle = new Bundle();
        ChatFragment chatFragment = new ChatFragment();

        Serializable other = getIntent().getSerializableExtra("user");
        // A missing extra defaults to false, so the fragment then posts no notice-refresh event.
        boolean isNeedRefershUnreadChatNum = getIntent().getBooleanExtra("needRefreshNotice", false);
        bundle.putSerializable("user", other);
        bundle.putBoolean("needRefreshNotice", isNeedRefershUnreadChatNum);
        chatFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_chat, chatFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags Bugly crash reports with a fixed scene id each time this screen resumes.
        CrashReport.setUserSceneTag(this, 6399);
    }

}
