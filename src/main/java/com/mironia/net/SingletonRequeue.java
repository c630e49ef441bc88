package com.mironia.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mironia.utils.HY_Log;

/**
 * @Description: 请求队列
 */
public class SingletonRequeue {
	private static SingletonRequeue mRequeueInstance;
	private RequestQueue mRequestQueue;
	private Context mContext;

	private SingletonRequeue(Context context) {
		mContext = context;
		mRequestQueue = getRequestQueue();
	}

	/**
	 * Synchronized so only one instance is created. Only the first caller's context is kept; later
	 * contexts are ignored.
	 */
	public static synchronized SingletonRequeue getInstance(Context context) {
		if (mRequeueInstance == null) {
			mRequeueInstance = new SingletonRequeue(context);
		}
		return mRequeueInstance;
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

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}
}
