/*
 * Renders HTML text passed in the "content" extra, but only when the launching intent's integer
 * selector is 6. For any other selector value, the layout is shown with no title and no text set.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;

/**
 * 
 * 文件名：AgreeActivity
 * 功能描述：节点要点
 * 
 */
public class AgreeActivity extends BaseActivity {
	private TextView tv_content;
	private int flag;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about_agree);
		init();
	}

	private void init() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		// The selector is read from "flag" first, and from "from" only when "flag" is absent or
		// -1. For example, an intent carrying only from=6 still reaches case 6.
		flag = getIntent().getIntExtra("flag", -1);
		if (flag == -1) {
			flag = getIntent().getIntExtra("from", -1);
		}
		switch (flag) {
		case 6:
			initTitleBar("节点要点");
			try {
				text = getIntent().getStringExtra("content");
			} catch (Exception e) {
				text = "";
			}
			// A missing extra becomes an empty string, so Html.fromHtml always gets non-null
			// input.
			if (text == null) {
				text = "";
			}
			tv_content.setText(getResources().getString(R.string.jia1));
			tv_content.setText(Html.fromHtml(text));
			break;
		}
	}
}
