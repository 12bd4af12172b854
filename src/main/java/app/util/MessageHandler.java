/*
 * Extends an Android Handler so that code can send ints, strings, bundles or error text and have
 * one MessageListener receive them in handleMessage. Every send method goes through send(), which
 * posts either a Message carrying a Bundle or an empty message. Error text travels under what
 * value 999999999 with key str and reaches the listener as what -1 with errText set. In Activity
 * mode, deliveries are dropped once that Activity is garbage collected. postWhat instead calls the
 * listener from a posted Runnable, with no Activity check.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MessageHandler extends Handler {
    public interface MessageListener {
        void onWhat(int what, Bundle b, String errText);
    }    
    
    /**
     * True only when the Activity constructor is used; handleMessage uses it to decide whether to
     * consult activityRef.
     */
    private boolean hasActivity = false;    
    /**
     * Held weakly, so a queued message does not keep the Activity alive; it is null when the
     * one-argument constructor is used.
     */
    private WeakReference<Activity> activityRef;
    private MessageListener listener;
    
    /**
     * Both constructors use Handler's no-argument constructor, which binds to the Looper of the
     * thread that builds this object, so handleMessage and postWhat callbacks run on that thread.
     */
    public MessageHandler(MessageListener listener) {
        this.listener = listener;
        hasActivity = false;
    }
    
    public MessageHandler(Activity activity, MessageListener resultListener) {
        super();
        activityRef = new WeakReference<Activity>(activity);
        this.listener = resultListener;
        hasActivity = true;
    }
    
    /**
     * Only builds the Bundle; nothing is sent until it is passed to sendBundle.
     */
    public Bundle makeIntBundle(String key, int val) {
        Bundle b = new Bundle();
        b.putInt(key, val);
        return b;
    }
    
    /**
     * Gives the listener no bundle and no text, and skips both handleMessage and the Activity
     * check; delay is in milliseconds.
     */
    public void postWhat(final int what, long delay) {
        postDelayed(new Runnable() {
            public void run() {
            	notifyWhat(what);              
            }
        }, delay);        
    }
    
    private void notifyWhat(int what) {        
        if (listener != null) {
            listener.onWhat(what, null, null);
        }
    }
    
    /**
     * When hasBundle is false, b is ignored and a message with no data is sent. The send methods
     * are synchronized on this handler, so they run one at a time.
     */
    private synchronized void send(int what, Bundle b, boolean hasBundle) {
        if (hasBundle) {
            Message m = new Message();
            m.what = what;
            m.setData(b);
            sendMessage(m);
        }
        else {
            sendEmptyMessage(what);
        }
    }
    
    public synchronized void sendInt(int what, String key, int data) {
        Bundle b = new Bundle();
        b.putInt(key, data);
        send(what, b, true);        
    }
    
    public synchronized void sendBundle(int what, Bundle b) {
        send(what, b, true);        
    }
    
    public void sendErrorText(String text) {
        Bundle b = new Bundle();
        b.putString("str", text);
        // Any message with this what value is treated as error text by handleMessage, whichever
        // send method queued it.
        sendBundle(999999999, b);
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // In Activity mode, a collected Activity or a null listener drops the message without a
        // callback.
        if (hasActivity) {
            if (activityRef.get() != null) {
                if (listener != null) {
                    if (msg.what == 999999999) {                        
                        listener.onWhat(-1, null, msg.getData().getString("str"));
                    }
                    else {                        
                        // msg.getData() creates an empty Bundle when none was set, so messages
                        // from sendEmpty arrive with an empty Bundle rather than null.
                        listener.onWhat(msg.what, msg.getData(), null);
                    }
                }
            }
        }
        else {
            if (msg.what == 999999999) {                
                listener.onWhat(-1, null, msg.getData().getString("str"));
            }
            else {                
                listener.onWhat(msg.what, msg.getData(), null);
            }
        }
    }
    
    public synchronized void sendString(int what, String key, String data) {
        // null is stored as an empty string, so the receiver finds "" under this key instead of
        // null.
        if (data == null) data = "";
        Bundle b = new Bundle();
        b.putString(key, data);
        send(what, b, true);
    }
    
    public synchronized void sendEmpty(int what) {
        send(what, null, false);        
    }

}
