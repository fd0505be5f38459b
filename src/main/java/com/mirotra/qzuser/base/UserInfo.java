/*
 * Caches the signed-in user in one lazily loaded singleton: the first getInstance copies the first
 * row of the Account table and the stored login flag into fields. Setters change only those
 * fields; saveUserInfo2DB writes them out as a new Account, while setLogin persists the flag to
 * preferences at once. registerPushAlias uses user_id once the user is logged in.
 */
package com.mirotra.qzuser.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mirotra.qzuser.data.dao.AccountDAO;
import com.mirotra.qzuser.data.model.Account;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 当前登录用户. The account is kept in the Account table, the login flag in SharedPreferences.
 */
public class UserInfo {

	private static final String PREFS_NAME = "user";
	private static final String KEY_IS_LOGIN = "is_login";
	/** 推送别名类型 */
	private static final String PUSH_ALIAS_TYPE = "user_id";

	private static UserInfo sInstance;

	private boolean isLogin;
	/**
	 * Starts empty, not null, so a user with no stored account reads as an empty id.
	 */
	private String user_id = "";
	private String userName;
	private String userPhone;
	private String headURL;
	private String sessionKey;
	private String secretKey;
	private String imName;
	private String imSecret;

	/**
	 * Synchronized so concurrent first calls load storage only once; needs AppInfo.init to have
	 * run, because load reads preferences through its context.
	 */
	public static synchronized UserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UserInfo();
			sInstance.load();
		}
		return sInstance;
	}

	/** Drops the in-memory user, so the next getInstance reads it again from storage. */
	static synchronized void reset() {
		sInstance = null;
	}

	private SharedPreferences prefs() {
		return AppInfo.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void load() {
		// Only the first account is read; with no rows the fields keep their defaults.
		ArrayList<Account> accounts = AccountDAO.getAccountInfo();
		if (accounts != null && !accounts.isEmpty()) {
			Account account = accounts.get(0);
			user_id = account.getUserId();
			userName = account.getUserName();
			userPhone = account.getPhone();
			headURL = account.getHeadUrl();
			sessionKey = account.getSessionKey();
			secretKey = account.getSecretKey();
			imName = account.getIm_name();
			imSecret = account.getIm_secret();
		}
		// The login flag is read whether or not an account row exists.
		isLogin = prefs().getBoolean(KEY_IS_LOGIN, false);
	}

	/**
	 * Copies every in-memory field, including ones never set, into one Account and hands it to
	 * AccountDAO.insertAccount.
	 */
	public void saveUserInfo2DB() {
		Account account = new Account();
		account.setUserId(user_id);
		account.setUserName(userName);
		account.setPhone(userPhone);
		account.setHeadUrl(headURL);
		account.setSessionKey(sessionKey);
		account.setSecretKey(secretKey);
		account.setIm_Name(imName);
		account.setIm_secret(imSecret);
		AccountDAO.insertAccount(account);
	}

	/**
	 * 登录后把 user_id 设为推送别名.
	 */
	public void registerPushAlias() {
		// Skips when logged out or without an id; any failure of the push SDK is printed and not
		// rethrown.
		if (!isLogin || TextUtils.isEmpty(user_id)) {
			return;
		}
		try {
			PushAgent.getInstance(AppInfo.getContext()).addAlias(user_id, PUSH_ALIAS_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean login) {
		// Updates the field and the preferences together, so the flag survives a restart without
		// saveUserInfo2DB.
		isLogin = login;
		prefs().edit().putBoolean(KEY_IS_LOGIN, login).apply();
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getHeadURL() {
		return headURL;
	}

	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getImName() {
		return imName;
	}

	public void setIMName(String imName) {
		this.imName = imName;
	}

	public String getImSecret() {
		return imSecret;
	}

	public void setIMSecret(String imSecret) {
		this.imSecret = imSecret;
	}
}
