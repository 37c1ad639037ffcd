/*
 * Shows a full-screen modal popup in which the user steps through category, grade and subject
 * indexes with left/right arrow buttons, starting from values restored from the "Option"
 * SharedPreferences. Building the object shows the popup at once. The three int fields are shared
 * state, read and changed by every arrow listener and saved by the submit listener. Submit stores
 * the indexes, closes the popup and calls setOption, which runs SetOption on a worker thread.
 * SetOptionHandler then closes the progress dialog and shows a toast chosen by the message code.
 */
package com.selvinia.zuoyeshenqi.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.constant.PublicVariable;
import com.selvinia.zuoyeshenqi.socket.SetOption;
import com.selvinia.zuoyeshenqi.util.BinHexOct;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

public class OptionPopview {

	private Context context;
	private View parentView;
	private ProgressDialog progressDialog;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * constructor must run on a thread with a Looper. Messages that SetOption sends from the
	 * worker thread are then handled on that thread.
	 */
	private Handler handler = new SetOptionHandler();
	/**
	 * Indexes into PublicVariable.CATEGORY_ARR, GRADE_ARR and SUBJECT_ARR; each stays 0 when no
	 * value was saved.
	 */
	private int category = 0;
	private int grade = 0;
	private int subject = 0;

	/**
	 * There is no separate show method: the popup appears during construction, so parentView must
	 * already be attached to a window.
	 */
	public OptionPopview(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		showPopview();
	}

	/**
	 * JELLY_BEAN is the API level needed by View.setBackground, which is called on popView below.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showPopview() {
		// 实例化pop
		View popView = LayoutInflater.from(context).inflate(
				R.layout.popview_option, null);
		// The fourth argument makes the popup focusable, so it takes key events instead of the
		// activity underneath.
		final PopupWindow pop_Group = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop_Group.setContentView(popView);
		// 设置背景
		pop_Group.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.disadle_bg));
		// 显示位置
		pop_Group.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		pop_Group.setOutsideTouchable(false);
		pop_Group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popView.setBackground(new BitmapDrawable());
		// Focus in touch mode is needed so the OnKeyListener below receives the back key.
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		popView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop_Group.dismiss();
				}
				// Returns false even after dismissing, so the key event is not marked as consumed.
				return false;
			}
		});
		final TextView text_Category = (TextView) popView
				.findViewById(R.id.popview_option_TextView_category_Content);
		final TextView text_Grade = (TextView) popView
				.findViewById(R.id.popview_option_TextView_grade_Content);
		final TextView text_Subject = (TextView) popView
				.findViewById(R.id.popview_option_TextView_subject_Content);
		SharedPreferences sp_Oprion = context.getSharedPreferences("Option",
				Context.MODE_PRIVATE);
		// A value is restored only if its key exists. The stored string is converted with
		// BinHexOct.hex2Dec and used directly as an array index, so it must fall within that
		// array.
		if (sp_Oprion.getString("category", null) != null) {
			category = BinHexOct.hex2Dec(sp_Oprion.getString("category", null));
			text_Category.setText(PublicVariable.CATEGORY_ARR[category]);
		}
		if (sp_Oprion.getString("grade", null) != null) {
			grade = BinHexOct.hex2Dec(sp_Oprion.getString("grade", null));
			text_Grade.setText(PublicVariable.GRADE_ARR[grade]);
		}
		if (sp_Oprion.getString("subject", null) != null) {
			subject = BinHexOct.hex2Dec(sp_Oprion.getString("subject", null));
			text_Subject.setText(PublicVariable.SUBJECT_ARR[subject]);
		}
		Button btn_Cancel = (Button) popView
				.findViewById(R.id.popview_option_Button_cancel);
		Button btn_Submit = (Button) popView
				.findViewById(R.id.popview_option_Button_submit);
		final Button btn_Categoryleft = (Button) popView
				.findViewById(R.id.popview_option_Button_categoryleft);
		final Button btn_Categoryright = (Button) popView
				.findViewById(R.id.popview_option_Button_categoryright);
		final Button btn_Gradeleft = (Button) popView
				.findViewById(R.id.popview_option_Button_gradeleft);
		final Button btn_Graderight = (Button) popView
				.findViewById(R.id.popview_option_Button_graderight);
		final Button btn_Subjectleft = (Button) popView
				.findViewById(R.id.popview_option_Button_subjectleft);
		final Button btn_Subjectright = (Button) popView
				.findViewById(R.id.popview_option_Button_subjectright);
		btn_Cancel.setOnTouchListener(UtilHelper.touchLight);
		btn_Submit.setOnTouchListener(UtilHelper.touchLight);
		// Restored indexes only hide arrows here and never show them. An index at either end of
		// its range hides that side's arrow.
		if (category == 0) {
			btn_Categoryleft.setVisibility(View.INVISIBLE);
		}
		if (category == PublicVariable.CATEGORY_ARR.length - 1) {
			btn_Categoryright.setVisibility(View.INVISIBLE);
			// The last category stops grade at index 3 (see the Graderight listener), so a
			// restored grade of 3 hides the right arrow there.
			if (grade == 3) {
				btn_Graderight.setVisibility(View.INVISIBLE);
			}
		}
		// In category 1 subject stops at index 3, so a restored subject of 3 also hides the right
		// subject arrow.
		if (category == 1 && subject == 3) {
			btn_Subjectright.setVisibility(View.INVISIBLE);
		}
		if (grade == 0) {
			btn_Gradeleft.setVisibility(View.INVISIBLE);
		}
		if (grade == PublicVariable.GRADE_ARR.length - 1) {
			btn_Graderight.setVisibility(View.INVISIBLE);
		}
		if (subject == 0) {
			btn_Subjectleft.setVisibility(View.INVISIBLE);
		}
		if (subject == PublicVariable.SUBJECT_ARR.length - 1) {
			btn_Subjectright.setVisibility(View.INVISIBLE);
		}
		btn_Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_Group.dismiss();
			}
		});
		// Each index is passed through dec2Hex, then hexTo2Byte with the hex string's length,
		// before it is stored. commit writes synchronously, so all three values are saved before
		// setOption runs.
		btn_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp_Oprion = context.getSharedPreferences(
						"Option", Context.MODE_PRIVATE);
				sp_Oprion
						.edit()
						.putString(
								"category",
								BinHexOct.hexTo2Byte(
										BinHexOct.dec2Hex(category).length(),
										BinHexOct.dec2Hex(category))).commit();
				sp_Oprion.edit()
						.putString(
								"grade",
								BinHexOct.hexTo2Byte(
										BinHexOct.dec2Hex(grade).length(),
										BinHexOct.dec2Hex(grade))).commit();
				sp_Oprion.edit()
						.putString(
								"subject",
								BinHexOct.hexTo2Byte(
										BinHexOct.dec2Hex(subject).length(),
										BinHexOct.dec2Hex(subject))).commit();
				// The popup is dismissed before setOption shows its progress dialog.
				pop_Group.dismiss();
				setOption();
			}
		});
		// The grade and subject ranges depend on category, so changing category resets both to 0.
		// It also sets their arrows to left hidden and right shown.
		btn_Categoryleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (category != 0) {
					category -= 1;
					text_Category.setText(PublicVariable.CATEGORY_ARR[category]);
					grade = 0;
					text_Grade
							.setText(PublicVariable.GRADE_ARR[grade]);
					btn_Gradeleft.setVisibility(View.INVISIBLE);
					btn_Graderight.setVisibility(View.VISIBLE);
					subject = 0;
					text_Subject.setText(PublicVariable.SUBJECT_ARR[subject]);
					btn_Subjectleft.setVisibility(View.INVISIBLE);
					btn_Subjectright.setVisibility(View.VISIBLE);
					if (category == 0) {
						btn_Categoryleft.setVisibility(View.INVISIBLE);
					}
					// For example, moving from the last category to the one before it brings the
					// right arrow back.
					if (category != PublicVariable.CATEGORY_ARR.length - 1) {
						btn_Categoryright.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Mirror of the left-category listener. Reaching the last index hides the right arrow, and
		// leaving index 0 shows the left arrow.
		btn_Categoryright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (category != PublicVariable.CATEGORY_ARR.length - 1) {
					category += 1;
					text_Category.setText(PublicVariable.CATEGORY_ARR[category]);
					grade = 0;
					text_Grade
							.setText(PublicVariable.GRADE_ARR[grade]);
					btn_Gradeleft.setVisibility(View.INVISIBLE);
					btn_Graderight.setVisibility(View.VISIBLE);
					subject = 0;
					text_Subject.setText(PublicVariable.SUBJECT_ARR[subject]);
					btn_Subjectleft.setVisibility(View.INVISIBLE);
					btn_Subjectright.setVisibility(View.VISIBLE);
					if (category == PublicVariable.CATEGORY_ARR.length - 1) {
						btn_Categoryright.setVisibility(View.INVISIBLE);
					}
					if (category != 0) {
						btn_Categoryleft.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Lowers grade by one and hides the left arrow on reaching 0. The right arrow is shown
		// again after any step down.
		btn_Gradeleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (grade != 0) {
					grade -= 1;
					text_Grade.setText(PublicVariable.GRADE_ARR[grade]);
					if (grade == 0) {
						btn_Gradeleft.setVisibility(View.INVISIBLE);
					}
					if (grade != PublicVariable.GRADE_ARR.length) {
						btn_Graderight.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		btn_Graderight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the last category only allows grades up to index 3
				if (category == PublicVariable.CATEGORY_ARR.length - 1) {
					// The `< 4` check together with hiding the arrow at 3 keeps grade at 3 or
					// below. For example, grade 2 becomes 3 on a click and the arrow disappears,
					// so no further click can happen.
					if (grade < 4) {
						grade += 1;
						text_Grade
								.setText(PublicVariable.GRADE_ARR[grade]);
						if (grade == 3) {
							btn_Graderight.setVisibility(View.INVISIBLE);
						}
						if (grade != 0) {
							btn_Gradeleft.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// In other categories the last index of GRADE_ARR is the upper bound.
					if (grade != PublicVariable.GRADE_ARR.length - 1) {
						grade += 1;
						text_Grade
								.setText(PublicVariable.GRADE_ARR[grade]);
						if (grade == PublicVariable.GRADE_ARR.length - 1) {
							btn_Graderight.setVisibility(View.INVISIBLE);
						}
						if (grade != 0) {
							btn_Gradeleft.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		// Lowers subject by one and hides the left arrow on reaching 0. The right arrow is shown
		// again after stepping down from any value.
		btn_Subjectleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (subject != 0) {
					subject -= 1;
					text_Subject.setText(PublicVariable.SUBJECT_ARR[subject]);
					if (subject == 0) {
						btn_Subjectleft.setVisibility(View.INVISIBLE);
					}
					if (subject != PublicVariable.GRADE_ARR.length) {
						btn_Subjectright.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		btn_Subjectright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// category 1 only allows subjects up to index 3
				if (category == 1) {
					// Same cap as for grade: subject 2 becomes 3 on a click and the right arrow
					// hides, so category 1 never goes past index 3.
					if (subject < 4) {
						subject += 1;
						text_Subject.setText(PublicVariable.SUBJECT_ARR[subject]);
						if (subject == 3) {
							btn_Subjectright.setVisibility(View.INVISIBLE);
						}
						if (subject != 0) {
							btn_Subjectleft.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// In other categories the last index of SUBJECT_ARR is the upper bound.
					if (subject != PublicVariable.SUBJECT_ARR.length - 1) {
						subject += 1;
						text_Subject.setText(PublicVariable.SUBJECT_ARR[subject]);
						if (subject == PublicVariable.SUBJECT_ARR.length - 1) {
							btn_Subjectright.setVisibility(View.INVISIBLE);
						}
						if (subject != 0) {
							btn_Subjectleft.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Shows a progress dialog that the back key can cancel but an outside touch cannot.
	 * SetOption's socket work then runs on a new thread, because Android forbids network I/O on
	 * the main thread.
	 */
	protected void setOption() {
		progressDialog = ProgressDialog.show(context, null, "正在发送请求，请稍后...",
				false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				// SetOption gets the handler so it can post its result code back to the thread
				// that owns the dialog and can show toasts.
				SetOption setOption = new SetOption(handler, context);
				setOption.setOptionSocket();
			}
		}.start();
	}

	/**
	 * Result codes: -1 means the network connection failed, 0 means the setting failed and the
	 * user should retry, and 1 means success. Each code dismisses the progress dialog first. Any
	 * other code is ignored and leaves the dialog on screen.
	 */
	@SuppressLint("HandlerLeak")
	private class SetOptionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// The null check covers a message that arrives before setOption has assigned the
				// dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "设置失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
