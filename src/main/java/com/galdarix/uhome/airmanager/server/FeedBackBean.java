/*
 * Holds one feedback entry; the two time fields are stored raw and reformatted on every getter
 * call from the compact stored pattern into "yyyy-MM-dd HH:mm".
 */
package com.galdarix.uhome.airmanager.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class FeedBackBean {
	
	/**
	 * The first pattern parses stored values and the second formats them for display; both
	 * instances are static and shared by all beans.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmSS");
	private static final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String txtContent;
	private String feedbackContent;
	private String submitTime;
	private String feedbackTime;

	public String getTxtContent() {
		return txtContent;
	}
	public void setTxtContent(String txtContent) {
		this.txtContent = txtContent;
	}
	public String getSubmitTime() {
		String result = null;

		try {
			// A stored value that does not match the first pattern makes this return null after
			// the stack trace is printed.
			result = dateFormat1.format(dateFormat.parse(submitTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public String getFeedbackContent() {
		return feedbackContent;
	}
	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}
	public String getFeedbackTime() {
		String result = null;
		
		try {
			result = dateFormat1.format(dateFormat.parse(feedbackTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	public void setFeedbackTime(String feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

}
