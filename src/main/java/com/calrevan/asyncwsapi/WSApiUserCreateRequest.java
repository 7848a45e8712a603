package com.calrevan.asyncwsapi;

import com.calrevan.R;
import com.calrevan.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/*
/users
*/
// realiza el post de crear usuario generando el modelo User

public class WSApiUserCreateRequest extends WSApiRequest<User> {

	private static final String WS_METHOD_NAME = "/users";

	private String username;
	private String password;

	public WSApiUserCreateRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	//Método para generar un modelo User a partir de un JSON
	private User json2Model(JSONObject jsonObject) {
		User user = new User();
		user.setId(jsonObject.optString("id"));
		user.setToken(jsonObject.optString("token"));
		return user;
	}

	@Override
	protected HttpRequest getHttpRequest() {
		HttpPost httpRequest = null;
		try {
			URI uri = new URI("http", "www.service.example", WS_METHOD_NAME, null);
			httpRequest = new HttpPost(uri);
		
			// add the parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user[email]", this.username));
			params.add(new BasicNameValuePair("user[password]",
					this.password));
			params.add(new BasicNameValuePair("user[password_confirmation]",
					this.password));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpRequest.setEntity(ent);

		} catch (URISyntaxException e) {
			// the request is returned as null
			httpRequest = null;
		} catch (UnsupportedEncodingException e) {
			// the request is returned as null
			httpRequest = null;
		}
		return httpRequest;
	}

	// Methods from WSApiRequest
	@Override
	protected User parseResponse(int responseCode, String serverResponse) {
		User user = null;
		try {
			//Obtener el json como objeto User
			JSONObject jsonObject = new JSONObject(serverResponse);
			//si es correcto el obj user cumple los requisitos
			if(jsonObject.has("id") && jsonObject.has("token")) {
				user = json2Model(jsonObject);
				//establecer los datos a user para loguear
				user.setName(this.username);
				user.setPassword(this.password);
			} else {
				wsApiError = new WSApiError(responseCode, serverResponse, R.string.error_msg_user_create);
			}
		} catch (JSONException e) {
			//Problema con el objeto obtenido
			wsApiError = new WSApiError(responseCode, serverResponse, R.string.error_msg_user_create);
		}
		return user;
	}
	

	@Override
	protected boolean needsAuthentication() {
		return false;
	}
}
