/*
 * Shows one freight delivery and lets the user quote on it, follow or unfollow its publisher, open
 * a publisher screen, or call the receiver. initViews takes the delivery id from the launching
 * intent, or from a Delivery stored in the application's intentParam map under "activity_param",
 * then sends two requests. The profile request's callback fills every view through updateView,
 * which in turn asks for the follow status. The quote request sets the quote button's label. The
 * fields delivery, lcId and quote and the follow button's tag are shared between these callbacks
 * and onClick, so what a click sends depends on which responses have already arrived.
 */
package com.zalvenex.commonlib.ui.fragment_new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.ACache;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsPostPrice;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.widget.CommonButton;
import com.zalvenex.commonlib.ui.widget.LineView;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

/**
 * Serves as the click listener for the title bar, the follow button, both bottom buttons and the
 * check button; onClick tells them apart by view id.
 */
public class FragmentDeliveryDetailNew extends BaseFragment implements
		View.OnClickListener {
	private View root;
	private TitleBar titleBar;

	// 星级
	private View rank_layout;
	private LineView line_view;
	// 上线历史
	private TextView tv_time;
	// 名字
	private TextView tv_goods_title;
	// 价格
	private TextView tv_goods_price;
	// 车长
	private TextView tv_car_lenght;
	// 车型
	private TextView tv_car_type;

	private TextView tv_remark;

	private TextView tv_name;
	private TextView tv_phone;

	private TextView tv_wuliubu_name;
	private TextView tv_location;
	/**
	 * The tag holds the follow state: the String "1" means followed and "0" means not followed.
	 * initViews first sets it to the Integer 1.
	 */
	private CommonButton tv_follow;

	private Button check_delivery_btn;
	private Delivery delivery;

	/**
	 * Replaced in initViews by the intent extra or by the stored Delivery's object id.
	 */
	private String deliveryId = "";

	/**
	 * The publisher's object id. It stays null until updateView finds a publisher, and the follow
	 * requests and the check button send it as it is.
	 */
	private String lcId;
	private TextView tv_goods_weight;
	private TextView tv_goods_type;
	private ACache cache;

	private CommonButton btn_left;
	private CommonButton btn_right;
	/**
	 * Read from the launching intent and handed on unchanged to the quote screen.
	 */
	private boolean isReceived = false;

	/**
	 * Stays null until getMyQuote succeeds. A quote click before that passes null as
	 * "activity_param2".
	 */
	private Quote quote;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept and reused across onCreateView calls. On reuse it is first
		// detached from its old parent, because a view can have only one parent. Only root is
		// removed from that parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_delivery_detail_new,
					container, false);
			cache = ACache.get(getActivity());
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The quote is fetched again only while the application-wide flag is set. Clearing it
		// means later resumes skip the request; the first load already fetched it in initViews.
		if (BenbenApplication.IsPriceDelivery) {
			getQutoStatus();
			BenbenApplication.IsPriceDelivery = false;
		}
	}

	private void initViews() {
		isReceived = getActivity().getIntent().getBooleanExtra("is_received",
				false);
		titleBar = (TitleBar) root.findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(this);
		rank_layout = root.findViewById(R.id.rank_layout);
		line_view = (LineView) root.findViewById(R.id.line_view);
		tv_time = (TextView) root.findViewById(R.id.tv_time);
		tv_goods_title = (TextView) root.findViewById(R.id.tv_goods_title);
		tv_goods_price = (TextView) root.findViewById(R.id.tv_goods_price);
		tv_car_lenght = (TextView) root.findViewById(R.id.tv_car_lenght);
		tv_car_type = (TextView) root.findViewById(R.id.tv_car_type);
		tv_name = (TextView) root.findViewById(R.id.tv_name);
		tv_phone = (TextView) root.findViewById(R.id.tv_phone);
		tv_wuliubu_name = (TextView) root.findViewById(R.id.tv_wuliubu_name);
		tv_location = (TextView) root.findViewById(R.id.tv_location);
		tv_follow = (CommonButton) root.findViewById(R.id.tv_follow);
		tv_follow.setTag(1);
		tv_remark = (TextView) root.findViewById(R.id.tv_remark);
		tv_goods_weight = (TextView) root.findViewById(R.id.tv_goods_weight);
		tv_goods_type = (TextView) root.findViewById(R.id.tv_goods_type);
		btn_left = (CommonButton) root.findViewById(R.id.btn_left);
		btn_right = (CommonButton) root.findViewById(R.id.btn_right);
		check_delivery_btn = (Button) root.findViewById(R.id.check_delivery_btn);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
		// The fallback needs an "activity_param" entry in intentParam, because its object id
		// becomes the delivery id.
		if (TextUtils.isEmpty(deliveryId)) {
			delivery = (Delivery) BenbenApplication.getInstance().intentParam
					.get("activity_param");
			deliveryId = delivery.getObjectId();
		}
		getDeliveryDatail();
		getQutoStatus();
	}

	private void getDeliveryDatail() {
		DialogManager.getIntance().showProgressDialog(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("deliveryId", deliveryId);
		// The request takes this Delivery as its last argument, so an empty one is made when none
		// came from intentParam.
		if (delivery == null) {
			delivery = new Delivery();
		}
		BenbenApplication.getInstance().benRequestManager.request(
				"benGetDeliveryProfile",
				param,
				new RequestCallback() {

					@SuppressWarnings("rawtypes")
					@Override
					public void onRequestEnd4Array(ArrayList ary,
							AVException ex, Object backObj) {
					}

					@Override
					public void onRequestEnd4Object(Object obj, AVException ex,
							Object backObj) {
						// The progress dialog is closed on both success and failure, before ex is
						// checked.
						DialogManager.getIntance().dimissDialog();
						if (ex == null) {
							// The response replaces the whole delivery, and updateView reads only
							// this field.
							delivery = (Delivery) obj;
							updateView();
						} else {
							ToastInstance.ShowText("数据获取失败");
						}
					}
				}, delivery);
	}

	private void updateView() {

		// The check button gets its listener only after the profile has loaded, so a click before
		// then does nothing.
		check_delivery_btn.setOnClickListener(this);
		// lcId must be set before getFollowStatus, which sends it. Both are skipped when there is
		// no publisher.
		if (delivery.getPublisherLC() != null) {
			lcId = delivery.getPublisherLC().getObjectId();
			getFollowStatus();
		}

		tv_goods_title.setText(Globalhelp.checkNull(delivery.getName()));
		if (delivery.getPublisherLC() != null) {
			Date start = delivery.getPublisherLC().getCreatedAt();
			if (start != null) {
				// For example, a publisher created 30 days ago shows "上线历史:30天".
				int days = Utils.daysBetween(start, new Date());
				tv_time.setText("上线历史:" + days + "天");
			}
		}
		// The price unit picks the weight suffix: 0 gives 吨, 1 gives 方, and any other value gives
		// 件. A weight of 0 shows 不限 whatever the unit.
		if (delivery.getPriceUnit() == 0) {
			tv_goods_weight.setText(delivery.getWeight() == 0 ? "不限" : delivery
					.getWeight() + "吨");
		} else if (delivery.getPriceUnit() == 1) {
			tv_goods_weight.setText(delivery.getWeight() == 0 ? "不限" : delivery
					.getWeight() + "方");
		} else {
			tv_goods_weight.setText(delivery.getWeight() == 0 ? "不限" : delivery
					.getWeight() + "件");
		}

		// Only a deliveryType of 2 shows 散货; every other value, 0 included, shows 整车.
		if (delivery.getDeliveryType() != 2) {
			tv_goods_type.setText("整车");
		} else {
			tv_goods_type.setText("散货");
		}
		String price = "";
		// Price type 0 shows a unit price whose suffix follows the price unit, for example 元/吨
		// when the unit is 0. Any other price type shows a plain amount followed by 元. A price of
		// 0 shows 面议 in both cases.
		if (delivery.getPriceType() == 0) {
			if (delivery.getPrice() != 0) {
				if (delivery.getPriceUnit() == 0) {
					price = Globalhelp.getDoubleOne(delivery.getPrice())
							+ "元/吨";
				} else if (delivery.getPriceUnit() == 1) {
					price = Globalhelp.getDoubleOne(delivery.getPrice())
							+ "元/方";
				} else {
					price = Globalhelp.getDoubleOne(delivery.getPrice())
							+ "元/件";
				}
				tv_goods_price.setText(price);
			} else {
				tv_goods_price.setText("面议");
			}
		} else {
			if (delivery.getPrice() != 0) {
				tv_goods_price.setText(Globalhelp.getDoubleOne(delivery
						.getPrice()) + "元");
			} else {
				tv_goods_price.setText("面议");
			}
		}
		String carLength = "";
		// The lengths 5.99 and 8.99 are matched exactly as range markers and shown as 4-6米 and
		// 6-9米. A length of 0 means no limit, and any other length is shown followed by 米.
		if (delivery.getLength() == 5.99) {
			carLength = "4-6米";
		} else if (delivery.getLength() == 8.99) {
			carLength = "6-9米";
		} else if (delivery.getLength() == 0) {
			carLength = "车长不限";
		} else {
			carLength = delivery.getLength() + "米";
		}

		tv_car_lenght.setText(carLength);
		// An empty truck type or "不限" both show 车型不限.
		tv_car_type.setText(Globalhelp
				.checkNull((!delivery.getTruckType().equals("") && !delivery
						.getTruckType().equals("不限")) ? delivery.getTruckType()
						: "车型不限"));
		tv_name.setText(Globalhelp.checkNull(delivery.getReceiverName()));
		tv_phone.setText(Globalhelp.checkNull(delivery.getReceiverPhone()));

		// Without a publisher, the rank, company name and location views keep whatever the layout
		// gave them.
		if (delivery.getPublisherLC() != null) {
			Globalhelp.updateCellRankBig(rank_layout, delivery.getPublisherLC()
					.getRank());
			// The name and the address each fall back to 未知 when checkNull returns an empty
			// string.
			tv_wuliubu_name.setText(Globalhelp.checkNull(
					delivery.getPublisherLC().getName()).equals("") ? "未知"
					: delivery.getPublisherLC().getName());
			tv_location.setText(Globalhelp
					.checkNull(delivery.getPublisherLC().getAddress()).equals(
							"") ? "未知" : delivery.getPublisherLC().getAddress());
		}

		// An empty remark is replaced by a fixed reminder text.
		tv_remark
				.setText(Globalhelp.checkNull(delivery.getRemark()).equals("") ? "联系时请说明货源来自己示例货运"
						: delivery.getRemark());
		line_view.setAddress(delivery.getSendFrom(), delivery.getSendTo(),
				delivery);
	}

	/**
	 * The response is read as a Boolean. true sets the followed look with tag "1"; false sets the
	 * follow look with tag "0". On failure a toast is shown and the button is left as it was.
	 */
	private void getFollowStatus() {
		BenbenApplication
				.getInstance()
				.benRequestManager
				.lcIsFollowed(
						lcId,
						new BenRequestHandler() {
							@Override
							public void onRequestEnd4Object(Object obj,
									Exception ex) {
								if (ex == null) {
									Boolean b = (Boolean) obj;
									if (b) {
										tv_follow.setBtn_text("已关注");
										tv_follow
												.setBackgroundResource(R.drawable.bg_gray_999999);
										tv_follow.setTag("1");
									} else {
										tv_follow.setBtn_text("关注");
										tv_follow
												.setBackgroundResource(R.drawable.bg_fe9200_yellow);
										tv_follow.setTag("0");
									}
								} else {
									ToastInstance.ShowText("数据获取失败");
								}
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									Exception ex) {
							}
						});
	}

	/**
	 * A quote with an empty object id counts as not yet quoted. On error the label and the quote
	 * field are left unchanged.
	 */
	private void getQutoStatus() {
		BenbenApplication.getInstance().benRequestManager.getMyQuote(
				deliveryId, new BenRequestHandler() {
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}

					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						if (ex == null) {
							quote = (Quote) obj;
							if (TextUtils.isEmpty(quote.getObjectId())) {
								btn_left.setBtn_text("报价");
							} else {
								btn_left.setBtn_text("已报价");
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// Each id is checked in its own if, not an else chain; since a view has one id, only one
		// branch runs per click.
		if (resId == R.id.left_btn) {
			((BenbenBaseActivity) getActivity()).activityOut();
		}
		if (resId == R.id.check_delivery_btn) {
			Intent intent = new Intent(getActivity(), ActivityCommon.class);
			// These extras tell ActivityCommon what to show. bind_id is the publisher id and may
			// still be null.
			intent.putExtra("driver_follow_type", String.valueOf(184));
			intent.putExtra("is_lc", true);
			intent.putExtra("bind_id", lcId);
			((BenbenBaseActivity) getActivity()).activityIn(intent);
		}
		if (resId == R.id.tv_follow) {
			// This action and the two bottom-button actions run only when Utils.turnAutnPop
			// returns false.
			if (!Utils.turnAutnPop(getActivity())) {
				// b is false only when the tag is the string "1", and then the request unfollows. Any
				// other tag follows, including the Integer 1 set in initViews before the status
				// arrives, while the button still reads 关注.
				boolean b = !"1".equals(tv_follow.getTag());
				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager.followLC(
						lcId, b, new BenRequestHandler() {
							@Override
							public void onRequestEnd4Object(Object obj,
									Exception ex) {
								ToastInstance.Hide();
								if (ex == null) {
									// The captured b decides both the state set on success and
									// which failure toast is shown.
									if (b) {
										tv_follow.setBtn_text("已关注");
										tv_follow
												.setBackgroundResource(R.drawable.bg_gray_999999);
										tv_follow.setTag("1");
									} else {
										tv_follow.setBtn_text("关注");
										tv_follow
												.setBackgroundResource(R.drawable.bg_fe9200_yellow);
										tv_follow.setTag("0");
									}
								} else {
									if (b) {
										ToastInstance.ShowText("关注失败");
									} else {
										ToastInstance.ShowText("取消关注失败");
									}
								}
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									Exception ex) {
							}
						});
			}
		}
		if (resId == R.id.btn_left) {
			if (!Utils.turnAutnPop(getActivity())) {
				Intent intent = new Intent(getActivity(),
						ActivityDriverGoodsPostPrice.class);
				intent.putExtra("is_received", isReceived);
				// The delivery and quote reach the quote screen through the shared intentParam map
				// rather than through intent extras.
				BenbenApplication.getInstance().intentParam.put(
						"activity_param", delivery);
				BenbenApplication.getInstance().intentParam.put(
						"activity_param2", quote);
				((BenbenBaseActivity) getActivity()).activityIn(intent);
			}
		}
		if (resId == R.id.btn_right) {
			if (!Utils.turnAutnPop(getActivity())) {
				// Calls the receiver phone taken from the loaded delivery.
				Globalhelp.callActivity(getActivity(),
						delivery.getReceiverPhone());
			}
		}
	}
}
