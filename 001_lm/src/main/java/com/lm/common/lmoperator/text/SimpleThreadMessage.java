package com.lm.common.lmoperator.text;

import com.lm.common.misc.model.ThreadProgress;

import org.apache.log4j.Logger;

/**
 * This class's object can help to run loading process have an animation. In most cases, there is no method to give the information about such process is under progress. This time consuming task can display message (about progress) on label in that time. The thread runs according to some pre-defined time.
 * The function call start() to start the process.
 * messages - are the texts that display on label.
 * sleepTimes - how much time will the inst shows up on the label. Its default unit is millisecond. However, it can be translated to other (day, hour, minute, second) just by changing value in the interval.
 * interval - a predefined unit value such as above stated.
 */
public class SimpleThreadMessage extends Thread {
	private String[] messages;
	private int interval;
	private int[] sleepTimes;
	private ThreadProgress pObject;

	public SimpleThreadMessage(String[] messages_, int[] sleepTimes_, int interval_, ThreadProgress pObject_) {
		this.interval = interval_;
		this.sleepTimes = sleepTimes_;
		this.messages = messages_;
		this.pObject = pObject_;

		// The progress maximum is the message count.
		this.pObject.setMaxProgress(messages.length);
	}

	public void run() {
		try {
			for (int i = 0; i<messages.length; i++) {
				this.pObject.setMessage(messages[i]);
				// Each message stays for sleepTimes[i] ticks of interval ms, so sleepTimes 3 with
				// interval 1000 shows it about 3 seconds. sleepTimes needs at least as many
				// entries as messages.
				for (int j=0; j<sleepTimes[i]; j++) {
					Thread.sleep(interval);
				}
			}
		} catch (java.lang.InterruptedException e) {
			// An interrupt ends the whole run and the remaining messages are skipped.
			Logger.getLogger(SimpleThreadMessage.class).error("Thread was interrupted", e);
		}
	}
}
