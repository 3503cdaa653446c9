/*
 * Single-field text editor launched with a content_input string array, where index 1 is the field
 * label used for the title and hint and index 2 is the starting text. Optional extras set the
 * input type and a maximum length. On confirm, the trimmed text is written back into index 2 and
 * the whole array is returned as content_input, so index 0 goes back unchanged.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;

import vv.cc.tt.misc.ToastInstance;

public class ActivityCommonInput extends BenbenBaseActivity {
	
    private String[] array;
    private EditText etContent;
    private TextView tvTitlename;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_input);
        initViews();
    }

	private void initViews(){
		etContent = (EditText)findViewById(R.id.content_input);
		tvTitlename = (TextView)findViewById(R.id.titlename);
		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.confirmbtn).setOnClickListener(this);
		Intent intent = getIntent();
		if(intent != null){
			if(intent.hasExtra("content_input")){
				array = intent.getStringArrayExtra("content_input");
				// The array needs at least three entries for the indexing below and in onClick.
				if(array == null)
					return;
				tvTitlename.setText(array[1]);
				// An empty starting value shows the label as a hint instead, for example "请输入"
				// followed by the label.
				if(TextUtils.isEmpty(array[2])){
		    		etContent.setHint(String.format("请输入%s", array[1]));
		    	}else{
		    		etContent.setText(array[2]);
		    	}
				if(etContent.getText().toString().length() > 0){
					// Places the cursor after any prefilled text.
					etContent.setSelection(etContent.getText().length());
				}
			}
			if(intent.hasExtra("content_input_normal_type")){
				int type = intent.getIntExtra("content_input_normal_type", InputType.TYPE_CLASS_TEXT);
				etContent.setInputType(type);
			}
			if(intent.hasExtra("content_input_normal_limit")){
				// Because hasExtra was checked, the 20 default applies only when the extra is
				// present but not an int; this filter replaces any filters set earlier.
				int limit = intent.getIntExtra("content_input_normal_limit", 20);
				etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
			}
		}
	}
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.confirmbtn) {
        	// Whitespace-only input trims to empty and is rejected with a prompt naming the field.
        	array[2] = etContent.getText().toString().trim();
        	if(TextUtils.isEmpty(array[2])){
        		ToastInstance.ShowText("请输入" + array[1]);
        		return;
        	} 
        	Intent intent = new Intent();
        	intent.putExtra("content_input", array);
        	activityOut(intent);
        } 
    }
}
