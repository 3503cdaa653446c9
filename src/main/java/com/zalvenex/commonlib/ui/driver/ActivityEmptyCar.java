/*
 * Lets a driver publish an empty-truck route made of origin, destination, free date, free load and
 * price. The values are collected into a PreferenceParam and sent with brMyRoute. initView wires
 * every clickable view to onClick, both radio groups to onCheckedChanged and the address popup to
 * getAddressListener. It then sets default param values and fetches the current driver, and when
 * that reply arrives updateText prefills both the screen and param from the saved route. Each
 * later user action edits param in place, so param is the single request body, and upLoadDate
 * validates it before posting and closing the screen on success.
 */
package com.zalvenex.commonlib.ui.driver;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressPop;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import vv.cc.tt.misc.ToastInstance;

public class ActivityEmptyCar extends BenbenBaseActivity implements
		AddressView.GetAddressListener, RadioGroup.OnCheckedChangeListener {
	private TitleBar titleBar;

	private Button confir_btn, sure_btn, cancle_btn;

	private CheckBox checkBox_zongjia;

	private RelativeLayout empty_from, empty_to, empty_time, empty_heavy,
			empty_heavy_input;

	private TextView empty_from_address, empty_to_address, empty_send_time,
			empty_send_weight, tv_danwei;

	private LinearLayout ly_input;
	private EditText freeWeight_et;
	private EditText emptyPrice_et;

	private RadioGroup radioGroup_type, radio_count_type;

	private View content_view;
	private SelectAddressPop selectAddressPop;

	/**
	 * Set by the origin or destination click just before the popup opens. getAddressListener reads
	 * it to decide which address the picked place fills.
	 */
	private boolean isFrom;
	/**
	 * Request body built up across the handlers and posted by upLoadDate. A freeWeight of 999 goes
	 * with radiobtn_buxian, 0 goes with radiobtn_zhengche, and any other value goes with
	 * radiobtn_sanhuo.
	 */
	private PreferenceParam param = new PreferenceParam();
	/**
	 * Stays null until getUserInfo succeeds. While it is null, the dead-weight checks in onClick
	 * and upLoadDate are skipped.
	 */
	private BBUser bbUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_car);
		initView();
	}

	private void initView() {
		selectAddressPop = new SelectAddressPop(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		confir_btn = (Button) findViewById(R.id.confir_btn);
		empty_from = (RelativeLayout) findViewById(R.id.empty_from);
		empty_to = (RelativeLayout) findViewById(R.id.empty_to);
		empty_time = (RelativeLayout) findViewById(R.id.empty_time);
		empty_heavy = (RelativeLayout) findViewById(R.id.empty_heavy);
		empty_heavy_input = (RelativeLayout) findViewById(R.id.empty_heavy_input);

		freeWeight_et = (EditText) findViewById(R.id.freeWeight_et);
		emptyPrice_et = (EditText) findViewById(R.id.emptyPrice_et);

		sure_btn = (Button) findViewById(R.id.sure_btn);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);

		checkBox_zongjia = (CheckBox) findViewById(R.id.checkBox_zongjia);

		empty_from_address = (TextView) findViewById(R.id.empty_from_address);
		empty_to_address = (TextView) findViewById(R.id.empty_to_address);
		empty_send_time = (TextView) findViewById(R.id.empty_send_time);
		empty_send_weight = (TextView) findViewById(R.id.empty_send_weight);

		tv_danwei = (TextView) findViewById(R.id.tv_danwei);

		radioGroup_type = (RadioGroup) findViewById(R.id.radioGroup_type);
		ly_input = (LinearLayout) findViewById(R.id.ly_input);
		radio_count_type = (RadioGroup) findViewById(R.id.radio_count_type);

		empty_from.setOnClickListener(this);
		empty_to.setOnClickListener(this);
		empty_time.setOnClickListener(this);
		empty_heavy.setOnClickListener(this);
		titleBar.setTitlBarClickListener(this);
		confir_btn.setOnClickListener(this);
		selectAddressPop.setGetAddress(this);
		sure_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		radioGroup_type.setOnCheckedChangeListener(this);
		radio_count_type.setOnCheckedChangeListener(this);

		// 初始化参数
		param.setFreeWeight(999);
		// These defaults match an unchecked total-price box and unit 0. The freeWeight of 999 set
		// just above is the same value the radiobtn_buxian choice writes.
		param.setPriceUnit(0);
		param.setPriceType(0);

		// Checked sets priceType 1 and the plain currency label. Unchecked restores priceType 0
		// and picks the per-unit label from the current priceUnit, so the label always follows
		// both controls.
		checkBox_zongjia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 选中
							tv_danwei.setText("元");
							param.setPriceType(1);

						} else {
							// 未选中
							if (param.getPriceUnit() == 1) {
								tv_danwei.setText("元/方");
							} else {
								tv_danwei.setText("元/吨");
							}
							param.setPriceType(0);
						}

					}

				});
		// Runs after all listeners are attached, so the check() and setChecked() calls made later
		// by updateText fire them and keep param in step with the prefilled controls.
		getUserInfo();
	}

	private void getUserInfo() {
		// Loads the current user's driver record by object id. On success the callback casts it to
		// BBUser and prefills the form; on failure it shows a toast and leaves bbUser null.
		BenbenApplication.getInstance().benRequestManager.getBenGetCarDriver(
				BBUser.getCurrentUser().getObjectId(), new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						if (ex == null) {
							bbUser = (BBUser) obj;
							updateText();
						} else {
							Toast.makeText(ActivityEmptyCar.this, "获取数据出错", 0)
									.show();
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
				});
	}

	// 用户信息
	private void updateText() {
		// A saved route is recognised by a non-empty origin district. Without one nothing is
		// prefilled and the defaults from initView stay.
		if (!Globalhelp.checkNull(bbUser.getFromAddress().getDistrict())
				.equals("")) {
			// The stored freeWeight picks the type button: 0 checks radiobtn_zhengche, 999 checks
			// radiobtn_buxian, and any other value opens the quantity panel with radiobtn_sanhuo
			// checked.
			if (bbUser.getFreeWeight() == 0) {
				empty_send_weight.setText("整车");
				radioGroup_type.check(R.id.radiobtn_zhengche);
			} else if (bbUser.getFreeWeight() == 999) {
				empty_send_weight.setText("不限");
				radioGroup_type.check(R.id.radiobtn_buxian);
			} else {
				empty_heavy_input.setVisibility(View.VISIBLE);
				radioGroup_type.check(R.id.radiobtn_sanhuo);
				// 方
				if (bbUser.getPriceUnit() == 1) {
					radio_count_type.check(R.id.radiobtn_fang);
					empty_send_weight.setText(bbUser.getFreeWeight() + "方");
					freeWeight_et.setText("" + bbUser.getFreeWeight());
				}
				// 吨
				else {
					empty_send_weight.setText(bbUser.getFreeWeight() + "吨");
					freeWeight_et.setText("" + bbUser.getFreeWeight());
				}
				freeWeight_et.setText("" + bbUser.getFreeWeight());
			}

			// 运费
			if (bbUser.getPrice() != 0) {
				emptyPrice_et.setText("" + bbUser.getPrice());
			} else {
				// A stored price of 0 is shown as this text rather than as a number.
				emptyPrice_et.setText("面议");

			}
			// Checking the box also fires its listener, which switches the label to the plain
			// currency text.
			if (bbUser.getPriceType() == 1) {
				param.setPriceType(1);
				checkBox_zongjia.setChecked(true);
			}
			empty_from_address.setText(bbUser.getFromAddress().getProvince()
					+ bbUser.getFromAddress().getCity()
					+ bbUser.getFromAddress().getDistrict());
			empty_to_address.setText(bbUser.getToAddress().getProvince()
					+ bbUser.getToAddress().getCity()
					+ bbUser.getToAddress().getDistrict());
			// 空车时间
			empty_send_time.setText(DateUtil.getDateString(
					bbUser.getFreeTime()));

			// 填充到参数
			setFromAddress(bbUser.getFromAddress().getProvince(), bbUser
					.getFromAddress().getCity(), bbUser.getFromAddress()
					.getDistrict());
			setToAddress(bbUser.getToAddress().getProvince(), bbUser
					.getToAddress().getCity(), bbUser.getToAddress()
					.getDistrict());
			// Copies the saved route into param last. The check() calls above run
			// onCheckedChanged, which can overwrite freeWeight or priceUnit, so these writes make
			// the stored values win.
			param.setFreeTime(bbUser.getFreeTime());

			param.setFreeTime(bbUser.getFreeTime());

			param.setPriceUnit(bbUser.getPriceUnit());

			param.setPrice(bbUser.getPrice());
			param.setPriceType(bbUser.getPriceType());
			param.setFreeWeight(bbUser.getFreeWeight());
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch is a separate if, so a click runs only the branch matching its view id.
		// left_btn leaves the screen.
		super.onClick(v);
		int id = v.getId();
		if (id == com.zalvenex.commonlib.R.id.left_btn) {
			activityOut();
		}
		// 出发地
		if (id == com.zalvenex.commonlib.R.id.empty_from) {
			// isFrom must be set before the popup opens, because the chosen address returns
			// through getAddressListener with no other hint of which field it belongs to.
			isFrom = true;
			selectAddressPop.setIsFrom(isFrom);
			selectAddressPop.setLine(false);

			selectAddressPop.showAsDropDown(empty_from);
		}
		// 目的地
		if (id == com.zalvenex.commonlib.R.id.empty_to) {
			isFrom = false;
			selectAddressPop.setIsFrom(isFrom);
			selectAddressPop.setLine(false);

			selectAddressPop.showAsDropDown(empty_to);
		}
		// 空车时间
		if (id == com.zalvenex.commonlib.R.id.empty_time) {
			// The picked date goes to both the label and param.freeTime, which upLoadDate later
			// sends.
			Utils.showDialog(this, new Utils.DateGetListener() {
				@Override
				public void getDate(Date date) {
					empty_send_time.setText(DateUtil.getDate(date));
					param.setFreeTime(date);
				}
			});
		}
		// 空车载重
		if (id == com.zalvenex.commonlib.R.id.empty_heavy) {
			// Toggles the quantity panel. When closing it with radiobtn_sanhuo checked, the typed
			// value cut to an int (12.7 becomes 12) must equal param.freeWeight, meaning sure_btn
			// has already confirmed it. Otherwise a toast asks for confirmation and the panel
			// stays open.
			if (empty_heavy_input.getVisibility() == View.VISIBLE) {
				if (radioGroup_type.getCheckedRadioButtonId() == R.id.radiobtn_sanhuo&& 
						(param.getFreeWeight() != (int) Globalhelp.String2Double(freeWeight_et.getText().toString().trim()))) {
					Utils.showToast(this, "请点击确认数量!");
					return;
				}
				empty_heavy_input.setVisibility(View.GONE);

			} else {
				empty_heavy_input.setVisibility(View.VISIBLE);
			}
		}
		// 上报
		if (id == com.zalvenex.commonlib.R.id.confir_btn) {
			upLoadDate();
		}
		// 数量输入框确认
		if (id == com.zalvenex.commonlib.R.id.sure_btn) {
			if (!Globalhelp.checkNull(freeWeight_et.getText().toString())
					.equals("")) {

				// The parsed, int-truncated value is stored in param first and then compared with
				// the truck's dead weight. If it is over, a toast shows and the panel stays open.
				param.setFreeWeight((int) Globalhelp.String2Double(freeWeight_et
						.getText().toString()));
				if (bbUser != null && param.getFreeWeight() > bbUser.getTruck().getDeadWeight()) {
					ToastInstance.ShowText("超过车辆载重");
					return;
				}
				empty_heavy_input.setVisibility(View.GONE);

				// priceUnit 0 picks the first unit text and any other value picks the second.
				empty_send_weight.setText(freeWeight_et.getText() + " "
						+ (param.getPriceUnit() == 0 ? "吨" : "方"));
			} else {
				Utils.showToast(this, "未填写数量");
			}
		}
		// 数量输入框取消
		if (id == com.zalvenex.commonlib.R.id.cancle_btn) {
			// Cancel only hides the panel, and param.freeWeight keeps its last confirmed value.
			empty_heavy_input.setVisibility(View.GONE);

		}

	}

	private void upLoadDate() {
		// Checks run in order, and the first failure shows a toast and returns without sending.
		// Both provinces must be set, there must be a free time, a confirmed quantity is needed
		// when radiobtn_sanhuo is checked, and the load must be within the truck's dead weight
		// unless it is 999.
		if (Globalhelp.checkNull(param.getFromProvince()).length() == 0
				|| Globalhelp.checkNull(param.getToProvince()).length() == 0) {
			ToastInstance.ShowText("请选择出发地和目的地");

			return;
		}
		if (Globalhelp.checkNull(param.getFreeTime()+"").equals("")) {
			ToastInstance.ShowText("未填写空车时间");
			return;
		}
		if (radioGroup_type.getCheckedRadioButtonId() == R.id.radiobtn_sanhuo) {
			if (Globalhelp.checkNull(freeWeight_et.getText().toString()
					.trim()).equals("")) {
				Utils.showToast(this, "未填写数量");
				return;
			}else if((int) Globalhelp.String2Double(freeWeight_et.getText().toString().trim()) != param.getFreeWeight()){
				Utils.showToast(this, "点击确认填写的数量");
				return;
			}
			
		}
		// 999 is exempt because it is the radiobtn_buxian value, not a real load; 0 always passes
		// this comparison.
		if(param.getFreeWeight() != 999&&bbUser != null&&param.getFreeWeight() > bbUser.getTruck().getDeadWeight()) {
				ToastInstance.ShowText("超过车辆载重");
				return;
		} 
		
		// An empty price field is sent as 0.0.
		if (emptyPrice_et.getText().toString().trim().equals("")) {
			param.setPrice(0.0);
		} else {
			param.setPrice(Globalhelp.String2Double(emptyPrice_et.getText()
					.toString().trim()));
		}
		// preferredType is set to 1 only while it is still 0; any other value already there is
		// kept.
		if (param.getPreferredType() == 0) {
			param.setPreferredType(1);
		}

		// The loading indicator is hidden in the callback on both success and failure.
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.brMyRoute(param,
				new BenRequestHandler() {

					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						if (ex == null) {
							ToastInstance.ShowText("上报成功");
							// The application-wide IsSetLine flag is set before this screen
							// closes.
							BenbenApplication.IsSetLine = true;
							activityOut(null);
						} else {
							ToastInstance.ShowText("信息错误");

						}

					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {

					}
				});
	}

	@Override
	public void getAddressListener(AddressUtil address) {
		// isFrom, left by the last origin or destination click, picks which label and which half
		// of param receive the province, city and district.
		if (isFrom) {
			empty_from_address.setText(address.province + address.city
					+ address.district);
			setFromAddress(address.province, address.city, address.district);
		} else {
			empty_to_address.setText(address.province + address.city
					+ address.district);
			setToAddress(address.province, address.city, address.district);
		}
	}

	// 切换数量单位和货运类型
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both radio groups share this listener. The first chain handles the unit buttons and the
		// second the type buttons, so an id matches at most one branch. The price label only
		// changes while the total-price box is unchecked.
		if (checkedId == R.id.radiobtn_fang) {
			param.setPriceUnit(1);
			if (!checkBox_zongjia.isChecked()) {
				tv_danwei.setText("元/方");
			}
		} else if (checkedId == R.id.radiobtn_dun) {
			param.setPriceUnit(0);
			if (!checkBox_zongjia.isChecked()) {
				tv_danwei.setText("元/吨");
			}
		}
		// 切换货运类型
		if (checkedId == R.id.radiobtn_buxian) {
			ly_input.setVisibility(View.GONE);
			param.setFreeWeight(999);
			empty_send_weight.setText("不限");
			empty_heavy_input.setVisibility(View.GONE);

		} else if (checkedId == R.id.radiobtn_sanhuo) {
			// Only reveals the input row. freeWeight keeps its previous value until sure_btn
			// confirms a number.
			ly_input.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.radiobtn_zhengche) {
			ly_input.setVisibility(View.GONE);
			empty_send_weight.setText("整车");
			param.setFreeWeight(0);
			empty_heavy_input.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every touch-down, the focused view's window token is used to hide the soft keyboard,
		// and then the event is dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			content_view = this.getCurrentFocus();
			if (content_view != null) {
				hideSoftInput(content_view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 隐藏键盘的方法
	 */
	private void hideSoftInput(IBinder b) {
		// A null token means there is nothing to hide. HIDE_NOT_ALWAYS leaves a keyboard opened
		// with SHOW_FORCED visible.
		if (b != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(b, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shared by updateText and getAddressListener, so prefilled and picked addresses reach param
	 * the same way.
	 */
	private void setFromAddress(String fromProvince, String fromCity,
			String fromDistrict) {
		param.setFromProvince(fromProvince);
		param.setFromCity(fromCity);
		param.setFromDistrict(fromDistrict);
	}

	private void setToAddress(String toProvince, String toCity,
			String toDistrict) {
		param.setToProvince(toProvince);
		param.setToCity(toCity);
		param.setToDistrict(toDistrict);
	}

}
