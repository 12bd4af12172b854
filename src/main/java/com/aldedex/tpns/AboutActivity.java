/*
 * Entry activity that reads a link target from its launch data into MyGlobal.jumpURL and opens the
 * local database. It then hands off at once to LoginSplashActivity and finishes itself. It also
 * reports its pause and resume to XGPushManager.
 */
package com.aldedex.tpns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldedex.global.MyGlobal;
import com.aldedex.login.LoginSplashActivity;
import com.aldedex.sql.SqlHelper;
import com.tencent.android.tpush.XGPushManager;

public class AboutActivity extends Activity
{

	// 数据库
	public SqlHelper sqlHelper = null;

	// 获取跳转URL
	private void getIntentData()
	{
		String intentStr = getIntent().getDataString();

		if (intentStr != null)
		{
			if (intentStr.contains("savekey://com.aldedex.cloud/shortCut_detail?url="))
			{
				// Drops the first 48 characters, the prefix's length, which keeps what follows
				// url= when the data string begins with that prefix.
				MyGlobal.jumpURL = intentStr.substring(48);
			}
			else if (intentStr.contains("savekey://com.aldedex.cloud/notify_detail?url="))
			{
				// Drops the first 46 characters, the length of this shorter prefix.
				MyGlobal.jumpURL = intentStr.substring(46);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 初始化数据库
		sqlHelper = new SqlHelper(this);

		// 获取跳转URL
		getIntentData();

		// 跳转到启动页处理
		Intent intant = new Intent(this, LoginSplashActivity.class);
		startActivity(intant);
		// Finishing removes this activity, so pressing back does not return to it.
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 通知信鸽当前activity已停止
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 通知信鸽当前activity已启动
		XGPushManager.onActivityStarted(this);
	}

}
