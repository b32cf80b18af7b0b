/*
 * Handler that pauses or resumes the activity's analytics depending on the message code.
 */
package com.bratevia.watchdog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WatchdogHandler extends Handler 
{
	final Watchdog watchdog;
	
    /**
     * Creates a handler for the given activity on the given looper.
     * 
     * @param wd
     * @param looper
     */
    WatchdogHandler(final Watchdog wd, final Looper looper) {

        // Messages run on the looper given here, which Watchdog sets to the main looper.
        super(looper);

        this.watchdog = wd;
    }		
    
    @Override
    public final void handleMessage(final Message msg) {

        switch (msg.what) {
   
            // Code 1 pauses analytics, and code 2 below resumes it. Any other code is ignored.
            case 1:
                if (this.watchdog.analytics != null) {
                    this.watchdog.analytics.pause();
                }
                break;
                
            case 2:
                if (this.watchdog.analytics != null) {
                    this.watchdog.analytics.resume();
                }
                break;            	
                
            default:

                break;
        }
        
        super.handleMessage(msg);
    }
}
