// Stand-in for the Instagram sign-in library (br.com.dina.oauth.instagram). There is no Instagram login service
// here: authorize() signs in the stand-in account at once, without a login page, and tells the listener; then the
// account's user name and id can be read.
package br.com.dina.oauth.instagram;

public class InstagramLogin {

	private String mUserName;

	private String mId;

	public interface AuthListener {

		void onSuccess();

		void onFail(String error);
	}

	public void authorize(AuthListener listener) {
		mUserName = "campus_demo";
		mId = "2001";
		listener.onSuccess();
	}

	public String getUserName() {
		return mUserName;
	}

	public String getId() {
		return mId;
	}
}
