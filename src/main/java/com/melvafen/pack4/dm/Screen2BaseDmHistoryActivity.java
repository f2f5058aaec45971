/*
 * Base activity that holds the shared state of a DM history screen and builds the text commands
 * sent over the DM socket. Each command builder returns a fixed prefix followed by the text of a
 * JSON object. A subclass fills the fields, loads history and sends these commands. Leaving a DM
 * is reported through a Retrofit call whose result is ignored.
 */
package com.melvafen.pack4.dm;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.pack0.modelclasses.DmHistoryResponce;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Base64;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen2BaseDmHistoryActivity extends Activity {

	public String strDmID;

	public TextView tvPostCharRemaims;
	public TextView imgSend;
	public EditText editText;

	public ListView dmListViewChathistory;
	public DmHistoryResponce mDmHistoryResponce;

	public String strDmUserType;
	public String strChatRoomName;
	public String strDmUserName;
	public String strLoggedInUserId;
	public TextView tvDmUserName;
	public TextView tvChatRoomName;

	public ViewGroup header;
	public RelativeLayout relLayListViewHeader;
	public ClientDirectMessaging dmClient;
	
	/**
	 * Request flags that pick the initial load or an older page; only their being different
	 * matters.
	 */
	public final int LOAD_INITIAL_HISTORY=123;
	public final int LOAD_MORE_HISTORY=321;
	
	//is loading flag is used to helpful to avoid multiple times to call of load more ....
	public boolean isloading = false;
	/**
	 * Number of history items loaded so far.
	 */
	public int chatRoomItemCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Builds "dmjoin:" plus a JSON object with userid and dmid, for example
	 * dmjoin:{"userid":"5","dmid":"9"}.
	 */
	public String getJoinDmCommand(String strUserID, String strDmid) {

		JSONObject jObjectData = new JSONObject();
		try {

			jObjectData = new JSONObject();
			jObjectData.put("userid", strUserID);
			jObjectData.put("dmid", strDmid);

			System.out.println("##################################################################\ndmjoin:"
					+ jObjectData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// On JSONException the object built so far is still returned, so the prefix is always
		// present.
		return "dmjoin:" + jObjectData.toString();
	}

	/**
	 * Builds "dmchat:" plus a JSON object with dmid, userid, usertype and the encoded comment.
	 */
	public String getChatCommand(String strDmid, String strUserID, String strComment, String strUserType) {

		JSONObject jObjectData = new JSONObject();
		try {

			jObjectData = new JSONObject();
			jObjectData.put("dmid", strDmid);
			jObjectData.put("userid", strUserID);
			jObjectData.put("usertype", strUserType);

			// The comment is trimmed, then Base64-encoded from its UTF-8 bytes before it goes into
			// the JSON.
			String mcommentbase64 = Base64.encodeBytes(strComment.trim().getBytes("UTF-8"), 1);

			jObjectData.put("comment", mcommentbase64);

			System.out.println("======================================dmchat:" + jObjectData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If encoding fails, the command is still returned without the comment key.
		return "dmchat:" + jObjectData.toString();
	}

	/**
	 * Notifies the server that the logged in user left this DM
	 */

	public void callLeaveDmAsynktask() {

		Logger.logger("BaseDmHistoryActivity", "------------callLeaveDmAsynktask()----------------");
		int iUserID = (Integer) MyPrefManager.getData(this, 1);
		WebserviceBuilder.DMInterface dmInterface = ServiceClient.getInstance().getClient(this, WebserviceBuilder.DMInterface.class);
		// Both callbacks are empty, so no result or error from the leave request reaches the
		// screen.
		dmInterface.leftDm("" + iUserID, strDmID, new Callback<LinkUserProfileResponce>() {

			@Override
			public void success(LinkUserProfileResponce leaveResponce, Response response) {
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

}
