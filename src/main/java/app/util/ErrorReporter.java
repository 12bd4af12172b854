/*
 * Captures an exception's stack trace as a string at construction and logs it at once through
 * QLog.debug, prefixed by a message and a colon. toast() separately shows a message joined to the
 * exception's own message through MyToast.
 */
package app.util;

import android.util.Log;

import com.rendara.util.MyToast;
import com.rendara.util.QLog;

public class ErrorReporter<T extends Exception> {

	private String trace;
	private T error;
	
	public ErrorReporter(T e)
	{
		error = e;
		trace=Log.getStackTraceString(e);
		// With no message, the logged line starts with the colon.
		log("");
	}
	private void log(String msg)
	{
		QLog.debug(msg + ":" + trace);
	}
	public void toast(String msg)
	{
		// Uses the exception's message, not the stored trace; a null message appears as the text
		// null.
		MyToast.show(msg + ":" + error.getMessage());
	}
	
	public ErrorReporter(String msg, T e)
	{
		error = e;
		trace=Log.getStackTraceString(e);
		log(msg);
	}
		
}
