/*
 * Runs the first screen of job posting. It edits the shared static Util.draftJob through text
 * watchers and a date picker, so the draft matches the fields without any save step. The "next"
 * button checks the draft and opens CreateJobStep2Activity for a result; a RESULT_OK from that
 * step closes this screen with RESULT_OK too. The draft is replaced with a new Job in onDestroy
 * and when the user confirms discarding it on back. onActivityResult also turns camera, file and
 * crop results into the background of the picture view.
 */
package com.talvitec.jobpannelbside;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CreateJobStep1Activity extends BaseActivity {
	/**
	 * Request codes that tell results apart in onActivityResult; 999 marks the return from step 2.
	 */
	private final int PICK_FROM_CAMERA = 0;
	private final int PICK_FROM_FILE = 1;
	private final int PIC_CROP = 2;
	private final int CREATE_POSITION_2_ACTIVITY = 999;
	private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
	private View mChangePicView;
	private TextView mDatePickerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_job_step1);
		setupNavigationBar("发布职位", true);
		TextView rightButton = getNavigationBarRightButton();
		rightButton.setText("下一步");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order and stop at the first failure; for example, a low salary of
				// 3000 with a high of 2000 passes the first two and shows the third toast.
				if (Util.draftJob.getName() == null || Util.draftJob.getName().length() == 0) {
					Util.displayToast(CreateJobStep1Activity.this, "职位名称不能为空");
				} else if (Util.draftJob.getSalaryLow() <= 0) {
					Util.displayToast(CreateJobStep1Activity.this, "起点工资不能小于0");
				} else if (Util.draftJob.getSalaryHigh() < Util.draftJob.getSalaryLow()) {
					Util.displayToast(CreateJobStep1Activity.this, "最高工资不能小于起点工资");
				} else if (Util.draftJob.getExpireDate() == null) {
					Util.displayToast(CreateJobStep1Activity.this, "截止日期不能为空");
				} else {
					Intent intent = new Intent(CreateJobStep1Activity.this, CreateJobStep2Activity.class);
					startActivityForResult(intent, CREATE_POSITION_2_ACTIVITY);
				}
			}
		});
		
		TextView company_name_tv = (TextView) findViewById(R.id.company_name_tv);
		// Util.company must already be loaded when this screen opens.
		company_name_tv.setText(Util.company.getName());
		
		mChangePicView = findViewById(R.id.change_pic);
		mChangePicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no action on tap
			}
		});
		
		mDatePickerView = (TextView) findViewById(R.id.date_picker);
		mDatePickerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(CreateJobStep1Activity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is 0-based, hence the +1; the label is unpadded y-M-d, while
						// the draft gets a padded yyyyMMdd string converted by Util.stringToDate.
						String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						mDatePickerView.setText(date);
						Util.draftJob.setExpireDate(Util.stringToDate(String.format("%04d%02d%02d", year, monthOfYear+1, dayOfMonth)));
					}
				} ,calendar.get(Calendar.YEAR) ,calendar.get(Calendar.MONTH) ,calendar.get(Calendar.DAY_OF_MONTH));
				// Subtracting one second keeps today from falling before the minimum, so today can
				// still be picked while earlier days are blocked.
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				dialog.show();
			}
		});
		
		// job name
		final EditText jobNameET = (EditText)findViewById(R.id.job_name_et);
		jobNameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				Util.draftJob.setName(jobNameET.getText().toString());
			}
		});
		
		// salary
		final EditText salaryLowET = (EditText)findViewById(R.id.salary_low_et);
		salaryLowET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				String salaryString = salaryLowET.getText().toString();
				// Empty or unparsable text, including values too large for an int, becomes 0,
				// which the "next" checks then reject as a salary that is too low.
				if (salaryString.length() == 0) Util.draftJob.setSalaryLow(0);
				else {
					try {
						Util.draftJob.setSalaryLow(Integer.parseInt(salaryString));
					} catch (NumberFormatException e) {
						Util.draftJob.setSalaryLow(0);
					}
				}
			}
		});
		final EditText salaryHighET = (EditText)findViewById(R.id.salary_high_et);
		salaryHighET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				String salaryString = salaryHighET.getText().toString();
				// A high salary of 0 fails the "next" check whenever the low salary is positive,
				// because 0 is less than the low value.
				if (salaryString.length() == 0) Util.draftJob.setSalaryHigh(0);
				else {
					try {
						Util.draftJob.setSalaryHigh(Integer.parseInt(salaryString));
					} catch (NumberFormatException e) {
						Util.draftJob.setSalaryHigh(0);
					}
				}
			}
		});
		// highlight
		EditText jobHighlightET = (EditText)findViewById(R.id.job_highlight_et);
		jobHighlightET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				Util.draftJob.setHighlight(jobHighlightET.getText().toString());
			}
		});
		// Restoring the fields fires the watchers, which write the same values back into the
		// draft; salaries of 0 leave their fields empty.
		if (Util.draftJob.getName() != null) jobNameET.setText(Util.draftJob.getName());
		if (Util.draftJob.getSalaryLow() > 0) salaryLowET.setText("" + Util.draftJob.getSalaryLow());
		if (Util.draftJob.getSalaryHigh() > 0) salaryHighET.setText(""+Util.draftJob.getSalaryHigh());
		if (Util.draftJob.getExpireDate() != null) mDatePickerView.setText(Util.dateToStringDisplay(Util.draftJob.getExpireDate()));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so cancelled picks, crops or step-2 exits change nothing
		// here.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_FILE) {
				// The file pick is read back from the temp file at the root of external storage;
				// decodeFile gives null if it cannot be decoded.
				String path = Environment.getExternalStorageDirectory() + "/"  + TEMP_PHOTO_FILE;
				Bitmap selectedImage = BitmapFactory.decodeFile(path);
				// setBackground exists from API 16; older devices use setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackgroundV16Plus(mChangePicView, selectedImage);
				} else {
					setBackgroundV16Minus(mChangePicView, selectedImage);
				}
			} else if (requestCode == PICK_FROM_CAMERA) {
				// A camera result is sent on to the crop action using the temp file's URI;
				// "return-data" asks for the cropped bitmap in the result extras under "data".
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(getTempUri(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 64);
				intent.putExtra("aspectY", 23);
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PIC_CROP);
			} else if (requestCode == PIC_CROP) {
				if (data != null) {
					Bitmap thePic = data.getExtras().getParcelable("data");
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						setBackgroundV16Plus(mChangePicView, thePic);
					} else {
						setBackgroundV16Minus(mChangePicView, thePic);
					}
				}
			} else if (requestCode == CREATE_POSITION_2_ACTIVITY) {
				// Passes step 2's success on to whoever started this screen, then closes.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replacing the draft here means the next posting starts blank.
		Util.draftJob = new Job();
	}
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it only closes after the user confirms
		// discarding the draft, which clears it first.
		Util.showStandardDialog(this, "确认删除草稿？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Util.draftJob = new Job();
				CreateJobStep1Activity.this.finish();
			}
		});
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundV16Plus(View v, Bitmap thePic) {
		v.setBackground(new BitmapDrawable(getResources(), thePic));
	}
	private void setBackgroundV16Minus(View v, Bitmap thePic) {
		v.setBackgroundDrawable(new BitmapDrawable(thePic));
	}
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	/**
	 * The temp file is only created when external storage is mounted; otherwise the method returns
	 * null.
	 */
	private File getTempFile() {
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file =
					new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return file;
	}
}
