package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpAPI;
import com.talderel.wonderweather.model.base.UHTask;

import java.util.HashMap;

public class WeatherFeedBackApi extends HttpAPI {
	private static final String COMMAND = "feedback";

	
	/**

	 * @param: content
	 *            feedback content
	 * @param: contact
	 *            feedback contact
	 * @param: handler
	 *            the handler of the request result
	 */
	public static UHTask feedBack(final String content,final String contact ,final WeatherFeedBackApiHandler handler) {
		// Null content or contact is left out of the body rather than sent as null. The body is
		// posted as JSON, unlike the GET weather requests.
		String url = HttpAPI.getAPIURL(COMMAND);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (content != null) {
			params.put("con", content);
		}
		if (contact != null) {
			params.put("tel",contact);
		}
		return HttpAPI.postURLJson(url,params , handler);
	}
}
