// Stand-in for the Facebook SDK (com.facebook): graph "me" for the current token, answered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
				response -> callback.onCompleted(response.getJSONObject(), response));
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			GraphResponse response = answer();
			if (callback != null) {
				callback.onCompleted(response);
			}
		});
	}

	// Only "me" of the current, unexpired token; fields default to id and name.
	private GraphResponse answer() {
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (accessToken == null || current == null || !accessToken.token.equals(current.token)
				|| accessToken.isExpired()) {
			return new GraphResponse(null, new FacebookException("Invalid or expired access token"));
		}
		if (!"me".equals(graphPath.replace("/", ""))) {
			return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
		}
		String fields = parameters == null ? null : parameters.getString("fields");
		try {
			JSONObject me = new JSONObject().put("id", accessToken.userId);
			for (String field : (fields == null ? "id,name" : fields).split(",")) {
				field = field.trim();
				if (field.equals("name")) {
					me.put("name", FacebookSdk.USER_NAME);
				} else if (field.equals("token_for_business")) {
					me.put("token_for_business", FacebookSdk.tokenForBusiness);
				} else if (!field.equals("id")) {
					return new GraphResponse(null, new FacebookException("Unknown field " + field));
				}
			}
			return new GraphResponse(me, null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookException(e.getMessage()));
		}
	}
}
