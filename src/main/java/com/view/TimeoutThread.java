/*
 * Timer thread that waits 10 seconds, then posts a -1 timeout message to the activity's handler;
 * an interrupt during the wait cancels it silently.
 */
package com.view;

import android.os.Message;

class TimeoutThread extends Thread {
	public CordovaViewActivity me;
	
	public TimeoutThread(CordovaViewActivity me) {
		super();
		
		this.me = me;
	}

	@Override
	public void run() {
		try {
			sleep(10000);
			Message msg = new Message();
			msg.what = -1;
			me.handler.sendMessage(msg);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}
}
