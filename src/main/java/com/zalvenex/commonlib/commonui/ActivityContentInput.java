/*
 * Gets one line of text from the user and returns it to the caller. The layout is driven by the
 * "content_input" string array extra. Index 0 picks the mode: "content_input_normal",
 * "content_input_price" or "content_input_comment". Index 1 is the title, index 2 is the starting
 * value or hint, and index 3 is either a unit index (price mode) or a note (comment mode). initUI
 * fills the views from that array and may add a length-limit watcher. On confirm, onClick writes
 * the edited values back into the same array and hands it to activityOut. The radio group's tag
 * carries the chosen unit index (0, 1 or 2) from setup through to confirm.
 */
package com.zalvenex.commonlib.commonui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;

public class ActivityContentInput extends BenbenBaseActivity {

	private EditText etContent;
	private RadioGroup radio_count_type;
	private Button bnUnitType;
	
	private TextView tvComment;
	private TextView tvTitlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_content_input);
		initUI();
	}

	void initUI() {
		radio_count_type = (RadioGroup) this
				.findViewById(R.id.radio_count_type);
		// Keeps the group's tag in step with the checked button, because confirm reads the tag and
		// not the checked id: radiobtn_dun gives 0, radiobtn_fang gives 1, and any other id gives
		// 2.
		radio_count_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radiobtn_dun) {
							radio_count_type.setTag(0);
						} else if (checkedId == R.id.radiobtn_fang) {
							radio_count_type.setTag(1);
						} else {
							radio_count_type.setTag(2);
						}
					}
				});

		etContent = (EditText) this.findViewById(R.id.content_input);
		bnUnitType = (Button) this.findViewById(R.id.content_price);
		tvComment = (TextView) this.findViewById(R.id.content_comment);
		tvTitlename = (TextView) this.findViewById(R.id.titlename);

		bnUnitType.setOnClickListener(this);
		this.findViewById(R.id.backbtn).setOnClickListener(this);
		this.findViewById(R.id.confirmbtn).setOnClickListener(this);

		Bundle b = this.getIntent().getExtras();
		String[] stt = b.getStringArray("content_input");
		// Views are set up only when the array has at least a mode and a title. With a missing or
		// one-element array, the layout stays as inflated and no watcher is added.
		if (stt != null && stt.length > 1) {
			tvComment.setVisibility(View.GONE);
			bnUnitType.setVisibility(View.GONE);

			// 价格
			if (stt[0].equalsIgnoreCase("content_input_price")) {
				// In price mode the branch at the content_input_normal_type check also runs. That
				// setInputType call replaces this one with the extra's value, or with
				// TYPE_CLASS_TEXT when the extra is absent.
				etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
				radio_count_type.setVisibility(View.VISIBLE);
				// Maps stt[3] to a unit. "0" gives tag 0 and radiobtn_dun, "1" gives tag 1 and
				// radiobtn_fang, and any other value gives 2. For example, {"content_input_price",
				// "T", "5", "1"} checks radiobtn_fang and tags both views 1. With fewer than four
				// elements, no button is checked and the tag stays unset.
				if (stt.length > 3) {
					if (stt[3].equalsIgnoreCase("0")) {
						bnUnitType.setText("单位：元/吨");
						bnUnitType.setTag(0);
						radio_count_type.check(R.id.radiobtn_dun);
						radio_count_type.setTag(0);
					} else if (stt[3].equalsIgnoreCase("1")) {
						bnUnitType.setText("单位：元/方");
						bnUnitType.setTag(1);
						radio_count_type.check(R.id.radiobtn_fang);
						radio_count_type.setTag(1);
					} else {
						bnUnitType.setText("单位：元/件");
						radio_count_type.check(R.id.radiobtn_jian);
						bnUnitType.setTag(2);
						radio_count_type.setTag(2);
					}
				}
			}
             // 评论
			if (stt[0].equalsIgnoreCase("content_input_comment")) {
				tvComment.setVisibility(View.VISIBLE);
				if (stt.length > 3) {
					tvComment.setText(stt[3]);
				}
			}

			// Null clears the field. The placeholder values "0.0", "未知", "4" and "0" become hints,
			// so the field starts empty. Any other value is put in as real text.
			if (stt.length > 2) {
				if(stt[2] == null){
					etContent.setText("");
				}
				else if (stt[2].equals("0.0")) {
					etContent.setHint("0.0");
				} else if (stt[2].equals("未知")) {
					etContent.setHint("未知");
				} else if (stt[2].equals("4")) {
					etContent.setHint("4");
				} else if (stt[2].equals("0")) {
					etContent.setHint("0");
				} else {
					etContent.setText(stt[2]);
				}
			}

			if (stt[1].equals("关键词")) {
				etContent.setHint("关键词");
			}

			if (etContent.getText().toString().length() > 0) {
				etContent.setSelection(etContent.getText().length());// 设置光标在文字末尾
			}
			// 设置title
			tvTitlename.setText(stt[1]);

			if (stt[0].equalsIgnoreCase("content_input_normal")
					|| stt[0].equalsIgnoreCase("content_input_price")
					|| stt[0].equalsIgnoreCase("content_input_comment")) {
				// A limit of 0, the default when the extra is absent, turns length checking off.
				final int textLimit = b.getInt(
						"content_input_normal_limit", 0);
				int textType = b.getInt("content_input_normal_type",
						InputType.TYPE_CLASS_TEXT);
				etContent.setInputType(textType);
				etContent.addTextChangedListener(new TextWatcher() {
					private CharSequence temp;// 监听前的文本
					private int selectionStart;
					private int selectionEnd;
					private boolean isEdit = true;

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						temp = s;
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (textLimit != 0) {
							/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
							selectionStart = etContent.getSelectionStart();
							selectionEnd = etContent.getSelectionEnd();
							// When the text is past the limit, the range from one before the
							// cursor up to the selection end is deleted. That drops the character
							// just typed. The text is then set again and the saved cursor position
							// restored.
							if (temp.length() > textLimit) {
								s.delete(selectionStart - 1, selectionEnd);
								int tempSelection = selectionStart;
								etContent.setText(s);
								etContent.setSelection(tempSelection);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resid = v.getId();
		if (resid == R.id.confirmbtn) {
			// The array from the launching intent is edited in place and sent back whole. In price
			// mode, [1] gets the text and [2] gets the unit tag as a string. In comment and normal
			// modes, only [2] is replaced.
			String[] str_toback = getIntent().getStringArrayExtra(
					"content_input");
			if (str_toback[0].equalsIgnoreCase("content_input_price")) {
				str_toback[1] = etContent.getEditableText().toString();
				str_toback[2] = String.valueOf(radio_count_type.getTag());
			}
			if (str_toback[0].equalsIgnoreCase("content_input_comment")
					|| str_toback[0]
							.equalsIgnoreCase("content_input_normal")) {
				str_toback[2] = etContent.getEditableText().toString();
			}
			Intent itToback = new Intent();
			itToback.putExtra("content_input", str_toback);
			activityOut(itToback);
		}

		// The picked index goes only onto bnUnitType's text and tag. Confirm reads the radio
		// group's tag, so this choice does not change the returned unit.
		if (resid == R.id.content_price) {
			// 显示单位列表
			new AlertDialog.Builder(this)
					.setTitle("单位选择")
					// 设置对话框标题
					.setItems(R.array.price_unit,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String[] unit = getResources()
											.getStringArray(R.array.price_unit);
									bnUnitType.setText("单位：" + unit[which]);
									bnUnitType.setTag(which);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

	}
}
