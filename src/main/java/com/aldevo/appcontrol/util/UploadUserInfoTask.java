/*
 * Sends a user's profile to the server's user URL as an addUser POST from a background thread.
 * uploadUserSync builds the parameter map, posts it through NetUtils and returns true only when
 * the reply parses as a RequestResult whose isSuccess() is true. A null user, an empty reply or a
 * non-JSON reply gives false.
 */
package com.aldevo.appcontrol.util;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldevo.appcontrol.bean.RequestResult;
import com.aldevo.appcontrol.bean.User;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UploadUserInfoTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = UploadUserInfoTask.class.getSimpleName();

	private User user;
	private Context context;

	public UploadUserInfoTask(Context context, User user) {
		this.context = context;
		this.user = user;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Runs on the worker thread; the result is handed to onPostExecute on the main thread.
		return uploadUserSync(user);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
	public static boolean uploadUserSync(User user) {
		boolean result = false;
		if (user != null) {
			HashMap<String, Object> mapParam = new HashMap<String, Object>();
			// The map keys are the field names sent to the server; values come straight from the
			// User getters.
			mapParam.put("action", "addUser");
			mapParam.put("username", user.getUserName());
			mapParam.put("phone", user.getPhoneNum());
			mapParam.put("city", user.getCity());
			mapParam.put("carnum", user.getCarNum());
			mapParam.put("imei", user.getPhoneImei());
			mapParam.put("brand", user.getPhoneBrand());
			mapParam.put("model", user.getPhoneModel());
			mapParam.put("version", user.getPhoneSysVer());

			String res = NetUtils.doPost(WebConfig.URL_USER, mapParam);
			LogUtil.log(TAG + " upload res:" + res);
			if (!TextUtils.isEmpty(res)) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic argument, so Gson can build a
				// RequestResult<User>.
				Type type = new TypeToken<RequestResult<User>>() {
				}.getType();
				try {
					RequestResult<User> bean = gson.fromJson(res, type);
					if (bean.isSuccess()) {
						result = true;
					}
				} catch (JsonSyntaxException e) {
					LogUtil.log(TAG + " upload res is not json:" + e.getMessage());
				}
			}
		}
		return result;
	}
	
}
