/*
 * A screen for typing a vehicle plate number. A grid of keys shows either province abbreviations
 * (dataPri) or digits and letters (dataNum). Each tap appends to car_num_tv, and the delete button
 * removes the last character. Once the text is empty again, the grid goes back to the province
 * keys. Confirm writes the text into slot 2 of the caller's "content_input" array and returns that
 * array through activityOut.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.adapter.TextAdapter;
import com.zalvenex.commonlib.util.Utils;

import vv.cc.tt.misc.ToastInstance;

public class ActivityCarNum extends BenbenBaseActivity implements
		TextAdapter.GriditemClick {

	/**
	 * True while the province keys should be showing; the first accepted tap in itemClick switches
	 * the grid to dataNum and clears it, and delete sets it back once the text is empty.
	 */
	private boolean isProvince = true;

	public static final String IS_WHOLE = "is_whole";

	private GridView grid_view;
	private TextAdapter textAdapter;
	private TextView car_num_tv;
	private ImageButton delete_btn;
	private boolean isWhole;
	/**
	 * The empty strings only pad out the grid cells; itemClick returns at once for an empty key,
	 * so they never reach the text.
	 */
	private String[] dataPri = new String[] {  "京", "津", "沪", "渝", "蒙", 
			"新", "藏", "宁", "桂", "黑", 
			"吉", "辽", "晋", "冀", "鲁", 
			"豫", "青", "苏", "皖", "浙", 
			"闽", "赣", "湘", "鄂", "粤", 
			"琼", "甘", "陕", "黔", "滇",
			"川", "港", "澳", "","", "" };
	/**
	 * The blank entries pad the grid as in dataPri and are ignored on tap.
	 */
	private String[] dataNum =new String[] {  "0", "1", "2", "3", "4", 
			"5", "6", "7", "8", "9", 
			"", "", "A", "B", "C", 
			"D", "E", "F", "G", "H", 
			"I", "J", "K", "L", "M", 
			"N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", 
			"X", "Y", "Z", "", "","",""};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_no);

		// Defaults to true when the extra is absent; when true, confirm refuses any text shorter
		// than 7 characters.
		isWhole = getIntent().getBooleanExtra(IS_WHOLE, true);
		initViews();

	}

	private void initViews() {
		this.findViewById(R.id.backbtn).setOnClickListener(this);
		this.findViewById(R.id.confirmbtn).setOnClickListener(this);

		delete_btn = (ImageButton) findViewById(R.id.delete_btn);
		car_num_tv = (TextView) findViewById(R.id.car_num_tv);
		grid_view= (GridView) findViewById(R.id.grid_view);

		textAdapter=new TextAdapter(this);
		textAdapter.setGriditemClick(this);
		grid_view.setAdapter(textAdapter);

		// The caller must pass a "content_input" array of at least three entries; slot 2 holds the
		// current value. A non-empty value starts the grid on dataNum instead of the province
		// keys.
		String[] array = getIntent().getStringArrayExtra("content_input");
		if(array[2]!=null&&array[2].length()>0)
		{
			car_num_tv.setText(array[2]);
			textAdapter.setData(dataNum);
		}
		else
		{
			textAdapter.setData(dataPri);
			
		}

		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputString=car_num_tv.getText().toString();
				if (inputString == null || inputString.length() == 0)
					return;
				StringBuffer sbBuffer = new StringBuffer(inputString);
				sbBuffer.deleteCharAt(sbBuffer.length() - 1);

				car_num_tv.setText(sbBuffer.toString());
				// When the last character is removed, the grid reverts to the province keys so the
				// first character is again a province.
				if(car_num_tv.getText().toString().length()==0)
				{

					textAdapter.setData(dataPri);
					isProvince=true;
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resId = v.getId();
		if (resId == R.id.confirmbtn) {
			// Only slot 2 of the caller's own array is overwritten, so the other entries go back
			// to the caller unchanged.
			String[] array = getIntent().getStringArrayExtra("content_input");
			array[2] = car_num_tv.getText().toString();
			// For example "京A1234" (7 characters) passes, while "京A123" (6) shows the toast and
			// stays on the screen.
			if (isWhole && array[2].length() < 7) {
				ToastInstance.ShowText("请输入合法的车牌号");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("content_input", array);

			activityOut(intent);

		}
	}

	/**
	 * True only when parseInt succeeds; for a single grid key that means the digits 0 to 9.
	 */
	private boolean isNum(String temp){
		boolean isNum=false;
		try{
			Integer.parseInt(temp);
			isNum=true;
		}catch (Exception e) {

		}
		return isNum;
	}

	@Override
	public void itemClick(String content) {			

		if(content.equals(""))
			return;

		if(isProvince)
		{
			textAdapter.setData(dataNum);
			isProvince=false;
		}

		String textContentString=car_num_tv.getText().toString();
		StringBuffer stringBuffer = new StringBuffer(textContentString);

		// Length 0 takes the key as the first character. At length 1 a digit is rejected, so "京" +
		// "5" shows the toast while "京" + "A" gives "京A". Any longer text accepts every key, with
		// no upper length limit here.
		if(stringBuffer.length()==0)
		{
			car_num_tv.setText(content);
		}else if (stringBuffer.length() == 1) {
			if(isNum(content)){
				Utils.showToast(ActivityCarNum.this, "车牌号第二位必须是字母!");
			}else {
				stringBuffer.append(content);
				car_num_tv.setText(stringBuffer.toString());
			}
		}else {				
			stringBuffer.append(content);
			car_num_tv.setText(stringBuffer.toString());
		}	

	}

}
