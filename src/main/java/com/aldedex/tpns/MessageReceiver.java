/*
 * Receives callbacks from the XG push library and turns them into log output, app broadcasts and a
 * local notification. The click, registration, unregistration and pass-through text callbacks
 * build a message, print any custom "key" field from the JSON payload, and log through show and
 * QLog. When a notification is shown, it broadcasts TEST_ACTION with a step number, then
 * UPDATE_LISTVIEW_ACTION, and reposts the title and content through notifyMes. The tag, account,
 * attribute and tag query callbacks take no action.
 */
package com.aldedex.tpns;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.sql.SqlHelper;
import com.rendara.util.QLog;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver
{
	/**
	 * Broadcast action whose step extra tells listeners whether the shown notification was the
	 * local test one.
	 */
	public static final String TEST_ACTION = "com.aldedex.tpns.activity.TEST_ACTION";
	public static final String UPDATE_LISTVIEW_ACTION = "com.aldedex.tpns.activity.UPDATE_LISTVIEW";

	// 数据库
	public SqlHelper sqlHelper = null;
	
	private void show(Context context, String text)
	{
		// The context is unused; the text goes only to MyGlobal.print.
		MyGlobal.print(text);
	}
	
	// 通知点击回调，区分通知被打开和被清除
	@Override
	public void onNotificationClickedResult(Context context,XGPushClickedResult message)
	{
		if (context == null || message == null)
		{
			return;
		}
		String text = "";
		// Any other action type leaves text empty, and the callback still logs it.
		if (message.getActionType() == NotificationAction.clicked.getType())
		{
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		}
		else if (message.getActionType() == NotificationAction.delete.getType())
		{
			// 通知被清除
			text = "通知被清除 :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0)
		{
			try
			{
				JSONObject obj = new JSONObject(customContent);
				// Only the "key" field is read; invalid JSON prints a stack trace and the callback
				// carries on.
				if (!obj.isNull("key"))
				{
					String value = obj.getString("key");
					MyGlobal.print("get custom value:" + value);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		show(context, text);
		QLog.info("信鸽通知点击回调:" + text);
	}

	// 通知展示
	@Override
	public void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt)
	{
		if (context == null || notifiShowedRlt == null)
		{
			return;
		}

		Intent tempIntent = new Intent(TEST_ACTION);
		// Step is 1 when the title equals LOCAL_NOTIFICATION_TITLE and 2 for any other title.
		if (notifiShowedRlt.getTitle().equals(Constants.LOCAL_NOTIFICATION_TITLE))
		{
			tempIntent.putExtra("step",1);
		}
		else
		{
			tempIntent.putExtra("step",2);
		}

		context.sendBroadcast(tempIntent);

		// Sent after the step broadcast, for list views that refresh on new messages.
		context.sendBroadcast(new Intent(UPDATE_LISTVIEW_ACTION));

		String text = "您有1条新消息, 通知被展示 ， " + notifiShowedRlt.toString() + ", PushChannel:" + notifiShowedRlt.getPushChannel();
		show(context, text);
		QLog.info("信鸽" + text);
		// Reposts the shown title and content on this app's own channel.
		notifyMes(context, notifiShowedRlt.getTitle(), notifiShowedRlt.getContent());
	}

	// 反注册结果回调
	@Override
	public void onUnregisterResult(Context context, int errorCode)
	{
		if (context == null)
		{
			return;
		}
		String text = "";
		// Zero means success; any other code is appended to the log text.
		if (errorCode == 0)
		{
			text = "反注册成功";
			QLog.info("信鸽" + text);
		}
		else
		{
			text = "反注册失败" + errorCode;
			QLog.info("信鸽" + text);
		}
		show(context, text);
	}

	// 设置tag结果回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName)
	{
		
	}

	// 删除tag结果回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) 
	{
		
	}

	// 透传消息回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message)
	{
		String text = "收到消息:" + message.toString();
		QLog.info("信鸽收到消息:" + message.toString());

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0)
		{
			try
			{
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key"))
				{
					String value = obj.getString("key");
					MyGlobal.print("get custom value:" + value);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		show(context, text);
	}

	// 设置账号结果回调
	@Override
	public void onSetAccountResult(Context context, int errorCode, String account)
	{
		
	}

	// 删除账号结果回调
	@Override
	public void onDeleteAccountResult(Context context, int errorCode, String account)
	{
		
	}

	// 注册结果回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message)
	{
		if (context == null || message == null)
		{
			return;
		}
		String text = "";
		// A zero code carries the device token, which is logged.
		if (errorCode == 0)
		{
			String token = message.getToken();
			text = "注册成功1. token：" + token;
			QLog.info("信鸽" + "注册成功1. token：" + token);
		}
		else
		{
			text = message + "注册失败，错误码：" + errorCode;
			QLog.debug(message + "信鸽注册失败，错误码：" + errorCode);
		}
		show(context, text);
	}

	// 自定设置属性结果回调
	@Override
	public void onSetAttributeResult(Context context, int errorCode, String attribute)
	{
		
	}

	// 自定删除属性结果回调
	@Override
	public void onDeleteAttributeResult(Context context, int errorCode, String attribute)
	{
		
	}

	// 查询标签结果回调
	@Override
	public void onQueryTagsResult(Context context, int errorCode, String data, String operateName)
	{
		
	}

	private void notifyMes(Context context, String title, String msg){

		QLog.debug("需要显示通知消息开始");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 适配8.0 channel
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8.0, a notification needs a channel; creating it again with the same id
			// does not add a second one.
			NotificationChannel channel = new NotificationChannel("SpeedKey", "主服务", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		// The builder names the same channel id, which older Android versions ignore.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"SpeedKey");
		Notification notification = builder.
				setAutoCancel(true).
				setContentTitle(title).
				setWhen(System.currentTimeMillis()).
				setSmallIcon(R.mipmap.ic_launcher).
				setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
				build();

		// The fixed id 2 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(2,notification);
		QLog.info("需要显示通知消息结束");
	}
}
