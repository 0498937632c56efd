/*
 * Carries one parsed TimeLine to the caller; getTimeLine returns null until setTimeLine is called.
 */
package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.model.TimeLine;

/**
 * Wraps the TimeLine parsed by TimeLineHandler.
 */
public class TimeLineResponse implements APIResponse {
	private TimeLine timeLine;

	public TimeLine getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(TimeLine timeLine) {
		this.timeLine = timeLine;
	}

}
