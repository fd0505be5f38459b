/*
 * Runs once per process and wires up the app's singletons in a fixed order: AppInfo first, since
 * SettingManager and UserInfo read its context, then the database, the cached user, networking and
 * chat.
 */
package com.mirotra.qzuser.base;

import android.app.Application;

import com.easemob.chat.EMChat;
import com.mirotra.android.core.db.orm.ActiveDB;
import com.mirotra.android.core.network.HttpManager;
import com.mirotra.qzuser.network.ServiceProvider;

/**
 * 应用入口: sets up AppInfo, the database, the network layer and the chat SDK.
 */
public class MirotraApplication extends Application {

	private static MirotraApplication instance;

	/** 聊天账号, set after the chat login succeeds. */
	private String userName;
	private String password;

	public static MirotraApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppInfo.init(this);
		ActiveDB.init(this);
		// Drops any cached user so the first getInstance reads it from storage.
		UserInfo.reset();
		HttpManager.initContext(this);
		ServiceProvider.init(this);
		EMChat.getInstance().init(this);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
