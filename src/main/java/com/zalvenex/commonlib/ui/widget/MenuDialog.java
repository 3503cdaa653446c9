/*
 * Two-button menu dialog: its views are bound in onCreate, and a tap on either button dismisses it
 * and then reports FUNCT_FINISH or FUNCT_DELETE to the registered MenuClickListener. A touch
 * outside cancels the dialog without any callback.
 */
package com.zalvenex.commonlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

/**
 * 弹出对话框，包括完成、删除按钮
 */
public class MenuDialog extends Dialog implements View.OnClickListener{

    private MenuClickListener menuClickListener;
    private TextView finish_btn ,delete_btn;

    public MenuDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first shown, so the button fields stay null before
        // then.
        setContentView(R.layout.menu_dialog);
        finish_btn = (TextView) findViewById(R.id.finish_btn);
        delete_btn = (TextView) findViewById(R.id.delete_btn);
        finish_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.finish_btn){
            // The dialog is dismissed first and the listener is called afterwards, within the same
            // tap.
            dismiss();
            if(menuClickListener!=null && menuClickListener!=null)
                menuClickListener.functionClick(FUNCT_FINISH);
        }
        if(id == R.id.delete_btn){
            dismiss();
            if(menuClickListener!=null)
                menuClickListener.functionClick(FUNCT_DELETE);
        }
    }

    /**
     * These are instance constants, so callers compare against them through the dialog object;
     * DELETE is 0 and FINISH is 1.
     */
    public final int FUNCT_DELETE = 0;
    public final int FUNCT_FINISH = 1;
    public static interface MenuClickListener{
        void functionClick(int function);
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }
}
