/*
 * Holds one logged-in user's identifiers and login token: the synced user id, an optional separate
 * hyuid, the channel's own user id and name, plus an age and a pf id list that are set afterwards.
 * getHYUid prefers hyuid and falls back to userId when hyuid is null or empty, so callers get an
 * id whichever constructor was used. getCheckUrl always returns the same login-check constant.
 */
package com.hy.gametools.manager;

import android.text.TextUtils;

import com.hy.gametools.utils.Constants;

import java.util.List;

public class HY_User {
    /**
     * Neither constructor sets this or pfIdList, so they stay 0 and null until their setters run.
     */
    private int userAge;
    private List<String> pfIdList;
    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public List<String> getPfIdList() {
        return pfIdList;
    }

    public void setPfIdList(List<String> pfIdList) {
        this.pfIdList = pfIdList;
    }

    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String userId;//同步后的渠道用户ID

	private String hyuid;

    public void setHYUid(String hyuid) {
        this.hyuid = hyuid;
    }

    public String getHYUid() {
        // Example: new HY_User("a", "ch1", "name", "t") leaves hyuid null, so this returns "a";
        // after setHYUid("b") it returns "b".
        if (TextUtils.isEmpty(hyuid)) {
            return userId;
        }
        return hyuid;
    }

    public String getChannelUserId() {
		return channelUserId;
	}

	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}

	public void setChannelUserName(String channelUserName) {
		this.channelUserName = channelUserName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private String channelUserId;
	private String channelUserName;

	private String token;

	/**
	 * 校验渠道数据接口
	 * */
	public String getCheckUrl() {
		return Constants.URL_CHECKLOGIN;
	}

	public HY_User(String userId,String channelUserId, String channelUserName,String token){
		this.userId= userId;
		this.channelUserId=channelUserId;
		this.channelUserName=channelUserName;
		this.token= token;
	}

    public HY_User(String userId, String hyUId, String channelUserId, String channelUserName, String token) {
        this.userId = userId;
        this.hyuid = hyUId;
        this.channelUserId = channelUserId;
        this.channelUserName = channelUserName;
        this.token = token;
    }
}
