/*
 * Report form that shows the signed-in user's full name, when there is one, and two checkboxes for
 * choosing between a problem report and feedback. The send button only pops up a success dialog
 * whose confirm button goes back, and the cancel icon goes back directly.
 */
package com.cyvalor.starepaper.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvalor.starepaper.R;

public class EpaperSendReportActivity extends AppCompatActivity implements View.OnClickListener{

	CheckBox problem, feedBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epaper_send_report);

		getSupportActionBar().hide();

		TextView name = (TextView) findViewById(R.id.et_name);

		if(BaseActivity.currentUser != null){
			name.setText(BaseActivity.currentUser.getFirstName() + " " + BaseActivity.currentUser.getLastName());
		}

		ImageView cancel = (ImageView) findViewById(R.id.iv_cancel);
		cancel.setOnClickListener(this);

		Button send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(this);

		problem = (CheckBox) findViewById(R.id.problem_check);
		feedBack = (CheckBox) findViewById(R.id.feedback_check);

		// The two boxes act as a single choice. Tapping either one checks it and clears the other,
		// and tapping a box that is already checked keeps it checked instead of toggling it off.
		problem.setOnClickListener(v -> {
			feedBack.setChecked(false);
			problem.setChecked(true);
		});

		feedBack.setOnClickListener(v -> {
			problem.setChecked(false);
			feedBack.setChecked(true);
		});
	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by comparing the view with the one found by its ID.
		if(view == findViewById(R.id.iv_cancel)){
			onBackPressed();
		} else if(view == findViewById(R.id.btn_send)){
			new AlertDialog.Builder(this)
			    .setTitle("Success")
			    .setMessage("Report sent successfully")
			    .setPositiveButton(android.R.string.yes, (dialog, which) -> onBackPressed()).show();
		}

	}
}
