/*
 * Overlay panel for choosing a truck length and type. Tapping car_common_type opens a
 * SelectCarCommonPop below it, and the popup's callback into getGetCommonListener stores the
 * chosen pair and shows it. The sure button hides the panel and passes the stored pair to the
 * outer listener, while cancel or a tap on the root area only hides it. The panel consumes all
 * touches, so nothing beneath it reacts while it is shown.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.goodpost.CarCommon;
import com.zalvenex.commonlib.ui.goodpost.InputView;
import com.zalvenex.commonlib.ui.goodpost.SelectCarCommonPop;

/**
 * 货车的类型和长度的选择view,直接显示在activity(XML），
 * 显示到设置界面调用setVisibility 函数
 */

public class SelectLengthAndTypeView extends RelativeLayout implements View.OnClickListener,CarCommon.GetCommonListener{
    private View root_view;
    private SelectCarCommonPop selectCarCommonPop;
    private View car_common_type;
    private Button cancle_btn, sure_btn;
    private InputView car_length, car_type;
    private TextView textView_length, textView_type;
    private CarCommon.GetCommonListener getCommonListener;

    public SelectLengthAndTypeView(Context context) {
        this(context, null);
    }

    public SelectLengthAndTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_car_atrrs_view, this, true);

        root_view = findViewById(R.id.root_view);
        root_view.setOnClickListener(this);
        selectCarCommonPop = new SelectCarCommonPop(context);
        selectCarCommonPop.setGetCommonListener(this);
        car_common_type = findViewById(R.id.car_common_type);

        cancle_btn = (Button) findViewById(R.id.cancle_btn);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        cancle_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);

        car_length = (InputView) findViewById(R.id.car_length);
        // The visible text lives in each InputView's input_tv child, which the popup callback
        // writes to.
        textView_length = (TextView) car_length.findViewById(R.id.input_tv);
        car_type = (InputView) findViewById(R.id.car_type);
        textView_type = (TextView) car_type.findViewById(R.id.input_tv);

        car_common_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCarCommonPop.showAsDropDown(car_common_type);
            }
        });
    }

    /**
     * Both stay null until the popup first reports a choice, so sure before any choice passes
     * nulls; cancel does not clear them, so a later sure still sends the last pick.
     */
    private String carLength,carType;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.sure_btn){
            setVisibility(GONE);
            if(getCommonListener!=null)
                getCommonListener.getGetCommonListener(carLength,carType);
        }
        if(id == R.id.cancle_btn)
            setVisibility(GONE);
        // A tap on the background area hides the panel only while it is visible and passes nothing
        // on.
        if(id == R.id.root_view){
        if(getVisibility() == VISIBLE)
            setVisibility(GONE);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, so touches on the overlay
        // never fall through to views beneath.
        return true;
    }

    @Override
    public void getGetCommonListener(String lenght, String type) {
        this.carLength = lenght;
        this.carType = type;
        textView_length.setText(lenght);
        textView_type.setText(type);
    }

    public CarCommon.GetCommonListener getGetCommonListener() {
        return getCommonListener;
    }

    public void setGetCommonListener(CarCommon.GetCommonListener getCommonListener) {
        this.getCommonListener = getCommonListener;
    }
}
