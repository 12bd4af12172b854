/*
 * Keeps the app's local SQLite database at version 2, with a server URL table, a user info table
 * and a voice record log table. getInstance creates one shared instance lazily, but the
 * constructor is public and other code builds its own. The db field opens the database while the
 * object is being built, which first runs onCreate or onUpgrade. Both only create tables that
 * tabIsExist does not find, so existing data stays. Record rows are added, listed by uid and
 * pruned by age through db, while execute and query pass raw SQL straight through.
 */
package com.aldedex.sql;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldedex.entity.RecordMessageEntity;
import com.aldedex.lib_baidu.QLog;
import com.rendara.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SqlHelper extends SQLiteOpenHelper
{
	/**
	 * Field initializers run after the super constructor, so opening the database here already
	 * triggers onCreate or onUpgrade before this field is set; those callbacks must use their db
	 * parameter.
	 */
	public SQLiteDatabase db = getReadableDatabase();

	private static SqlHelper sqlHelper = null;
	
	public static SqlHelper getInstance(Context context)
	{
		if ( sqlHelper == null )
		{
			sqlHelper = new SqlHelper(context);
		}
		return sqlHelper;
	}
	
	public static SqlHelper getSqlHelper()
	{
		// Null until getInstance has run once.
		return sqlHelper;
	}
	
	public SqlHelper(Context context)
	{
        // dbName:数据库名称 factory:用于返回cursor对象 version:数据库版本
        super(context, "db_SavekeyCloud", null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if ( tabIsExist(db, "table_serverurl") == false )
		{
			db.execSQL("create table table_serverurl(serverurl varchar(1000) primary key)");
		}
		if ( tabIsExist(db, "table_userinfo") == false )
		{
			db.execSQL("create table table_userinfo(uid varchar(1000) primary key,username varchar(1000),password varchar(1000),nickname varchar(1000),language varchar(1000),status varchar(1000),row_number varchar(1000))");
			// Seeds blank rows only when the user table has just been created.
			set_table(db);
		}

		if ( tabIsExist(db,"table_record_message") == false)
		{
			try {
				// id is an integer primary key, so SQLite assigns it; time defaults to the local
				// insert time as year-month-day hour:minute:second text.
				String sql = "CREATE TABLE table_record_message (id integer, time DATETIME DEFAULT(strftime( '%Y-%m-%d %H:%M:%S', 'now', 'localtime' )), uid varchar(100), msg varchar(1000), answerMsg varchar(1000), PRIMARY KEY (\"id\"))";
				db.execSQL(sql);
			}catch (Exception e){
				QLog.e("创建语音日志表失败："+e.getMessage());
			}
		}
	}

	@SuppressLint("DefaultLocale")
	public void addRecordMessage(RecordMessageEntity recordMessageEntity)
	{
		try {
			String insertintoSql = "insert into table_record_message(uid,msg,answerMsg) values(?,?,?)";
			// id and time are left to their column defaults.
			db.execSQL(insertintoSql, new Object[]{recordMessageEntity.getUid(),recordMessageEntity.getMsg(),recordMessageEntity.getAnswerMsg()});
		}catch (Exception e){
			QLog.e("数据库保存语音日志失败：" + e.getMessage());
		}

	}

	public void deleteRecordMes()
	{
		try {
			// Rows are compared as text against the value TimeUtil gives for one week ago; errors
			// are only logged.
			String toDeSql = String.format("delete from table_record_message where time < '%s'",TimeUtil.getInstance().formatOneWeekAgo());
			execute(toDeSql);
		}catch (Exception e){
			QLog.e("删除7天后的语言日志失败："+e.getMessage());
		}

	}

	public void execute(String sql)
	{
		db.execSQL(sql);
	}

	public List<RecordMessageEntity> getRecordMessage(String uid)
	{
		List<RecordMessageEntity> recordMessageEntities = new ArrayList<RecordMessageEntity>();
		String sql = "select id,uid,msg,answerMsg,time from table_record_message where uid = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});

		while( cursor.moveToNext() )
		{
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			// Reuses the uid argument instead of reading it from the row; a null uid becomes the
			// text "null" in the query.
			String c_uid = uid;
			String msg = cursor.getString(cursor.getColumnIndex("msg"));
			String answerMsg = cursor.getString(cursor.getColumnIndex("answerMsg"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			recordMessageEntities.add(new RecordMessageEntity(id,c_uid,msg,answerMsg,time));
		}
		cursor.close();

		return recordMessageEntities;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		QLog.e("需要升级数据库：oldVersion="+oldVersion+"__newVersion"+newVersion);
		if ( oldVersion != newVersion )
		{
			// Rerunning onCreate adds only the missing tables; existing tables keep their columns
			// and rows.
			onCreate(db);
		}
	}

	public Cursor query(String sql)
	{
		return db.rawQuery(sql, null);
	}

	public void set_table(SQLiteDatabase db)
	{
		ContentValues cv = new ContentValues();

		cv.clear();
		cv.put("serverurl", "");
		// Both rows hold empty strings, and because they are primary keys, a second blank row is
		// rejected by insert.
		db.insert("table_serverurl", null, cv);

		cv.clear();
		cv.put("uid", "");
		cv.put("username", "");
		cv.put("password", "");
		cv.put("nickname", "");
		cv.put("language", "");
		cv.put("status", "");
		cv.put("row_number", "");
		db.insert("table_userinfo", null, cv);
	}

	public boolean tabIsExist(SQLiteDatabase db,String tableName)
	{
		boolean result = false;
		try
		{
			// Counts sqlite_master entries of type table with the trimmed name; any error leaves
			// the result false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "'";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext())
			{
				int count = cursor.getInt(0);
				if (count > 0)
				{
					result = true;
				}
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
