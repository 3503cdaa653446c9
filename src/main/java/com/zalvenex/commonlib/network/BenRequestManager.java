/*
 * Wraps the app's server operations as calls into the AVOSCloud SDK, mostly named cloud functions
 * through AVCloud.callFunctionInBackground, plus SMS and login helpers, direct object saves and
 * one REST post, and reports each outcome to a caller's callback. Request parameters are plain
 * Maps, and many calls attach the current user's stored location through getCurLocationMap and
 * geoPointToMap. Replies arrive as Maps or lists of Maps and become data-model objects through
 * parseObject, AVUtils property copying or parseArrayList. Saves that carry pictures upload the
 * files first with doSave and try to remove them with doDelete if a later step fails. login chains
 * the profile load, the centre or enterprise lookup and setBindId, which keeps a per-user id map
 * in SharedPreferences. The generic request methods near the end check connectivity through the
 * stored Context before calling a function by name.
 */
package com.zalvenex.commonlib.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVErrorUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GenericObjectCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PaasClient;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Ads;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.BaseAVObject;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.param.AddressSearchInfo;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.network.param.ForwardDeliveryInfo;
import com.zalvenex.commonlib.network.param.LCSearchInfo;
import com.zalvenex.commonlib.network.param.OrderSearchInfo;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

/**
 * Apart from getBindId and setBindId, the methods return at once and report later through a
 * BenRequestHandler or RequestCallback, where a null exception means success.
 */
@SuppressWarnings("rawtypes")
public class BenRequestManager {

	/**
	 * Read only by the connectivity checks in the generic request, requestList, requestOther,
	 * requestNoParse and saveInBackgroud methods.
	 */
	private Context context ;

	public BenRequestManager(Context context)
	{
		this.context = context ;
		// The debug flag is process-wide in the SDK, so building any instance turns logging on for
		// every later call, not just for this manager.
		AVOSCloud.setDebugLogEnabled(true);
	}

	/**
	 * Looks up the id bound to a user by login; runs synchronously on the caller's thread and
	 * never touches the network.
	 */
	public String getBindId(String userId)
	{
		String retId = null ;

		if(AVUtils.isBlankString(userId) == false) {

			// Same preferences file and key that setBindId writes; the stored value is one JSON
			// object whose keys are user ids and whose values are bound ids.
			SharedPreferences preference = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);
			String userListInfo = preference.getString("ben_bind_id", null);

			if(AVUtils.isBlankString(userListInfo) == false) {
				JSONObject userListMap = JSON.parseObject(userListInfo);
				// Example: with {"u1":"e9"} stored, userId "u1" gives "e9"; any other id gives
				// null, as do a blank userId or an empty preference.
				retId = userListMap.getString(userId);
			}
		}

		return retId ;
	}

	/**
	 * Read-modify-write of the shared JSON map: entries for other users are kept and an earlier id
	 * for the same user is replaced. Nothing is written unless both ids are non-blank.
	 */
	public void setBindId(String userId, String bindId)
	{
		if(AVUtils.isBlankString(userId) == false && AVUtils.isBlankString(bindId) == false) {
			SharedPreferences preference = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);
			String userListInfo = preference.getString("ben_bind_id", null);

			Map bindIdMap ;

			if(AVUtils.isBlankString(userListInfo)) {
				bindIdMap = new JSONObject();
			} else {
				bindIdMap = JSON.parseObject(userListInfo);
			}

			bindIdMap.put(userId, bindId);
			// The cast holds because both branches above produce a fastjson JSONObject.
			String param = ((JSONObject) bindIdMap).toJSONString();
			// commit() writes synchronously, so a getBindId call made right after this one already
			// sees the new entry.
			preference.edit().putString("ben_bind_id", param).commit();
		}
	}

	/**
	 * The handler only learns success (a null error) or the failure; no value is ever passed back.
	 */
	public void registerSMSCode(String mobile, final BenRequestHandler handler)
	{
		AVOSCloud.requestSMSCodeInBackground(mobile, new RequestMobileCodeCallback(){
			@Override
			public void done(AVException e)
			{
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	/**
	 * Answers the handler exactly once, either directly or through registerSMSCode when the
	 * login-code request is redirected.
	 */
	public void loginSMSCode(final String phone, final BenRequestHandler handler) {
		AVUser.requestLoginSmsCodeInBackground(phone, new RequestMobileCodeCallback() {
			@Override
			public void done(AVException e)
			{
				// On error code 213 the phone is flagged through BenbenApplication.IsRegister and
				// the request is redone as registerSMSCode, whose callback then answers the
				// handler; every other outcome, success included, clears the flag.
				if (e != null && e.getCode() == 213)
				{
					BenbenApplication.IsRegister = true ;

					registerSMSCode(phone, handler);
				}
				else
				{
					BenbenApplication.IsRegister = false ;
					// This path calls the handler without a null check, unlike most methods here,
					// so callers must always pass one.
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	/**
	 * Starts a password reset by SMS; finish it with userResetPassWithSMSCode once the user has
	 * the code.
	 */
	public void resetPassSMSCode(String mobile, final BenRequestHandler handler)
	{
		AVUser.requestPasswordResetBySmsCodeInBackground(mobile, new RequestMobileCodeCallback(){
			@Override
			public void done(AVException e)
			{
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	/**
	 * Completes a reset begun by resetPassSMSCode using the received code and the new password;
	 * only the error is reported.
	 */
	public void userResetPassWithSMSCode(String code, String password, final BenRequestHandler handler)
	{
		AVUser.resetPasswordBySmsCodeInBackground(code, password, new UpdatePasswordCallback() {
			public void done(AVException e)
			{
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	/**
	 * Registers and signs in with one REST post to usersByMobilePhone. Null mobile, code or
	 * password are left out of the body, while role is always sent.
	 */
	public void userRegister(String mobile, String code, String password, int role, final BenRequestHandler handler)
	{
		Map params = new HashMap();
		if (mobile != null) {
			params.put("mobilePhoneNumber", mobile);
		}
		if (code != null) {
			params.put("smsCode", code);
		}
		if (password != null) {
			params.put("password", password);
		}
		params.put("role", new Integer(role));

		final BBUser user = new BBUser();

		// Uses the SDK's storage client directly instead of a cloud function; the JSON body is
		// built from params by fastjson.
		PaasClient.storageInstance().postObject("usersByMobilePhone", JSON.toJSONString(params), false, false, new GenericObjectCallback()
				{
					public void onSuccess(String content, AVException e)
					{
						AVUser resultUser = user;
						AVException exception = e;
						if (!AVUtils.isBlankContent(content))
						{
							// A non-empty reply fills user and makes it the SDK's current user, so
							// later calls such as getCurLocationMap and registerJpush see it.
							AVUtils.copyPropertiesFromJsonStringToAVObject(content, user);
							AVUser.changeCurrentUser(user, true);
						}
						else
						{
							// An empty reply counts as failure even when e is null: the handler
							// gets a null user together with code 101.
							resultUser = null;
							exception = new AVException(101, "User is not found.");
						}
						if (handler != null) {
							handler.onRequestEnd4Object(resultUser, exception);
						}
					}
					public void onFailure(Throwable error, String content)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, AVErrorUtils.createException(error, content));
						}
					}
				}, null, null);
	}

	/**
	 * SMS-only sign-up: the account gets a password from generateRandomPassword that is neither
	 * returned nor stored here, so later sign-ins need an SMS code or a password reset.
	 */
	public void userRegister(String mobile, String code, int role, final BenRequestHandler handler)
	{
		Map params = new HashMap();
		if (mobile != null) {
			params.put("mobilePhoneNumber", mobile);
		}
		if (code != null) {
			params.put("smsCode", code);
		}
		params.put("role", new Integer(role));
		params.put("password", generateRandomPassword());

		final BBUser user = new BBUser();

		PaasClient.storageInstance().postObject("usersByMobilePhone", JSON.toJSONString(params), false, false, new GenericObjectCallback()
				{
					public void onSuccess(String content, AVException e)
					{
						AVException exception = e;
						if (!AVUtils.isBlankContent(content))
						{
							AVUtils.copyPropertiesFromJsonStringToAVObject(content, user);
							AVUser.changeCurrentUser(user, true);
						}
						else
						{
							// Unlike the password variant, the user object is still passed to the
							// handler on this failure, so callers must check the exception before
							// using it.
							exception = new AVException(101, "失败");
						}
						if (handler != null) {
							handler.onRequestEnd4Object(user, exception);
						}
					}
					public void onFailure(Throwable error, String content)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, AVErrorUtils.createException(error, content));
						}
					}
				}, null, null);
	}

	/**
	 * Sends only the non-null location fields to benUpdateCurrentAddress; the server's reply is
	 * dropped and the handler only sees the error.
	 */
	public void updateGeoLocation(AVGeoPoint geoPoint, String province, String city, String district, String addrDetails, final BenRequestHandler handler)
	{
		Map params = new HashMap();
		if (geoPoint != null) {
			// Sent in the GeoPoint map form built by geoPointToMap.
			params.put("currentLocation", geoPointToMap(geoPoint));
		}
		if (province != null) {
			params.put("currentProvince", province);
		}
		if (city != null) {
			params.put("currentCity", city);
		}
		if (district != null) {
			params.put("currentDistrict", district);
		}
		if (addrDetails != null) {
			params.put("currentAddrDetails", addrDetails);
		}

		AVCloud.callFunctionInBackground("benUpdateCurrentAddress", params, new FunctionCallback<Object>() {
			public void done(Object object, AVException e) {
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	/**
	 * On failure the handler gets a null user; on success the BBUser that the SDK built from the
	 * login reply.
	 */
	public void loginWithCode(String phone, String smsCode, final BenRequestHandler handler)
	{
		AVUser.loginBySMSCodeInBackground(phone, smsCode, new LogInCallback<BBUser>()
				{
					public void done(BBUser user, AVException e)
					{
						if (e == null)
						{
							if(handler != null) {
								handler.onRequestEnd4Object(user, e);
							}
						}
						else
						{
							if(handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					}
				}
				, BBUser.class);
	}

	/**
	 * Password login without the follow-up steps that login performs; user and error are handed on
	 * unchanged.
	 */
	public void loginWithPass(String mobile, String password, final BenRequestHandler handler)
	{
		AVUser.loginByMobilePhoneNumberInBackground(mobile, password, new LogInCallback<BBUser>()
		{
			public void done(final BBUser avUser, AVException e)
			{
				if(handler != null) {
					handler.onRequestEnd4Object(avUser, e);
				}
			}
		}, BBUser.class);
	}

	/**
	 * Full sign-in. After a successful password login it reloads the profile with getMyProfile,
	 * then for the centre and company clients looks up the bound centre or enterprise and stores
	 * its id with setBindId. Once the profile step has passed, the handler receives
	 * BBUser.getCurrentUser() rather than avUser.
	 */
	public void login(String mobile, String password, final BenRequestHandler handler)
	{
		AVUser.loginByMobilePhoneNumberInBackground(mobile, password, new LogInCallback<BBUser>()
		{
			public void done(final BBUser avUser, AVException e)
			{
				if (e == null)
				{
					getMyProfile(new BenRequestHandler() {
						public void onRequestEnd4Object(Object object, Exception e)
						{
							// A profile failure stops the chain and hands on the empty BBUser from
							// getMyProfile with its error.
							if (e == null) {
								switch (PubHelper.getClientType()) {

									case AppLC: {

										// The bind id is stored only when the lookup succeeds, but
										// the handler is called either way, carrying the lookup's
										// error.
										getLogisticsCenterId(new BenRequestHandler() {
											public void onRequestEnd4Object(Object object, Exception e) {

												if (e == null) {
													setBindId(BBUser.getCurrentUser().getObjectId(), ((Enterprise) object).getObjectId());
												}

												if (handler != null) {
													handler.onRequestEnd4Object(BBUser.getCurrentUser(), e);
												}
											}

											public void onRequestEnd4Array(ArrayList ary, Exception e) {
											}
										});
									}
									break;

									case AppCompany:

										// Same as the centre branch, but the bound id comes from
										// getMyEnterpriseId.
										getMyEnterpriseId(new BenRequestHandler() {
											public void onRequestEnd4Object(Object object, Exception e) {
												if (e == null) {
													setBindId(BBUser.getCurrentUser().getObjectId(), ((Enterprise) object).getObjectId());
												}

												if (handler != null) {
													handler.onRequestEnd4Object(BBUser.getCurrentUser(), e);
												}
											}

											public void onRequestEnd4Array(ArrayList ary, Exception e) {
											}
										});

										break;

									// Driver and any other client type skip the lookup and finish
									// right after the profile, with a null error.
									default:
										if (handler != null) {
											handler.onRequestEnd4Object(BBUser.getCurrentUser(), e);
										}
										break;
								}
							} else {
								if (handler != null) {
									handler.onRequestEnd4Object(object, e);
								}
							}
						}

						public void onRequestEnd4Array(ArrayList ary, Exception e)
						{
						}
					});
				}
				else
				{
					// A failed password login skips every later step and passes the SDK's user and
					// error through.
					if(handler != null) {
						handler.onRequestEnd4Object(avUser, e);
					}
				}
			}
		}, BBUser.class);
	}

	/**
	 * Loads the current user's profile and mirrors parts of it into SettingUtil. The handler
	 * always receives a BBUser: filled on success, empty on error.
	 */
	public void getMyProfile(final BenRequestHandler handler)
	{
		// getCurLocationMap gives null when there is no current user or no stored location; the
		// request then carries no parameters.
		AVCloud.callFunctionInBackground("benGetMyProfile", getCurLocationMap(), new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {

				BBUser userInfo = new BBUser() ;

				if (e == null)
				{
					AVUtils.copyPropertiesFromMapToAVObject((Map)object, userInfo);

					// No cached LocalUser yet: stores the user id and builds a new LocalUser from
					// certified, role, name and icon URL.
					if(JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class) == null) {
						SettingUtil.setUserId(userInfo.getObjectId());

						LocalUser localUser = new LocalUser();
						localUser.setCertified(userInfo.getCertified());
						localUser.setRole(userInfo.getRole());
						localUser.setName(userInfo.getName());

						if(userInfo.getIcon() != null) {
							localUser.setIconUrl(userInfo.getIcon().getUrl());
							SettingUtil.setUserIconUrl(userInfo.getIcon().getUrl());
						}

						SettingUtil.setUserName(userInfo.getName());
						SettingUtil.setUser(com.zalvenex.commonlib.util.JsonUtils.ObjectToJson(localUser));
					}
					else {
						// With a cached LocalUser, only role and certified are refreshed in it;
						// name and icon URL are written to their own SettingUtil entries instead.
						LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
						localUser.setRole(userInfo.getRole());
						localUser.setCertified(userInfo.getCertified());

						if(userInfo.getIcon() != null) {
							SettingUtil.setUserIconUrl(userInfo.getIcon().getUrl());
						}

						SettingUtil.setUserName(userInfo.getName());
						SettingUtil.setUser(com.zalvenex.commonlib.util.JsonUtils.ObjectToJson(localUser));
					}

				}
				else
				{
					// The toast is shown in addition to, not instead of, the handler call below.
					ToastInstance.ShowText("信息获取失败");
				}

				if (handler != null) {
					handler.onRequestEnd4Object(userInfo, e);
				}
			}
		});
	}

	/**
	 * Returns a full LogisticsCenter parsed from the reply, not just an id, or null on error.
	 */
	public void getLogisticsCenterId(final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyLC", getCurLocationMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (e == null)
						{
							LogisticsCenter linfo = new LogisticsCenter();
							linfo.parseObject((Map) object);
							if (handler != null) {
								handler.onRequestEnd4Object(linfo, e);
							}
						}
						else
						{
							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					}
				}
		);
	}

	/**
	 * Returns an Enterprise parsed from the reply; on error the handler still gets an empty
	 * Enterprise together with the error.
	 */
	public void getMyEnterpriseId(final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyEnt", getCurLocationMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Enterprise einfo = new Enterprise();

						if (e == null)
						{
							einfo.parseObject((Map) object);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(einfo, e);
						}
					}
				}
		);
	}

	/**
	 * The raw reply is logged at error level on every call. On error the handler gets an empty
	 * list; a reply that is not a list gives null through parseArrayList.
	 */
	public void getPostlist(final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetPostList",getCurLocationMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Log.e("server data ",String.valueOf(object));
						ArrayList<Post> list = new ArrayList<Post>();
						if (e == null)
						{
							list = parseArrayList(object, Post.class);
						}
						if (handler != null) {
							handler.onRequestEnd4Array(list, e);
						}
					}
				}
		);
	}


	/**
	 * Sends the given point instead of the user's stored location; a null point sends no
	 * parameters at all.
	 */
	public void getMyTruck(AVGeoPoint geoPoint, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyTruck",geoPoint == null ? null : geoPointToMap(geoPoint), new FunctionCallback<Map>()
		{
			@Override
			public void done(Map map, AVException e)
			{
				// Stays null on error, so the handler gets either a parsed truck or null.
				Truck info = null ;

				if (e == null)
				{
					info = new Truck() ;
					info.parseObject((Map) map);
				}

				if (handler != null) {
					handler.onRequestEnd4Object(info, e);
				}
			}
		});
	}
	/**
	 * Fetches any truck by id through benGetTruckProfile, not only the caller's own.
	 */
	public void getMyTruck(String turckId, final BenRequestHandler handler)
	{
		Map param = new HashMap() ;
		param.put("truckId",turckId);
		AVCloud.callFunctionInBackground("benGetTruckProfile", param, new FunctionCallback<Map>()
		{
			@Override
			public void done(Map map, AVException e)
			{
				Truck info = null ;

				if (e == null)
				{
					info = new Truck() ;
					info.parseObject((Map) map);
				}

				if (handler != null) {
					handler.onRequestEnd4Object(info, e);
				}
			}
		});
	}

	/**
	 * Same as the point overload, but the location is the one stored on the current user.
	 */
	public void getMyTruck(final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyTruck",getCurLocationMap(), new FunctionCallback<Map>()
		{
			@Override
			public void done(Map map, AVException e)
			{
				Truck info = null ;
				if (e == null)
				{
					info = new Truck() ;
					info.parseObject((Map) map);
				}

				if (handler != null) {
					handler.onRequestEnd4Object(info, e);
				}
			}
		});
	}
	/**
	 * Saves the user object directly, without first uploading its picture files as updateUserInfo
	 * does.
	 */
	public void updateUserInfoNew(final BBUser user, final BenRequestHandler handler)
	{
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}	});
	}
	/**
	 * Uploads whichever of the ID and licence pictures are set, then saves the user; if either
	 * stage fails it tries to delete the collected files. The handler gets null and the first
	 * error met.
	 */
	public void updateUserInfo(final BBUser user, final BenRequestHandler handler)
	{
		final ArrayList saveList = new ArrayList() ;

		if(user.getPersonalIdPic() != null)
			saveList.add(user.getPersonalIdPic()) ;

		if(user.getLicensePic() != null)
			saveList.add(user.getLicensePic()) ;

		// doSave works on copies, so saveList still holds every file when a rollback needs it.
		doSave(saveList, new SaveCallback() {
			@Override
			public void done(AVException e) {

				if(e == null) {

					user.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {

							if(e != null) {

								// Rollback after the user save failed: the delete result is
								// ignored and the handler gets the save error.
								doDelete(saveList, new SaveCallback() {
									@Override
									public void done(AVException e) {

									}
								});
							}

							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}

				else {
					// An upload failed part-way: deletion walks saveList from its first file and
					// stops at the first delete that fails; the handler receives the upload error
					// e, not deleteError.
					doDelete(saveList, new SaveCallback() {
						@Override
						public void done(AVException deleteError) {

							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}
			}
		});
	}
	/**
	 * Saves the enterprise directly with no file upload step.
	 */
	public void updateEnterpriseInfoNew(final Enterprise enterprise, final BenRequestHandler handler)
	{
		enterprise.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}
	/**
	 * Same upload, save and rollback sequence as updateUserInfo, with the business licence picture
	 * and the logo as the files.
	 */
	public void updateEnterpriseInfo(final Enterprise enterprise, final BenRequestHandler handler)
	{
		final ArrayList saveList = new ArrayList() ;
		if(enterprise.getBusinessLicensePic() != null)
			saveList.add(enterprise.getBusinessLicensePic()) ;

		if(enterprise.getLogo() != null)
			saveList.add(enterprise.getLogo()) ;

		doSave(saveList, new SaveCallback() {
			@Override
			public void done(AVException e) {

				if(e == null) {

					enterprise.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {

							if(e != null) {

								// doDelete removes entries from saveList as it goes, so the list
								// is not reused after this call.
								doDelete(saveList, new SaveCallback() {
									@Override
									public void done(AVException e) {

									}
								});
							}

							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}

				else {
					doDelete(saveList, new SaveCallback() {
						@Override
						public void done(AVException deleteError) {

							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Saves the truck directly with no file upload step.
	 */
	public void updateTruckInfoNew(Truck truck, final BenRequestHandler handler)
	{
		truck.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}
	/**
	 * Same sequence for the driving licence picture and the truck photo; with neither set, doSave
	 * calls back at once and only the truck is saved.
	 */
	public void updateTruckInfo(final Truck truck, final BenRequestHandler handler)
	{
		final ArrayList saveList = new ArrayList() ;

		if(truck.getDrivingLicensePic() != null)
			saveList.add(truck.getDrivingLicensePic()) ;

		if(truck.getPhoto() != null)
			saveList.add(truck.getPhoto()) ;

		doSave(saveList, new SaveCallback() {
			@Override
			public void done(AVException e) {

				if(e == null) {

					truck.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {

							if(e != null) {

								doDelete(saveList, new SaveCallback() {
									@Override
									public void done(AVException e) {

									}
								});
							}

							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}

				else {
					doDelete(saveList, new SaveCallback() {
						@Override
						public void done(AVException deleteError) {

							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}
			}
		});
	}



	/**
	 * Same as the two-argument overload, plus testCallBack receives the raw reply after parsing,
	 * only on success and before the handler.
	 */
	public void getDeliveryList(DeliverySearchInfo searchInfo, final BenRequestHandler handler,final TestCallBack testCallBack)
	{
		AVCloud.callFunctionInBackground("benGetDeliveryList", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = new ArrayList() ;

						if (e == null)
						{
							retList = parseArrayList(object, Delivery.class);

							if(testCallBack != null)
							{
								testCallBack.handlerQuest(object);
							}
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Hook that receives the unparsed cloud-function reply; used by one overload each of
	 * getDeliveryList and getBenGetDelivery.
	 */
	public interface TestCallBack
	{
		void handlerQuest(Object object);
	}
	/**
	 * On error the handler gets an empty list; a non-list reply yields null from parseArrayList.
	 */
	public void getDeliveryList(DeliverySearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetDeliveryList", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = new ArrayList() ;

						if (e == null)
						{
							retList = parseArrayList(object, Delivery.class);

						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Uploads the photo if set, then saves the delivery, deleting the uploaded photo if the save
	 * fails. A null delivery sends nothing and the handler is never called.
	 */
	public void publishDelivery(final Delivery deliveryInfo, final BenRequestHandler handler)
	{
		if(deliveryInfo != null)
		{
			final ArrayList saveList = new ArrayList() ;

			if(deliveryInfo.getPhoto() != null)
				saveList.add(deliveryInfo.getPhoto()) ;

			doSave(saveList, new SaveCallback() {
				@Override
				public void done(AVException e) {

					if(e == null) {

						deliveryInfo.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {

								if(e != null) {

									doDelete(saveList, new SaveCallback() {
										@Override
										public void done(AVException e) {

										}
									});
								}

								if (handler != null) {
									handler.onRequestEnd4Object(null, e);
								}
							}
						});
					}

					else {
						doDelete(saveList, new SaveCallback() {
							@Override
							public void done(AVException deleteError) {

								if (handler != null) {
									handler.onRequestEnd4Object(null, e);
								}
							}
						});
					}
				}
			});

		}
	}
	/**
	 * Sends the forwarding parameters from info.toMap(); only the error reaches the handler.
	 */
	public void forwardDelivery(ForwardDeliveryInfo info,final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benForwardDelivery", info.toMap(), new FunctionCallback<Object>() {
			public void done(Object object, AVException e)
			{
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}
	/**
	 * Saves the delivery as it is; unlike publishDelivery, its photo is not uploaded first.
	 */
	public void updateDelivery(final Delivery delivery,final BenRequestHandler handler)
	{
		delivery.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {

				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}
	/**
	 * Here the list is null on error rather than empty, so handlers must accept null.
	 */
	public void getBroadcastList(BroadcastSearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetBroadcastList", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Broadcast.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Only the error comes back; the server's reply object is dropped.
	 */
	public void registerPreference(PreferenceParam param,final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benRegisterPreference", param.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{

						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * Subscribes a route described by the same PreferenceParam form used by registerPreference.
	 */
	public void subRoute(PreferenceParam param,final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benSubscribeRoute", param.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{

						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * Removes a subscription by its route id.
	 */
	public void unSubscribeRoute(String routeId,final BenRequestHandler handler)
	{
		Map param = new HashMap();

		param.put("routeId", routeId);
		AVCloud.callFunctionInBackground("benUnsubscribeRoute", param, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{

						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * Reports the caller's own route in the PreferenceParam form.
	 */
	public void brMyRoute(PreferenceParam param,final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benReportMyRoute", param.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{

						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * Builds PreferenceParam objects by hand instead of going through parseArrayList.
	 */
	public void getsubscribedRoutes(String driverId,final BenRequestHandler handler)
	{
		Map param = new HashMap();

		param.put("driverId", driverId);
		AVCloud.callFunctionInBackground("benGetSubscribedRoutes", param, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList perlist = new ArrayList() ;

						if (e == null)
						{
							// Assumes a successful reply is a list of HashMaps; entries without
							// fromAddressData are skipped, so the result can be shorter than the
							// reply.
							ArrayList<HashMap> list = (ArrayList)object;

							Iterator iter = list.iterator();
							while(iter.hasNext())
							{
								HashMap map = (HashMap)iter.next();
								PreferenceParam preference = new PreferenceParam() ;
								if(map.get("fromAddressData") != null) {
									preference.fromMap(map);
									perlist.add(preference);
								}
							}

						}

						if (handler != null) {
							handler.onRequestEnd4Array(perlist, e);
						}
					}
				}
		);
	}
	/**
	 * Paged list of the caller's own broadcasts; null on error.
	 */
	public void getMyBroadcastList(PageInfo pageInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyBroadcast", pageInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Broadcast.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}



	/**
	 * Saved directly with no file upload; a null broadcast means no request and no callback.
	 */
	public void publishBroadcast(Broadcast broadcast, final BenRequestHandler handler)
	{
		if(broadcast != null)
		{

			broadcast.saveInBackground(new SaveCallback() {
				public void done(AVException e) {
					if (handler != null) {
						handler.onRequestEnd4Object(null, e);
					}
				}
			});

		}
	}
	/**
	 * Parses each element as a LogisticsCenter; null on error.
	 */
	public void getLCList(LCSearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetLCList", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, LogisticsCenter.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Driver rows are read as BBUser, which parseArrayList fills by property copying rather than
	 * parseObject.
	 */
	public void getCarDriverList(DriverSearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetDriverList", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Each reply element wraps the enterprise under contractedEnt, so the keyed parseArrayList
	 * unwraps it.
	 */
	public void getContractedEnterpriseList(PageInfo pageInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetContractedEnt", pageInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Enterprise.class, "contractedEnt");
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Same unwrapping as getContractedEnterpriseList, here under the contractedLC key.
	 */
	public void getContractedLCList(PageInfo pageInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetContractedLC", pageInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, LogisticsCenter.class, "contractedLC");
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Adds a clientRole chosen from the client type: 100 for the company app, 300 for the centre
	 * app, 500 for the driver app; other types send no role.
	 */
	public void getSystemAds(final BenRequestHandler handler)
	{
		// getCurLocationMap returns a new map or null, so the null case gets an empty map before
		// keys are added.
		Map map = getCurLocationMap();

		if(map == null) {
			map = new HashMap();
		}

		switch (PubHelper.getClientType()) {
			case AppCompany:
				map.put("clientRole", new Integer(100)) ;
				break ;

			case AppLC:
				map.put("clientRole", new Integer(300)) ;
				break ;

			case AppDriver:
				map.put("clientRole", new Integer(500)) ;
				break ;

			default:
				break ;
		}

		AVCloud.callFunctionInBackground("benGetSysAds", map, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Ads.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Sends the quote's map form through benAddQuote instead of saving the object itself.
	 */
	public void addQuote(Quote quote, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benAddQuote", quote.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * Always hands back a Quote, empty when the call failed.
	 */
	public void getMyQuote(String deliveryId, final BenRequestHandler handler)
	{
		Map param = new HashMap() ;
		param.put("deliveryId", deliveryId) ;

		AVCloud.callFunctionInBackground("benGetMyQuote", param, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Quote quote = new Quote() ;

						if (e == null)
						{
							quote.parseObject((Map) object);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(quote, e);
						}
					}
				}
		);
	}

	/**
	 * On error the handler gets an empty list; the location is attached when the current user has
	 * one.
	 */
	public void getQuoteList(String deliveryId, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();
		if (params == null) {
			params = new HashMap();
		}
		params.put("deliveryId", deliveryId);

		AVCloud.callFunctionInBackground("benGetQuoteList", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = new ArrayList() ;

						if (e == null)
						{
							retList = parseArrayList(object, Quote.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * keyword is sent even when null or blank, unlike findLC and findEnterprise, which leave a
	 * blank one out.
	 */
	public void findDriver( String keyword, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();
		if (params == null) {
			params = new HashMap();
		}

		params.put("keyword", keyword);

		AVCloud.callFunctionInBackground("benFindDriver", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Blank ids are left out of the request.
	 */
	public void addDriver(String lcId, String driverId, boolean add,  final BenRequestHandler handler)
	{
		Map params = getCurLocationMap() ;
		if (params == null) {
			params = new HashMap();
		}

		if(!AVUtils.isBlankString(lcId)) {
			params.put("lcId", lcId);
		}

		if(!AVUtils.isBlankString(driverId)) {
			params.put("driverId", driverId);
		}

		// action is 1 when add is true and 2 otherwise.
		params.put("action", add == true ? new Integer(1) : new Integer(2));

		AVCloud.callFunctionInBackground("benAddDriver", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * A blank keyword is dropped, so the server receives only the location, if any.
	 */
	public void findLC( String keyword, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap() ;
		if (params == null) {
			params = new HashMap();
		}

		if(!AVUtils.isBlankString(keyword)) {
			params.put("keyword", keyword) ;
		}

		AVCloud.callFunctionInBackground("benFindLC", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, LogisticsCenter.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * The id goes out under logisticsCenterId here, while addDriver and followLC use lcId.
	 */
	public void selectLC(String lcId, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();
		if (params == null) {
			params = new HashMap();
		}

		if(!AVUtils.isBlankString(lcId)) {
			params.put("logisticsCenterId", lcId);
		}

		AVCloud.callFunctionInBackground("benSelectMyLC", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);

	}
	/**
	 * Like findLC, but parses Enterprise objects.
	 */
	public void findEnterprise( String keyword, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap() ;
		if (params == null) {
			params = new HashMap();
		}

		if(!AVUtils.isBlankString(keyword)) {
			params.put("keyword", keyword);
		}

		AVCloud.callFunctionInBackground("benFindEnt", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Enterprise.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Same 1 or 2 action scheme as addDriver; a blank enterprise id is left out.
	 */
	public void addContractedEnterprise(String entId, boolean add, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap() ;
		if (params == null) {
			params = new HashMap();
		}

		if(!AVUtils.isBlankString(entId)) {
			params.put("enterpriseId", entId);
		}

		params.put("action", add == true ? new Integer(1) : new Integer(2));

		AVCloud.callFunctionInBackground("benAddContractedEnt", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * The reply may be a number or a boolean; other types, or an error, give a null result.
	 */
	public void isEnterpriseFollowed(String entId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("entId", entId);

		AVCloud.callFunctionInBackground("benEntIsFollowed", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Boolean ret = null ;

						if (e == null)
						{
							if(object instanceof Number )
							{
								// A number maps to true only above 1: 0 and 1 give false, 2 gives
								// true.
								ret = ((Number) object).intValue() <= 1 ? new Boolean(false) : new Boolean(true) ;
							}
							else if(object instanceof Boolean)
							{
								ret = (Boolean)object ;
							}
						}

						if (handler != null) {
							handler.onRequestEnd4Object(ret, e);
						}
					}
				}
		);
	}

	/**
	 * Orders are parsed as Delivery objects; null on error.
	 */
	public void getMyOrderList(OrderSearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyOrder", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Delivery.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Users are read as BBUser through property copying; null on error.
	 */
	public void getMyCarDriverList(DriverSearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyDriver", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);

						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Same parsing as getMyCarDriverList, but driven by the detailed search parameters.
	 */
	public void searchDriverList(DriverSearchDetail searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benSearchDriver", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * action is 1 to follow and 0 to unfollow, unlike the 1 or 2 scheme of addDriver.
	 */
	public void followLC(String lcId, boolean follow, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();
		if (params == null) {
			params = new HashMap();
		}
		params.put("lcId", lcId);
		params.put("action", follow ? 1 : 0);

		AVCloud.callFunctionInBackground("benFollowLC", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * The optional point goes under curLocation, the key getCurLocationMap also uses, so it
	 * replaces the stored location in this request.
	 */
	public void followDelivery( String deliveryId, int action, AVGeoPoint geoPoint, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		if (params == null) {
			params = new HashMap();
		}

		params.put("deliveryId", deliveryId);
		params.put("action", action);
		if(geoPoint != null) {
			params.put("curLocation", geoPointToMap(geoPoint));
		}

		AVCloud.callFunctionInBackground("benFollowDelivery", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * Paged list of followed centres; null on error.
	 */
	public void getMyFollowedLC(PageInfo pageInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyFollowedLC", pageInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, LogisticsCenter.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Paged list of followed deliveries; null on error.
	 */
	public void getMyFollowedDelivery( PageInfo pageInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyFollowedDelivery", pageInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Delivery.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Same number-or-boolean conversion as isEnterpriseFollowed, here with the location attached.
	 */
	public void deliveryIsFollowed(String deliveryId, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		if (params == null) {
			params = new HashMap();
		}

		params.put("deliveryId", deliveryId);

		AVCloud.callFunctionInBackground("benDeliveryIsFollowed", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Boolean ret = null ;

						if (e == null)
						{
							if(object instanceof Number )
							{
								ret = ((Number) object).intValue() <= 1 ? new Boolean(false) : new Boolean(true) ;
							}
							else if(object instanceof Boolean)
							{
								ret = (Boolean)object ;
							}
						}

						if (handler != null) {
							handler.onRequestEnd4Object(ret, e);
						}
					}
				}
		);
	}


	/**
	 * The id is sent under logisticsCenterId; same result conversion as isEnterpriseFollowed.
	 */
	public void lcIsFollowed(String lcId, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		if (params == null) {
			params = new HashMap();
		}

		params.put("logisticsCenterId", lcId);

		AVCloud.callFunctionInBackground("benLCIsFollowed", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Boolean ret = null ;

						if (e == null)
						{
							if(object instanceof Number )
							{
								ret = ((Number) object).intValue() <= 1 ? new Boolean(false) : new Boolean(true) ;
							}
							else if(object instanceof Boolean)
							{
								ret = (Boolean)object ;
							}
						}

						if (handler != null) {
							handler.onRequestEnd4Object(ret, e);
						}
					}
				}
		);
	}

	/**
	 * Same result conversion as isEnterpriseFollowed, keyed by driverId.
	 */
	public void driverIsFollowed(String driverId, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		if (params == null) {
			params = new HashMap();
		}

		params.put("driverId", driverId);

		AVCloud.callFunctionInBackground("benDriverIsFollowed", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						Boolean ret = null ;

						if (e == null)
						{
							if(object instanceof Number )
							{
								ret = ((Number) object).intValue() <= 1 ? new Boolean(false) : new Boolean(true) ;
							}
							else if(object instanceof Boolean)
							{
								ret = (Boolean)object ;
							}
						}

						if (handler != null) {
							handler.onRequestEnd4Object(ret, e);
						}
					}
				}
		);
	}
	/**
	 * Parses Address objects; null on error.
	 */
	public void getAddressList(AddressSearchInfo searchInfo, final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetDefaultAddressList", searchInfo.toMap(), new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Address.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * The enterprise id is sent even when blank, unlike addContractedEnterprise.
	 */
	public void selectMyEnterprise(String entId, final BenRequestHandler handler)
	{
		Map params = getCurLocationMap() ;
		if (params == null) {
			params = new HashMap();
		}

		params.put("enterpriseId", entId);

		AVCloud.callFunctionInBackground("benSelectMyEnt", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);

	}

	/**
	 * params is null when no location is known and is passed on as it is.
	 */
	public void getDefaultLCList(final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		AVCloud.callFunctionInBackground("benGetDefaultLCList", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, LogisticsCenter.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Same pattern as getDefaultLCList, parsing Enterprise objects.
	 */
	public void getDefaultEntList(final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		AVCloud.callFunctionInBackground("benGetDefaultEntList", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, Enterprise.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Same pattern, with users read as BBUser through property copying.
	 */
	public void getDefaultDriverList(final BenRequestHandler handler)
	{
		Map params = getCurLocationMap();

		AVCloud.callFunctionInBackground("benGetDefaultDriverList", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Returns only the content entry of the reply map; a null reply succeeds with null content and
	 * a null error.
	 */
	public void getSMSContent(int code, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("code", new Integer(code)) ;

		AVCloud.callFunctionInBackground("benGetSMSContent", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (e == null)
						{
							if(handler != null) {

								if(object == null) {
									handler.onRequestEnd4Object(null, null);
								}

								else {
									Map ret = (Map) object;
									Object content = ret.get("content");
									handler.onRequestEnd4Object(content, null);
								}
							}
						}
						else
						{
							if(handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					}
				}
		);
	}

	/**
	 * Only the error reaches the handler.
	 */
	public void deleteMyMsg(String msgId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("msgId", msgId) ;
		AVCloud.callFunctionInBackground("benDeleteMyMsg", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * The status code is passed through unchanged as an Integer.
	 */
	public void updateDeliveryStatus( String deliveryId, int status, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("deliveryId", deliveryId);
		params.put("deliveryStatus", new Integer(status));

		AVCloud.callFunctionInBackground("benUpdateDeliveryStatus", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{

						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * action is passed through as given, with no mapping from a boolean.
	 */
	public void setContractedLC(String lcId, int action, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("lcId", lcId);
		params.put("action", new Integer(action));

		AVCloud.callFunctionInBackground("benSetContractedLC", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * Admins are read as BBUser through property copying; null on error.
	 */
	public void getEntAdminList(String entId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("entId", entId);

		AVCloud.callFunctionInBackground("benGetEntAdminList", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}

	/**
	 * Same as getEntAdminList for a logistics centre.
	 */
	public void getLCAdminList(String lcId,  final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("lcId", lcId);

		AVCloud.callFunctionInBackground("benGetLCAdminList", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						ArrayList retList = null ;

						if (e == null)
						{
							retList = parseArrayList(object, BBUser.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				}
		);
	}
	/**
	 * Only the error reaches the handler.
	 */
	public void requestEntCert( String entId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("entId", entId);

		AVCloud.callFunctionInBackground("benRequestEntCert", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * action is passed through unchanged as an Integer.
	 */
	public void setAdminStatus( String userId, int action, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("userId", userId);
		params.put("action", new Integer(action));

		AVCloud.callFunctionInBackground("benSetAdminStatus", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}
	/**
	 * Only the error reaches the handler.
	 */
	public void requestLCCert(String lcId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("lcId", lcId);

		AVCloud.callFunctionInBackground("benRequestLCCert", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * Only the error reaches the handler.
	 */
	public void requestTruckCert(String truckId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("truckId", truckId);

		AVCloud.callFunctionInBackground("benRequestTruckCert", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * Always passes a Delivery, empty on error.
	 */
	public void getBenGetDelivery(String deliveryId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("deliveryId", deliveryId);

		AVCloud.callFunctionInBackground("benGetDeliveryProfile", params, new FunctionCallback<Map>() {
					public void done(Map object, AVException e)
					{
						Delivery detail = new Delivery() ;

						if (e == null)
						{
							detail.parseObject(object);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(detail, e);
						}
					}
				}
		);
	}

	/**
	 * Same as the two-argument overload; testCallBack gets the raw map after parsing, only on
	 * success.
	 */
	public void getBenGetDelivery(String deliveryId, final BenRequestHandler handler,final TestCallBack testCallBack)
	{
		Map params = new HashMap() ;

		params.put("deliveryId", deliveryId);

		AVCloud.callFunctionInBackground("benGetDeliveryProfile", params, new FunctionCallback<Map>() {
					public void done(Map object, AVException e)
					{
						Delivery detail = new Delivery() ;

						if (e == null)
						{
							detail.parseObject(object);
							if(testCallBack != null)
							{
								testCallBack.handlerQuest(object);
							}
						}

						if (handler != null) {
							handler.onRequestEnd4Object(detail, e);
						}
					}
				}
		);
	}

	/**
	 * Always passes an Enterprise, empty on error.
	 */
	public void getBenGetEntDetail( String entId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("entId", entId);

		AVCloud.callFunctionInBackground("benGetEntProfile", params, new FunctionCallback<Map>() {
					public void done(Map object, AVException e)
					{
						Enterprise center = new Enterprise() ;

						if (e == null)
						{
							center.parseObject(object);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(center, e);
						}
					}
				}
		);
	}

	/**
	 * icId is sent under lcId; always passes a LogisticsCenter, empty on error.
	 */
	public void getBenGetIcDetail(String icId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("lcId", icId);

		AVCloud.callFunctionInBackground("benGetLCProfile", params, new FunctionCallback<Map>() {
					public void done(Map object, AVException e)
					{
						LogisticsCenter center = new LogisticsCenter() ;

						if (e == null)
						{
							center.parseObject(object);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(center, e);
						}
					}
				}
		);
	}

	/**
	 * The driver profile is copied into a BBUser by property copying, as parseArrayList does for
	 * users.
	 */
	public void getBenGetCarDriver(String driverId,final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		params.put("driverId", driverId);

		AVCloud.callFunctionInBackground("benGetDriverProfile", params, new FunctionCallback<Map>() {
					public void done(Map object, AVException e)
					{
						BBUser user = new BBUser() ;

						if (e == null)
						{
							AVUtils.copyPropertiesFromMapToAVObject(object, user);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(user, e);
						}
					}
				}
		);
	}

	/**
	 * Needs a logged-in user, since BBUser.getCurrentUser() is dereferenced without a null check.
	 */
	public void registerJpush(String regid, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;

		// The tag follows the client type; other types send no tag.
		switch (PubHelper.getClientType()) {
			case AppCompany:
				params.put("tag", "ent");
				break;

			case AppLC:
				params.put("tag", "lc");
				break;

			case AppDriver:
				params.put("tag", "driver");
				break;

			default:
				break;
		}
		// The alias is the username when one is set.
		if (BBUser.getCurrentUser().getUsername() != null)
			params.put("alias", BBUser.getCurrentUser().getUsername());
		params.put("platform", "android");
		// The key is spelled registerationId, as sent to the cloud function.
		params.put("registerationId", regid);

		AVCloud.callFunctionInBackground("benRegisterJpush", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * handler is called without a null check and the reply is cast to Map, so both must be
	 * non-null on success.
	 */
	public void getMyPreference(final BenRequestHandler handler)
	{
		AVCloud.callFunctionInBackground("benGetMyPreference", null, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (e == null)
						{
							PreferenceParam preferencePara = new PreferenceParam() ;

							// Without fromAddressData the handler gets an empty PreferenceParam
							// and no error.
							if(((Map) object).get("fromAddressData") != null) {
								preferencePara.fromMap((Map) object);
							}

							handler.onRequestEnd4Object(preferencePara,null);
						}
						else
						{
							handler.onRequestEnd4Object(null,e);
						}
					}
				}
		);
	}


	/**
	 * Only the error reaches the handler.
	 */
	public void selectQuote(String deliveryId, String driverId, final BenRequestHandler handler)
	{
		Map params = new HashMap() ;
		params.put("deliveryId", deliveryId) ;
		params.put("driverId", driverId) ;

		AVCloud.callFunctionInBackground("benSelectQuote", params, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				}
		);
	}

	/**
	 * 130 random bits printed in base 32; each digit holds 5 bits, so the result has at most 26
	 * characters (130 / 5), fewer when leading bits are zero.
	 */
	private static String generateRandomPassword()
	{
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	/**
	 * Returns {curLocation: point map} for the current user, or null when there is no user or no
	 * stored location. A new map is built each call, so callers add their own keys to it.
	 */
	private Map getCurLocationMap()
	{
		BBUser user = (BBUser) BBUser.getCurrentUser();
		if (user == null) {
			return null;
		}
		AVGeoPoint curLocation = user.getCurrentLocation();
		if (curLocation == null) {
			return null;
		}
		Map retMap = new HashMap();

		retMap.put("curLocation", geoPointToMap(curLocation));

		return retMap;
	}

	/**
	 * Builds the SDK's JSON form of a geo point: latitude 31.2 and longitude 121.5 give {__type:
	 * GeoPoint, latitude: 31.2, longitude: 121.5}. A null point gives null.
	 */
	private Map geoPointToMap(AVGeoPoint geoPoint)
	{
		if (geoPoint == null) {
			return null;
		}
		Map ret = new HashMap();

		ret.put("__type", "GeoPoint");
		ret.put("latitude", new Double(geoPoint.getLatitude()));
		ret.put("longitude", new Double(geoPoint.getLongitude()));

		return ret;
	}

	/**
	 * Turns a list-of-maps reply into model objects of class cc. Returns null when the reply is
	 * null or not an ArrayList, so callers can get null even without an error.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList parseArrayList(Object object, Class cc)
	{
		ArrayList retList = null;
		if ((object == null) || (!(object instanceof ArrayList))) {
			return retList;
		}
		retList = new ArrayList();

		ArrayList<HashMap> list = (ArrayList)object;

		Iterator iter = list.iterator();
		while(iter.hasNext()){
			HashMap map = (HashMap)iter.next();
			try {
				Object info;
				// BBUser is filled by property copying; every other class goes through newInstance
				// and parseObject.
				if (cc == BBUser.class) {
					BBUser user = new BBUser();
					AVUtils.copyPropertiesFromMapToAVObject(map, user);
					info = user;
				}
				else {
					// Other classes need an accessible no-argument constructor and must extend
					// BaseAVObject, or that element fails.
					info = cc.newInstance();
					((BaseAVObject) info).parseObject(map);
				}
				retList.add(info);
			}
			catch (InstantiationException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				// A failing element is logged and skipped: three maps with the second failing give
				// a two-element list.
				e.printStackTrace();
			}
		}
		return retList;
	}

	// Like parseArrayList(Object, Class), but each element is read from the entry under key
	@SuppressWarnings("rawtypes")
	private ArrayList parseArrayList(Object object, Class cc, String key)
	{
		ArrayList retList = null;
		if ((object == null) || (!(object instanceof ArrayList))) {
			return retList;
		}
		retList = new ArrayList();

		ArrayList<HashMap> list = (ArrayList)object;

		Iterator iter = list.iterator();
		while(iter.hasNext()){
			HashMap tmpMap = (HashMap)iter.next();
			// A missing key gives a null map, which is passed on to the copy or parse step; if
			// that throws, the element is skipped.
			HashMap map = (HashMap)tmpMap.get(key);
			try {
				Object info;
				if (cc == BBUser.class) {
					BBUser user = new BBUser();
					AVUtils.copyPropertiesFromMapToAVObject(map, user);
					info = user;
				}
				else {
					info = cc.newInstance();
					((BaseAVObject) info).parseObject(map);
				}
				retList.add(info);
			}
			catch (InstantiationException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retList;
	}

	// Deletes the files one after another, consuming the list
	private void doDelete(final ArrayList list, final SaveCallback callback)
	{
		// A null or empty list ends the chain by calling callback with null on the current thread.
		if ((list == null) || (list.isEmpty()))
		{
			callback.done(null);
		}
		else
		{
			final AVFile object = (AVFile)list.get(0);
			// Removing the head before the delete makes the next recursive call start at the
			// following file.
			list.remove(0);

			object.deleteInBackground(new DeleteCallback()
			{
				public void done(AVException e)
				{
					if (e == null) {
						doDelete(list, callback);
					}
					else {
						// The first failed delete stops the chain; the files not yet reached stay
						// in list.
						callback.done(e);
					}
				}
			});
		}
	}

	// Saves the files one after another, leaving the given list untouched
	private void doSave(final ArrayList list, final SaveCallback callback)
	{
		if ((list == null) || (list.isEmpty()))
		{
			callback.done(null);
		}
		else
		{
			final AVFile object = (AVFile)list.get(0);
			// Each step copies the rest, so the caller's list still holds every file for a
			// rollback.
			final ArrayList copyList = new ArrayList(list);
			copyList.remove(0);

			object.saveInBackground(new SaveCallback()
			{
				public void done(AVException e)
				{
					if (e == null) {
						doSave(copyList, callback);
					}
					else {
						// The first failed upload ends the chain and later files are not
						// attempted.
						callback.done(e);
					}
				}
			});
		}
	}

	/**
	 * Calls any named cloud function and hands back the raw reply. When offline it shows a toast
	 * and reports code 10001 at once, with no request sent.
	 */
	public void requestNoParse(String function, Map para, final RequestCallback handler)
	{
		if (!AVUtils.isConnected(this.context))
		{
			ToastInstance.ShowText("请检查网络连接");

			if (handler != null) {
				handler.onRequestEnd4Object(null, new AVException(10001, "网络链接"), null);
			}
		}
		else
		{
			AVCloud.callFunctionInBackground(function, para, new FunctionCallback<Object>() {
						public void done(Object object, AVException e)
						{
							if (handler != null) {
								handler.onRequestEnd4Object(object, e, null);
							}
						}
					}
			);
		}
	}

	/**
	 * Reduces the reply to a Boolean with the same rule as isEnterpriseFollowed: numbers above 1
	 * are true, other types give null.
	 */
	public void requestOther(String requestName, Map param, final RequestCallback handler)
	{
		if (!AVUtils.isConnected(this.context))
		{
			ToastInstance.ShowText("请检查网络连接");

			if (handler != null) {
				handler.onRequestEnd4Object(null, new AVException(10001, "网络链接"), null);
			}

		}
		else
		{
			AVCloud.callFunctionInBackground(requestName, param, new FunctionCallback<Object>()
			{
				@Override
				public void done(Object object, AVException e) {

					Boolean ret = null ;

					if (e == null)
					{
						if(object instanceof Number )
						{
							ret = ((Number) object).intValue() <= 1 ? new Boolean(false) : new Boolean(true) ;
						}

						else if(object instanceof Boolean)
						{
							ret = (Boolean)object ;
						}
					}

					if (handler != null) {
						handler.onRequestEnd4Object(ret, e, null);
					}
				}
			});
		}
	}
	/**
	 * Ends the pull-to-refresh on both paths, on the callback before the handler runs; when
	 * offline the handler is not called.
	 */
	public void requestList(final PtrFrameLayout ptrFrameLayout, String requestName, Map param, final RequestCallback handler, final Class cla)
	{
		if (!AVUtils.isConnected(context)) {

			ToastInstance.ShowText("请检查网络连接");
			ptrFrameLayout.refreshComplete();
		} else {
			AVCloud.callFunctionInBackground(requestName, param, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, AVException e) {
					ptrFrameLayout.refreshComplete();
					// On error the handler gets an empty list; a non-list reply gives null from
					// parseArrayList. The raw reply goes as the third argument.
					ArrayList list = new ArrayList();
					if (e == null) {
						list = parseArrayList(object, cla);
					}
					if (handler != null) {
						handler.onRequestEnd4Array(list, e, object);
					}
				}
			});
		}
	}





	/**
	 * Checks connectivity with Utils.isConnect instead of AVUtils.isConnected and reports being
	 * offline as code 2 through onRequestEnd4Array.
	 */
	public void requestList(String requestName, Map param, final RequestCallback handler, final Class cla)
	{
		if (!Utils.isConnect(context)) {

			ToastInstance.ShowText("请检查网络连接");
			if (handler != null) {
				handler.onRequestEnd4Array(null, new AVException(2, "网络连接"), null);
			}
		} else {
			AVCloud.callFunctionInBackground(requestName, param, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, AVException e) {
					ArrayList list = new ArrayList();
					if (e == null) {
						list = parseArrayList(object, cla);
					}
					if (handler != null) {
						handler.onRequestEnd4Array(list, e, object);
					}
				}
			});
		}
	}

	/**
	 * Copies the reply's properties into the caller's target and returns that same object. The
	 * offline error goes through onRequestEnd4Array while replies go through onRequestEnd4Object,
	 * so callers must implement both.
	 */
	public <T extends AVObject> void request(String function, Map para, final RequestCallback handler, final T target)
	{
		if (!Utils.isConnect(context)) {


			ToastInstance.ShowText("请检查网络连接");

			if (handler != null) {
				handler.onRequestEnd4Array(null, new AVException(2, "网络连接"), null);
			}
			return;
		}
		AVCloud.callFunctionInBackground(function, para, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (e == null) {
							// Assumes a successful reply is a HashMap.
							AVUtils.copyPropertiesFromMapToAVObject((HashMap) object, target);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(target, e, object);
						}
					}
				}
		);
	}


	/**
	 * Fills target with parseObject and ends the refresh before the handler; when offline only the
	 * refresh ends and no callback runs.
	 */
	public <T extends BaseAVObject> void request(final PtrFrameLayout ptrFrameLayout, String requestName, Map param, final RequestCallback handler, final T target)
	{
		if (!Utils.isConnect(context)) {

			ToastInstance.ShowText("请检查网络连接");
			ptrFrameLayout.refreshComplete();
		} else {
			AVCloud.callFunctionInBackground(requestName, param, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, AVException e) {
					ptrFrameLayout.refreshComplete();
					if (e == null) {
						target.parseObject((HashMap) object);
					}
					if (handler != null) {
						handler.onRequestEnd4Object(target, e, object);
					}
				}
			});
		}
	}

	/**
	 * Fills target with parseObject instead of property copying; offline is reported as code 2
	 * through onRequestEnd4Array.
	 */
	public <T extends BaseAVObject> void request(String function, Map para, final RequestCallback handler, final T target)
	{
		if (!Utils.isConnect(context)) {


			ToastInstance.ShowText("请检查网络连接");

			if (handler != null) {
				handler.onRequestEnd4Array(null, new AVException(2, "网络连接"), null);
			}
		} else {
			AVCloud.callFunctionInBackground(function, para, new FunctionCallback<Object>() {
						public void done(Object object, AVException e) {
							if (e == null) {
								target.parseObject((HashMap) object);
							}

							if (handler != null) {
								handler.onRequestEnd4Object(target, e, object);
							}
						}
					}
			);
		}
	}

	/**
	 * Passes the raw reply both as the result and as the third argument.
	 */
	public void request(String function, Map para, final RequestCallback handler)
	{
		if (!AVUtils.isConnected(this.context)) {

			ToastInstance.ShowText("请检查网络连接");

			if (handler != null) {
				handler.onRequestEnd4Array(null, new AVException(2, "网络连接"), null);
			}
			return;
		}

		AVCloud.callFunctionInBackground(function, para, new FunctionCallback<Object>() {
					public void done(Object object, AVException e)
					{
						if (handler != null) {
							handler.onRequestEnd4Object(object, e, object);
						}
					}
				}
		);
	}


	/**
	 * Fire-and-forget save: the offline toast does not stop the save, and its outcome is
	 * discarded.
	 */
	public <T extends AVObject> void saveInBackgroud(T t)
	{
		if (!AVUtils.isConnected(this.context)) {

			ToastInstance.ShowText("请检查网络连接");
		}

		t.saveInBackground(new SaveCallback() {
			public void done(AVException e){}
		});
	}
}
