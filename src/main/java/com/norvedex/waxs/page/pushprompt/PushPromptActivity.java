/*
 * Shows a push message's text on a screen of its own. start puts the text into the intent,
 * initDatas reads it back into the text view, and the OK button closes the screen.
 */
package com.norvedex.waxs.page.pushprompt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.R;

/**
 * The text of a type-4 push ("desc" of the push payload), shown as a prompt over the main screen
 * until the user closes it.
 */
public class PushPromptActivity extends BaseActivity {

    public static final String EXTRA_DESC = "desc";

    /**
     * Needs an Activity, because the intent carries no new-task flag.
     */
    public static void start(Activity activity, String desc) {
        Intent intent = new Intent(activity, PushPromptActivity.class);
        intent.putExtra(EXTRA_DESC, desc);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_push_prompt;
    }

    @Override
    public String getPageName() {
        return "推送消息提示";
    }

    @Override
    public void configViews() {
        findViewById(R.id.push_prompt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initDatas() {
        TextView descView = findViewById(R.id.push_prompt_desc);
        // A missing extra gives null, which shows as empty text.
        descView.setText(getIntent().getStringExtra(EXTRA_DESC));
    }
}
