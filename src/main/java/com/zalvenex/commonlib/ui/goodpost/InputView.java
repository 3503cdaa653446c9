/*
 * A LinearLayout row that inflates input_view_cell with a left label, a right label, an editable
 * field and a read-only text view. The constructor reads the InputView styleable attributes set in
 * XML and applies each in the order they appear in the TypedArray, configuring hints, label text,
 * drawables, editable or read-only mode, input type, width and length limit.
 * setTextViewOnClickListener lets callers react to taps on the read-only text.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.util.Globalhelp;

public class InputView extends LinearLayout {
    private TextView left_tv;
    private TextView right_tv;
    private EditText edit_content;
    private LinearLayout linearLayout;
    private Context context;
    private View root;
    private TextView input_tv;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.input_view_cell, this,
                true);
        initViews(context, attrs);

    }

    private void initViews(Context context, AttributeSet attrs) {
        root = findViewById(R.id.input_view_cell);
        left_tv = (TextView) findViewById(R.id.left_tv);
        right_tv = (TextView) findViewById(R.id.right_tv);
        input_tv= (TextView) findViewById(R.id.input_tv);
        edit_content = (EditText) findViewById(R.id.edit_content);
        linearLayout = (LinearLayout) findViewById(R.id.input_view_cell);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.InputView);
        // getIndexCount covers only the attributes that are actually set, so unset ones leave the
        // inflated layout's defaults.
        int index = array.getIndexCount();
        for (int i = 0; i < index; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.InputView_edit_text) {
                String name = array.getString(attr);
                // The hint goes to both fields, so it shows whichever one is visible.
                input_tv.setHint(name);
                edit_content.setHint(name);
            } else if (attr == R.styleable.InputView_left_text) {
                String name = array.getString(attr);
                left_tv.setText(name);
            } else if (attr == R.styleable.InputView_right_text) {
                String name = array.getString(attr);
                right_tv.setText(name);
            } else if (attr == R.styleable.InputView_left_draw) {
                Integer id = array.getResourceId(attr, 0);
                Globalhelp.updateTextDrableLeft(context,left_tv,id,18);
            } else if (attr == R.styleable.InputView_right_draw) {
                Integer id = array.getResourceId(attr, 0);
                // A right drawable makes right_tv visible and places the drawable above its text.
                right_tv.setVisibility(VISIBLE);
                right_tv.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
            } else if (attr == R.styleable.InputView_is_input) {
                Boolean is = array.getBoolean(attr, true);
                // is_input false shows the read-only input_tv in place of the edit field; true
                // leaves the layout as inflated.
                if (!is) {
                    input_tv.setVisibility(VISIBLE);
                    edit_content.setVisibility(GONE);
                }
            } else if (attr == R.styleable.InputView_bg_color) {
                // bg_color is read as a resource id and used as the row's background.
                int id = array.getResourceId(attr, -1);
                root.setBackgroundResource(id);
            }else if (attr == R.styleable.InputView_right_text_size) {
                Integer id = array.getInteger(attr,0);
                right_tv.setTextSize(id);
            }else if (attr == R.styleable.InputView_input_number) {
                Boolean flag = array.getBoolean(attr, true);
                if (flag) {
                    // input_number true limits the field to digits; false leaves the input type
                    // unchanged.
                    edit_content.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }else if (attr == R.styleable.InputView_is_phone) {
                Boolean flag = array.getBoolean(attr, true);
                if (flag) {
                    edit_content.setInputType(InputType.TYPE_CLASS_PHONE);
                    // Phone mode limits input to 11 characters; setFilters replaces the filter
                    // list, so when limint_lenght is also set, whichever attribute comes later in
                    // the array wins.
                    edit_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

                }
            }else if (attr == R.styleable.InputView_input_width) {
                Integer id = array.getInteger(attr,0);
                input_tv.setWidth(id);
                edit_content.setWidth(id);
            }else if (attr == R.styleable.InputView_limint_lenght) {
                // Without a readable value the limit defaults to 4 characters.
                Integer id = array.getInteger(attr,4);
                edit_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(id) });
            }
        }
        // The TypedArray must be recycled once every attribute has been read.
        array.recycle();
    }

    /**
     * Taps go to the read-only input_tv, which is the visible field when is_input is false.
     */
    public void setTextViewOnClickListener(OnClickListener onClickListener){
        input_tv.setOnClickListener(onClickListener);
    }


}
