package com.calrevan.authentication;

import android.content.SharedPreferences;

import com.calrevan.asyncwsapi.WSApiError;
import com.calrevan.asyncwsapi.WSApiProfileListRequest;
import com.calrevan.model.Profile;
import com.calrevan.model.User;
import com.calrevan.util.Storage;

import java.util.List;

/**
 * Singleton class to access the logged in user information (and obtain the tokens)
 */

//Autentificador de usuario
//responsable de iniciar sesión y cerrar sesión

public class Authenticator {
	
	//EXPIRATION_TIME es el tiempo mínimo entre dos refrescos del perfil
	private static final long EXPIRATION_TIME = 0L;

	private static final String STORAGE_KEY_USERNAME = "userName";
	private static final String STORAGE_KEY_PASSWORD = "password";

	private static Authenticator instance = null;

	private User user = null;
	private SharedPreferences sharedPreferences = null;

	private Profile profile = null;
	private long lastTime = 0;
	private volatile boolean executing = false;

	private Authenticator() {
		sharedPreferences = Storage.getInstance().getSharedPreferences();
		String userName = sharedPreferences.getString(STORAGE_KEY_USERNAME, "");
		String password = sharedPreferences.getString(STORAGE_KEY_PASSWORD, "");
		//Restaurar el usuario si hay nombre y contraseña guardados
		if(userName.trim().length()>0 && password.trim().length()>0) {
			user = new User();
			user.setName(userName);
			user.setPassword(password);
		}
	}

	public static synchronized Authenticator getInstance() {
		if(instance==null)
			instance = new Authenticator();
		return instance;
	}

	public User getUser(){
		return user;
	}
	
	//Obtener nombre de usuario
	public String getUserName() {
		String username = null;
		if (user!=null)
			username= user.getName();
		return username;
	}
	
	//Obtener contraseña
	public String getUserPassword() {
		String pass = null;
		if (user!=null)
			pass= user.getPassword();
		return pass;
	}

	/**
	 * Set the profile. If the profile has no token, then obtain it from the User object
	 * @param newProfile The new profile
	 */
	public synchronized void setProfile(Profile newProfile) {
		if(newProfile!=null && (newProfile.getToken()==null || newProfile.getToken().trim().length()==0 || newProfile.getToken().equalsIgnoreCase("null")))
			newProfile.setToken(getUserToken());
		profile = newProfile;
	}

	/**
	 * Get the profile object for the current profile of the user. If the profile returned is null, then no profile is linked
	 * @return The profile linked to the user
	 */
	public synchronized Profile getProfile() {
		return profile;
	}

	/**
	 * Get the token of the logged in user
	 * @return The user token, or null if no user is logged
	 */
	public String getUserToken() {
		String token = null;
		if (user!=null)
			token=user.getToken();
		return token;
	}

	public boolean isLogged(){
		return user!=null;
	}

	/**
	 * Indicates if the user has a valid profile
	 * @return true if an account is logged and a valid profile is linked to that account, false otherwise
	 */
	public synchronized boolean hasValidProfile() {
		return isLogged() && profile!=null && profile.getToken()!=null && profile.getToken().trim().length() > 0;
	}

	public boolean login(User newUser) {
		boolean logged = false;
		if (newUser != null && newUser.getName() != null
				&& newUser.getName().trim().length() > 0
				&& newUser.getPassword() != null
				&& newUser.getPassword().trim().length() > 0) {
			//guardar nuevo usuario
			logout();
			user = newUser;
			logged = true;
			// save data in local settings (regardless if it stays logged)
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(STORAGE_KEY_USERNAME, newUser.getName());
			editor.putString(STORAGE_KEY_PASSWORD, newUser.getPassword());
			editor.commit();
		}
		return logged;
	}

	public void logout() {
		//reestablecer usuario y perfil
		user = null;
		profile = null;

		// remove data in local settings
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(STORAGE_KEY_USERNAME);
		editor.remove(STORAGE_KEY_PASSWORD);
		editor.commit();
	}

	/**
	 * Refresh the profile by running a web service request in background
	 * @param profileListener Listener to be notified with the result of the refresh profile request
	 */
	public synchronized void refreshProfile(final ProfileListener profileListener) {
		long time = System.currentTimeMillis();
		//solo refrescar si no hay otra petición en curso y pasó más de EXPIRATION_TIME desde el último refresco
		if(!executing && time - lastTime > EXPIRATION_TIME) {
			//Indicador de ejecutando
			executing = true;
			new WSApiProfileListRequest(null) {
				@Override
				protected void onPostExecute(List<Profile> result) {
					if(result!=null && result.size() == 1) {
						boolean modified = false;
						Profile newProfile = result.get(0);
						if(!hasValidProfile() || getProfile().getUpdatedAt()==null || getProfile().getUpdatedAt().trim().length()==0 || newProfile==null || newProfile.getUpdatedAt()==null || newProfile.getUpdatedAt().trim().length()==0 || !getProfile().getUpdatedAt().trim().equalsIgnoreCase(newProfile.getUpdatedAt().trim())) {
							//Perfil modificado
							modified = true;
							setProfile(newProfile);
						}
						profileListener.onProfileUpdated(modified);
						//cambiar estados y tiempo de ejecución.
						executing = false;
						lastTime = System.currentTimeMillis();
					} else {
						if(hasWsApiError()) {
							executing = false;
							profileListener.onProfileApiError(getWsApiError());
						} else {
							executing = false;
							profileListener.onProfileException(getException());
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Listener for profile refresh callback
	 */
	public interface ProfileListener {
		
		public void onProfileUpdated(boolean modified);
		
		public void onProfileApiError(WSApiError wsApiError);
		
		public void onProfileException(Exception exception);
	}
}
