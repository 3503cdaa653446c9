/*
 * A compound view for choosing a truck length and a truck type. The constructor loads both option
 * lists from string arrays, inflates the layout and wires two grid adapters. Taps in the grids
 * come back through the two adapter callbacks, which record the chosen index and swap cell
 * backgrounds. The tv_myself toggle swaps the length grid for a seek-bar layout whose label
 * follows the seek bar's progress. Confirm reports a (length, type) pair to the GetCommonListener
 * and cancel reports two empty strings, so setGetCommonListener must be called before the user
 * confirms.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.goodpost.widget.MyGridView;
import com.zalvenex.commonlib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import vv.cc.tt.misc.ToastInstance;

/**
 * 车型车长 回调
 */

public class CarCommon extends RelativeLayout implements
        View.OnClickListener, CarCommonLenghtAdapter.CarCommonLenghtListener,
        CarCommonTypeAdapter.CarCommonTypeListener {
    private Context context;
    private TextMoveLayout textMoveLayout;// 显示车长的布局
    private MyGridView gridView_lenght;
    private MyGridView gridView_type;
    /**
     * Filled once in the constructor from R.array.car_length and R.array.car_type; lenght_flag and
     * type_flag index into these lists.
     */
    private List<String> lenght = new ArrayList<String>();
    private List<String> type = new ArrayList<String>();
    private SeekBar seekBar;
    private TextView text;// 车长显示
    private int screenWidth;// 屏幕宽度
    /**
     * Pixels the label moves per unit of progress, recomputed on every progress change.
     */
    private float moveStep = 0;// 每次滑动距离
    private CarCommonLenghtAdapter carCommonLenghtAdapter;
    private CarCommonTypeAdapter carCommonTypeAdapter;
    private TextView tv_myself;
    private Button sure_btn;
    private Button cancle_btn;
    private GetCommonListener getCommonListener;
    private LinearLayout ly_myself;
    /**
     * Index of the highlighted length cell; it starts at 0, so confirming without a tap reports
     * the first entry of lenght.
     */
    private int lenght_flag = 0;// 车长的标志
    private int type_flag = 0;// 车型的标志
    private LinearLayout.LayoutParams layoutParams;
    private ScrollView scrollView;

    public CarCommon(Context context) {
        this(context, null);
    }

    public CarCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The lists are filled before inflating and initView because initView hands them to the
        // adapters.
        setData(getResources().getStringArray(R.array.car_length), lenght);
        setData(getResources().getStringArray(R.array.car_type), type);
        LayoutInflater.from(context).inflate(R.layout.car_common, this, true);
        screenWidth = ScreenUtils.getScreenWidth();
        initView();
    }

    /**
     * Appends each array element in order without clearing the list, so duplicates in the array
     * are kept.
     */
    private void setData(String[] string, List list) {
       for (int i = 0;i<string.length;i++){
           list.add(string[i]);
       }
    }

    private void initView() {
        textMoveLayout = (TextMoveLayout) findViewById(R.id.textLayout);
        gridView_lenght = (MyGridView) findViewById(R.id.gridView_lenght);
        gridView_type = (MyGridView) findViewById(R.id.gridView_type);
        tv_myself = (TextView) findViewById(R.id.tv_myself);
        ly_myself = (LinearLayout) findViewById(R.id.ly_myself);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        cancle_btn = (Button) findViewById(R.id.cancle_btn);
        tv_myself.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        cancle_btn.setOnClickListener(this);
        carCommonLenghtAdapter = new CarCommonLenghtAdapter(context, lenght);
        carCommonLenghtAdapter.setIsFrist(true);
        carCommonTypeAdapter = new CarCommonTypeAdapter(context, type);
        carCommonTypeAdapter.setIsFrist(true);
        gridView_lenght.setAdapter(carCommonLenghtAdapter);
        gridView_type.setAdapter(carCommonTypeAdapter);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        carCommonLenghtAdapter.setCarCommonLenghtListener(this);
        carCommonTypeAdapter.setCarCommonTypeListener(this);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // The length label is built in code and added to textMoveLayout; its position is later set
        // directly with layout() as the seek bar moves.
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.bg_red));
        text.setTextSize(14);
        text.setText("0.0");
        // The third argument, 16, is the layout weight.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 16);
        textMoveLayout = (TextMoveLayout) findViewById(R.id.textLayout);
        textMoveLayout.addView(text, layoutParams);

        // Starts the label at the left edge, spanning y from 20 to 80.
        text.layout(0, 20, screenWidth, 80);
    }

    @Override
    protected void onAttachedToWindow() {// 执行在onresum后
        super.onAttachedToWindow();
        setScrollViewonTop();
    }

    /**
     * Finds the scroll view once, then scrolls it to the top after a 100 ms delay, so the scroll
     * runs after the view has been laid out.
     */
    private void setScrollViewonTop() {
        if (scrollView == null) {
            scrollView = (ScrollView) findViewById(R.id.myScrollview);
        }
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {// 点击事件
        int resId = v.getId();
        if (resId == R.id.tv_myself) {
            // Each tap swaps which of the length grid and the custom-length layout is visible; on
            // confirm, ly_myself's visibility decides where the length comes from.
            if ((gridView_lenght.getVisibility() == View.VISIBLE)) {
                ly_myself.setVisibility(View.VISIBLE);
                gridView_lenght.setVisibility(View.GONE);
            } else {
                ly_myself.setVisibility(View.GONE);
                gridView_lenght.setVisibility(View.VISIBLE);
            }
        }
        if (resId == R.id.sure_btn) {
            // With the custom layout shown, the length comes from the label text. A zero length,
            // "0.0" before the seek bar is first moved or "0.0米" after, is reported as 不限.
            if (ly_myself.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(text.getText().toString())) {
                    if(!text.getText().toString().equals("0.0")
                            && !text.getText().toString().equals("0.0米")){
                        getCommonListener.getGetCommonListener(text.getText().toString(),
                                type.get(type_flag));
                    }
                    else{
                        getCommonListener.getGetCommonListener("不限",
                                type.get(type_flag));
                    }

                } else {
                    ToastInstance.ShowText("请选择车型或车长");
                }

            } else {
                // Grid mode reports the entries at the two stored indexes, for example
                // lenght.get(2) after the third length cell was tapped.
                getCommonListener.getGetCommonListener(lenght.get(lenght_flag),
                        type.get(type_flag));

            }
        }
        // Cancel reports two empty strings, and only when a listener has been set.
        if (resId == R.id.cancle_btn && getCommonListener != null) {
            getCommonListener.getGetCommonListener("",
                    "");
        }
    }


    @Override
    public void carCommonLenghtListener(String string, int flag) {// 车长选择
        if (lenght_flag != flag) {
            gridView_lenght.getChildAt(flag).findViewById(R.id.tv).setBackgroundResource(
                    R.drawable.listview_item_qian);
            gridView_lenght.getChildAt(lenght_flag).findViewById(R.id.tv)
                    .setBackgroundResource(R.drawable.gridview_item);
        }

        lenght_flag = flag;
    }

    @Override
    public void carCommonTypeListener(String string, int flag) {// 选择车型
        if (type_flag != flag) {
            gridView_type.getChildAt(flag).findViewById(R.id.tv)
                    .setBackgroundResource(R.drawable.listview_item_hou);
            gridView_type.getChildAt(type_flag).findViewById(R.id.tv)
                    .setBackgroundResource(R.drawable.gridview_item_9);
        }
        type_flag = flag;
    }



    /**
     * Receives the length and type strings: grid entries, the label text, 不限 for a zero custom
     * length, or two empty strings on cancel.
     */
    public interface GetCommonListener {// 手动设置车长回调
        public void getGetCommonListener(String lenght, String type);
    }

    public void setGetCommonListener(GetCommonListener getCommonListener) {
        this.getCommonListener = getCommonListener;
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {// 监听车长改变
            // On a 1080-pixel-wide screen this is 1080 / 300 × 0.9 = 3.24, so progress 100 puts
            // the label's left edge at 324 pixels.
            moveStep = (float) ((screenWidth / 300f) * 0.9);
            // The right edge stays at screenWidth, so only the left edge shifts.
            text.layout((int) (moveStep * progress), 20, screenWidth, 80);
            // The length is progress divided by 10 with a 米 suffix, so 125 gives "12.5米". Sliding
            // back to 0 gives "0.0米", which the 不限 branch also matches.
            text.setText(seekBar.getProgress() / 10.0 + "米");
        }
    };


}
