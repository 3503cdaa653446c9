/*
 * Adds nothing of its own; all behaviour comes from the Umeng social library's WXCallbackActivity.
 */
package com.zalvenex.benbenwuliu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
