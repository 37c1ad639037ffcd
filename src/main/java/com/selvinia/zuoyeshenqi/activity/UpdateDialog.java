/*
 * Shows an update prompt as an activity. It reads a "url" string extra from the launching intent,
 * then wires two buttons: cancel just closes the screen, and confirm hands the url to whatever app
 * handles ACTION_VIEW before closing.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvinia.zuoyeshenqi.R;

/**
 * 
 * @Description 升级对话框
 *
 */
public class UpdateDialog extends Activity {

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatedialog);

		getIntentData();
		initButton();
	}

	/**
	 * Runs from onCreate before any click can happen, so the confirm handler always sees the value
	 * taken from the intent.
	 */
	private void getIntentData() {
		url = this.getIntent().getStringExtra("url");
	}

	private void initButton() {
		Button btn_Cancel = (Button) findViewById(R.id.popview_update_Button_cancel);
		Button btn_Confirm = (Button) findViewById(R.id.popview_update_Button_confirm);

		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				// Finishing after starting the viewer removes the prompt, so going back from the
				// viewer does not show it again.
				finish();
			}
		});
	}

}
