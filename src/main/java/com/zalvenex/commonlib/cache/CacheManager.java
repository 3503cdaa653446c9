/*
 * Wraps one ACache instance in a lazily created, process-wide singleton and stores values as JSON.
 * A list becomes a list of TempBean objects, each holding one element's JSON, and a single object
 * becomes one JSON string. Read markers are plain strings stored under a caller-given key with a
 * time limit, and any non-empty value there counts as read.
 */
package com.zalvenex.commonlib.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zalvenex.commonlib.datamodel.TempBean;
import com.zalvenex.commonlib.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CacheManager {
	private static CacheManager mIntance;
	private ACache cache;

	/**
	 * Double-checked lock; only the Context from the first call is used, and later arguments are
	 * ignored.
	 */
	public static CacheManager getIntance(Context context) {
		if (mIntance == null) {
			synchronized (CacheManager.class) {
				if (mIntance == null) {
					mIntance = new CacheManager(context);
				}
			}
		}
		return mIntance;
	}

	private CacheManager(Context context) {
		this.cache = ACache.get(context);
	}

	/**
	 * 保存记录
	 */
	@SuppressWarnings("unchecked")
	public void saveCacheList(Object list, String key) {
		// A null list stores nothing and leaves any earlier entry under key as it was; a value
		// that is not an ArrayList fails the cast with ClassCastException.
		if (list != null) {
			ArrayList tempList = (ArrayList) list;
			Iterator iterator = tempList.iterator();
			ArrayList<TempBean> mapList = new ArrayList<>();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				// Each element is turned into its own JSON string, so elements of mixed types can
				// share one stored list.
				TempBean tempBean = new TempBean(JsonUtils.ObjectToJson(object));
				mapList.add(tempBean);
			}
			cache.put(key, mapList);
		}
	}

	/**
	 * 读取记录
	 */
	public Object getObjectCache(String key) {
		return cache.getAsObject(key);
	}

	/**
	 * 保存记录
	 */
	public void saveCache(Object object, String key) {
		cache.put(key, JsonUtils.ObjectToJson(object));
	}

	/**
	 * 读取记录
	 */
	public String getStringCache(String key) {
		return cache.getAsString(key);
	}

	// 消息是否已读
	public boolean isReaded(String scope) {
		String storegeReaded = cache.getAsString(scope);

		// A marker written by saveReadedCache under the same key makes this true for as long as
		// the cache still holds it.
		return !TextUtils.isEmpty(storegeReaded);
	}

	// 将每条消息，标记为已读（保存30天）
	public void saveReadedCache(String sign500000, String sign) {
		// 2592000 seconds is 30 × 24 × 3600; the first argument is the key that isReaded looks up,
		// and the second is the stored value.
		cache.put(sign500000, sign, 2592000);
	}
}
