/*
 * Counts down whole seconds on its own thread and starts as soon as it is constructed. Every
 * second it decrements count and calls the listener with (count, true). Once count reaches zero or
 * below, or the sleep is interrupted, it calls the listener once with (count, false) and ends.
 * cancel() stops the loop after the current sleep and drops the listener. Callbacks run on this
 * worker thread, not on the caller's.
 */
package app.util;

public class CountdownThread extends Thread{
        private int count;
        private volatile TickListener listener;
        private volatile boolean dontStop;
        public CountdownThread(int second, TickListener listener){
            super();
            this.count = second;
            this.listener = listener;
            dontStop = true;
            // start() comes last, so every field is set before run() can read it. With second=3
            // the calls are (2,true), (1,true) and (0,false), one second apart.
            start();
        }
        public void cancel(){
            dontStop = false;
            // A loop that wakes after cancel() finds the listener null and skips the callback.
            listener = null;
        }
        @Override
        public void run() {
            super.run();
            while(dontStop){
                try {
                    Thread.sleep(1 * 1000);
                    --count;
                    if (count <= 0) {
                    	dontStop=false;
                        // The volatile field is read once into l, so a cancel() between the null
                        // check and the call cannot cause a null dereference.
                        TickListener l = listener;
                        if(l!=null)
                            l.onTick(count,false);
                        continue;
                    }
                    TickListener l = listener;
                    // dontStop is checked again, so a cancel() during the sleep suppresses this
                    // tick.
                    if(l!=null&&dontStop)
                        l.onTick(count,true);

                } catch (InterruptedException e) {
                    // An interrupt ends the countdown early and reports it as stopped, with count
                    // still at its last value.
                    dontStop=false;
                    TickListener l = listener;
                    if(l!=null)
                        l.onTick(count,false);
                    e.printStackTrace();
                }
            }
        }
        

        public interface TickListener{
            /**
             * @param second:剩余秒数
             * @param isRunning:是否正常倒计时
             */
            void onTick(int second,boolean isRunning);
        }

}
