/*
 * Wraps one JDBC connection to a SQL Server database through the jTDS driver, with one shared
 * Statement that runs every command. The constructor only stores the host, database name and
 * credentials. CreateLink must succeed before delete, insert, select or update run their raw SQL
 * strings on that Statement, and close releases it.
 */
package com.aldedex.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class RemoteSqlConnect
{
	// 连接数据库所必须的几个变量
	private Connection conn = null;
	private Statement stmt = null;
	private String serverIp = "";
	private String sqlName = "";
	private String sqlUser = "";
	private String sqlPassword = "";
	
	//创建数据库链接
	public boolean CreateLink()
	{
		try 
		{
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			// Port 1433 is fixed; only the host and database name vary.
			conn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + serverIp + ":1433" + "/" + sqlName + ";charset=utf8", sqlUser, sqlPassword);
			stmt = conn.createStatement();
			return true;
		}
		catch (Exception e) 
		{ 
			// Any failure, including a missing driver class, shows up only as false.
			return false;
		}
	};

	//关闭数据库链接
	public void close() 
	{
		try 
		{ 
			stmt.close(); 
			conn.close(); 
		}
		catch (Exception ex) 
		{ 
			
		}
	}
	
	//初始化数据库对象
	public RemoteSqlConnect(String serverIp,String sqlName,String sqlUser,String sqlPassword)
	{
		this.serverIp = serverIp;
		this.sqlName = sqlName;
		this.sqlUser = sqlUser;
		this.sqlPassword = sqlPassword;
	}
	
	//执行数据库删除命令
	public boolean delete(String sqlString)
	{
		try 
		{ 
			// True only when at least one row changed; zero rows and an error both give false.
			if( stmt.executeUpdate(sqlString) > 0 )
				return true; 
		}
		catch (Exception ex) 
		{ 
			
		}
		return false;
	}
	
	//执行数据库插入命令
	public boolean insert(String sqlString)
	{
		try 
		{ 
			if( stmt.executeUpdate(sqlString) > 0 )
				return true; 
		}
		catch (Exception ex) 
		{ 
			
		}
		return false;
	}
	
	//执行数据库查询命令
	public ResultSet select(String sqlString)
	{
		ResultSet rs = null;
		try 
		{ 
			// Returns null on failure. A returned ResultSet belongs to the shared Statement, so
			// the next command on this object closes it.
			rs = stmt.executeQuery(sqlString);	
		}
		catch (Exception ex) 
		{ 
			
		}
		return rs;
	}
	
	//执行数据库更新命令
	public boolean update(String sqlString)
	{
		try 
		{ 
			if( stmt.executeUpdate(sqlString) > 0 )
				return true; 
		}
		catch (Exception ex) 
		{ 
			
		}
		return false;
	}
}
