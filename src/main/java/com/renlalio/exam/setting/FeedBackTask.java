/*
 * Sends one feedback request to AppEnv.FEED_BACK_URL and hands the response body to an ICallback.
 * Content and contact are URL-encoded and appended as query parameters, then Statistics adds its
 * own parameters. Either the joined response lines or "error" goes to the callback on the thread
 * that runs the task.
 */
package com.renlalio.exam.setting;

import android.text.TextUtils;

import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.i.ICallback;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.utils.SimpleLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FeedBackTask implements Runnable {
	private String mContent;
	private String mContact;
	private ICallback mCallBack;

	public FeedBackTask(String content, String contact, ICallback callBack) {
		mContent = content;
		mContact = contact;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		try {
			// Encoding keeps spaces and ampersands from breaking the query: "a b&c" becomes
			// "a+b%26c".
			mContent = URLEncoder.encode(mContent, "UTF-8");
			mContact = URLEncoder.encode(mContact, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			SimpleLog.e(e);
		}
		StringBuilder sb = new StringBuilder(AppEnv.FEED_BACK_URL);
		sb.append("&content=").append(mContent);
		// Contact is optional, and an empty value adds no contact parameter at all.
		if (!TextUtils.isEmpty(mContact)) {
			sb.append("&contact=").append(mContact);
		}
		String url = sb.toString();
		url = Statistics.appendBasicStat(url);
		url = Statistics.appendAdvancedStat(url);
		BufferedReader reader = null;
		String result = "";
		try {
			URL theURL = new URL(url);
			URLConnection conn = theURL.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String lines;
			while ((lines = reader.readLine()) != null) {
				// Lines are joined without separators: a body of "ok" and then "1" on two lines
				// yields "ok1".
				result += lines;
			}
		} catch (MalformedURLException e) {
			result = "error";
			SimpleLog.e(e);
		} catch (IOException e) {
			result = "error";
			SimpleLog.e(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// A failed close also turns the result into "error", even after the body was
					// read in full.
					result = "error";
					SimpleLog.e(e);
				}
			}
		}
		// Reached once per run, after the reader is closed, on the thread running this task.
		mCallBack.callback(result);
	}
}
