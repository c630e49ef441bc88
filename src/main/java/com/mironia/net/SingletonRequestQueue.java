/*
 * Process-wide holder of one Volley RequestQueue, created lazily on the first getInstance call.
 * The constructor builds the queue at once from the application context of the first context
 * given. addToRequestQueue adds requests to that shared queue.
 */
package com.mironia.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mironia.utils.HY_Log;

/**
 * @Description: 请求队列
 */
public class SingletonRequestQueue {
	private static SingletonRequestQueue mInstance;
	/**
	 * Built once in the constructor; the null check in getRequestQueue only matters if the queue
	 * were ever unset.
	 */
	private RequestQueue mRequestQueue;
	private Context mContext;

	private SingletonRequestQueue(Context context) {
		mContext = context;
		mRequestQueue = getRequestQueue();
	}

	/**
	 * Synchronized so only one instance is created. Only the first caller's context is kept; later
	 * contexts are ignored.
	 */
	public static synchronized SingletonRequestQueue getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SingletonRequestQueue(context);
		}
		return mInstance;
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The queue is built from the application context.
			mRequestQueue = Volley.newRequestQueue(mContext
					.getApplicationContext());
			HY_Log.d("getRequestQueue实例化。。。");
		}
		return mRequestQueue;
	}

	/**
	 * Adding is enough to send the request, because Volley.newRequestQueue already starts the
	 * queue's dispatchers.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}
}
