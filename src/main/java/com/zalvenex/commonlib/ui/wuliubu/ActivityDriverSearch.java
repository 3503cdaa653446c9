/*
 * A driver search screen with four modes (phone, name, car number, keyword) chosen by radio-like
 * buttons. currentType sets which button is checked and how search_et takes input. Phone mode
 * limits input to 11 phone characters. Name and keyword modes take free text. Car-number mode
 * makes the field non-focusable and opens ActivityCarNum, and onActivityResult writes that
 * screen's result back into the field. Tapping search sends only the typed text as "keyword" to
 * the "benFindDriver" list request and fills DriverAdapter with the BBUser results.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.ActivityCarNum;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.widget.DriverRadioButton;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DriverAdapter;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityDriverSearch extends BenbenBaseActivity {

    private AutoLoadMoreListView autoLoadMoreListView;
    /**
     * Mode codes kept in currentType and read by changeStatus.
     */
    private final int PHONE = 0;
    private final int NAME = 1;
    private final int CAR_NUM = 2;
    private final int KEYWORD = 3;
    private DriverRadioButton phone_btn;
    private DriverRadioButton name_btn;
    private DriverRadioButton car_num_btn;
    private DriverRadioButton keyword_btn;
    private EditText search_et;
    private Button search_btn;
    private DriverAdapter adapter;
    private TitleBar titleBar;
    /**
     * Starts in phone mode, but search_et keeps its layout input settings until a mode button
     * calls requestFocus.
     */
    private int currentType = PHONE;
    private ImageView delete_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_search);
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(null);
        phone_btn = (DriverRadioButton) findViewById(R.id.phone_btn);
        name_btn = (DriverRadioButton) findViewById(R.id.name_btn);
        car_num_btn = (DriverRadioButton) findViewById(R.id.car_num_btn);
        keyword_btn = (DriverRadioButton) findViewById(R.id.keyword_btn);

        delete_img = (ImageView) findViewById(R.id.delete_img);
        // The activity itself handles these clicks; onClick dispatches on the view id.
        delete_img.setOnClickListener(this);

        search_et = (EditText) findViewById(R.id.search_et);
        search_btn = (Button) findViewById(R.id.search_btn);
        autoLoadMoreListView = (AutoLoadMoreListView) findViewById(R.id.driver_list);
        adapter = new DriverAdapter(this);
        autoLoadMoreListView.setAdapter(adapter);
        // Run once before any click, to check the button of the starting phone mode.
        changeStatus();
        phone_btn.setOnClickListener(this);
        name_btn.setOnClickListener(this);
        car_num_btn.setOnClickListener(this);
        keyword_btn.setOnClickListener(this);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the keyWord field, which initData reads; empty text only shows a
                // toast, and no request is sent.
                keyWord = search_et.getText().toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    initData();
                } else {
                    Utils.showToast(ActivityDriverSearch.this, "请输入搜索关键词");
                }
            }
        });
    }

    private void requestFocus(boolean isPhone) {
        // Turns focus back on (car-number mode turns it off) and removes the click listener, so
        // taps edit the text instead of opening the plate screen.
        search_et.setFocusableInTouchMode(true);
        search_et.requestFocus();
        search_et.setOnClickListener(null);
        if (isPhone) {
            search_et.setInputType(InputType.TYPE_CLASS_PHONE);
            // Phone mode caps input at 11 characters. The filter only limits new typing and does
            // not cut text already in the field.
            search_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            search_et.setInputType(InputType.TYPE_CLASS_TEXT);
            // Replacing the filter array drops the 11-character cap left by phone mode.
            search_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
        }

    }

    private void changeStatus() {
        // Each known mode checks exactly its own button and unchecks the other three; an unknown
        // value changes nothing.
        if (currentType == PHONE) {
            phone_btn.setChecked(true);
            name_btn.setChecked(false);
            car_num_btn.setChecked(false);
            keyword_btn.setChecked(false);
        } else if (currentType == NAME) {
            phone_btn.setChecked(false);
            name_btn.setChecked(true);
            car_num_btn.setChecked(false);
            keyword_btn.setChecked(false);
        } else if (currentType == CAR_NUM) {
            phone_btn.setChecked(false);
            name_btn.setChecked(false);
            car_num_btn.setChecked(true);
            keyword_btn.setChecked(false);

        } else if (currentType == KEYWORD) {
            phone_btn.setChecked(false);
            name_btn.setChecked(false);
            car_num_btn.setChecked(false);
            keyword_btn.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // search_et gets this listener only in car-number mode. The array sent holds a tag, a
        // title and the current text, in that order.
        if (id == R.id.search_et) {
            Intent intent = new Intent(ActivityDriverSearch.this,
                    ActivityCarNum.class);
            String array[] = {"content_input_normal", "车牌号",
                    search_et.getText().toString()};
            intent.putExtra("content_input", array);
            intent.putExtra("is_whole", false);
            activityInResult(intent);
        }

        if (id == R.id.delete_img) {
            search_et.setText("");
        }

        if (id == R.id.phone_btn) {
            currentType = PHONE;
            changeStatus();
            search_et.setOnClickListener(null);
            requestFocus(true);
        }

        if (id == R.id.name_btn) {
            currentType = NAME;
            changeStatus();
            search_et.setOnClickListener(null);
            requestFocus(false);
        }

        if (id == R.id.car_num_btn) {
            // Hides the keyboard, clears the text and makes the field non-focusable, so a tap
            // fires the click that opens ActivityCarNum; requestFocus in the other modes undoes
            // this.
            Utils.hideInputMethod(ActivityDriverSearch.this);
            currentType = CAR_NUM;
            changeStatus();
            search_et.setText("");
            search_et.setFocusable(false);
            search_et.setOnClickListener(this);

        }

        if (id == R.id.keyword_btn) {
            currentType = KEYWORD;
            changeStatus();
            search_et.setOnClickListener(null);
            requestFocus(false);
        }
    }

    private String keyWord;

    private void initData() {
        // The dialog opened here is closed in the array callback on both success and error; the
        // object callback does nothing.
        DialogManager.getIntance().showProgressDialog(this, "正在搜索中...");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("keyword", keyWord);
        BenbenApplication.getInstance().benRequestManager
                .requestList("benFindDriver", param, new RequestCallback() {
                    @Override
                    public void onRequestEnd4Object(Object obj, AVException ex, Object ctl) {

                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList ary, AVException ex, Object ctl) {
                        DialogManager.getIntance().dimissDialog();
                        if (ex == null) {
                            // No results clears the list by passing null and shows a toast; on
                            // error the previous list stays and only a toast is shown.
                            if (ary.size() == 0) {
                                adapter.setUserData(null);
                                Utils.showToast(ActivityDriverSearch.this, "没有搜到结果");
                            } else {
                                adapter.setUserData(ary);
                            }
                        } else {
                            Utils.showToast(ActivityDriverSearch.this, "搜索出现异常 请稍微重试");
                        }
                    }
                }, BBUser.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 65506: result of the plate number input screen
        if (resultCode == RESULT_OK
                && requestCode == 65506) {
            // Reads index 2, the same slot that carried the current text in the array sent to
            // ActivityCarNum.
            if (data != null && data.getStringArrayExtra("content_input") != null) {
                String[] result = data.getStringArrayExtra("content_input");
                search_et.setText(result[2]);
            }
        }
    }
}
