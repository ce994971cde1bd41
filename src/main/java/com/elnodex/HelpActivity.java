package com.elnodex;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One screen of help text in the chosen language.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setTextColor(getResources().getColor(R.color.white));
		text.setPadding(48, 32, 48, 32);
		// 1 is Chinese, as on the home screen; any other language shows the English text.
		text.setText(MyApplication.userInfo.getInt("language", 1) == 1 ? R.string.helpch : R.string.helpen);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
