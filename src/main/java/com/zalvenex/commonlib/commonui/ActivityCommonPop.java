/*
 * Title-less popup with two tap targets. Tapping the outer root_view, or pressing back, closes it
 * with a fade-out; tapping autu_layout opens ActivityPersionCerInfo and closes the popup.
 */
package com.zalvenex.commonlib.commonui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.cerInfo.ActivityPersionCerInfo;

/**
 * 通用弹层
 */
public class ActivityCommonPop extends Activity implements OnClickListener{
	private View root_view,autu_layout;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_unauthentication);
        initViews();
    }
	
	private void initViews(){
		autu_layout = findViewById(R.id.autu_layout);
		root_view = findViewById(R.id.root_view);
		root_view.setOnClickListener(this);
		autu_layout.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			// overridePendingTransition has to follow finish to take effect for this exit.
			overridePendingTransition(-1, R.anim.alpha_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.root_view){
			finish();
			overridePendingTransition(-1, R.anim.alpha_out);
		}
		// Both checks run on each click, but the ids differ, so at most one matches; this path
		// sets no fade override.
		if(id == R.id.autu_layout){
			Intent intent = new Intent(this,ActivityPersionCerInfo.class);
			startActivity(intent);
			finish();
		}
	}
}
