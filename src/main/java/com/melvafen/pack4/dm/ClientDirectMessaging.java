package com.melvafen.pack4.dm;

import android.os.AsyncTask;
import android.os.Build;

import com.melvafen.pack0.network.ServiceClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket client of the DM screen (dmjoin/dmchat), built like ClientChatroomMessaging. It
 * connects on construction; every listener call runs on the UI thread, and a stopped client
 * calls its listener no more.
 */
public class ClientDirectMessaging extends AsyncTask<Void, String, Void> {

	public static final String SERVERIP = ServiceClient.SERVER_HOST;
	public static final int SERVERPORT = 241;
	private static final String CONNECTION_LOST = "CONNECTION_LOST";
	private static final String CONNECTION_ESTABLISHED = "CONNECTION_ESTABLISHED";

	private OnMessageReceived mMessageListener = null;
	// cleared by stopClient
	private volatile boolean mRun = false;
	private volatile PrintWriter out;
	private Socket socket;

	public interface OnMessageReceived {
		public void messageReceived(String message);

		public void onconnectionIstablished(boolean connected);

		public void onConnectionLost();
	}

	public ClientDirectMessaging(OnMessageReceived listener) {
		mMessageListener = listener;
		mRun = true;

		int corePoolSize = 60;
		int maximumPoolSize = 80;
		int keepAliveTime = 10;

		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(executor);
		} else {
			execute();
		}
		// the pool runs this one task, then its thread ends
		executor.shutdown();
	}

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}

	/**
	 * @return {@code true} in case there's no error.
	 */
	public boolean sendMessage(String message) {
		if (out != null) {
			out.println(message);
			if (!out.checkError()) {
				return true;
			}
		}
		stopClient();
		return false;
	}

	public void stopClient() {
		mRun = false;
		// closing the socket ends a read that waits for the server
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	private void run() {
		try {
			socket = new Socket(InetAddress.getByName(SERVERIP), SERVERPORT);
		} catch (Exception e) {
			publishProgress(CONNECTION_LOST);
			return;
		}
		try {
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			publishProgress(CONNECTION_ESTABLISHED);

			String serverMessage;
			String tempMessage = "";
			// one JSON message may come over several lines
			while (mRun && (serverMessage = in.readLine()) != null) {
				tempMessage = tempMessage + serverMessage.trim();
				if (isvalidJson(tempMessage)) {
					publishProgress(tempMessage);
					tempMessage = "";
				}
			}
		} catch (Exception e) {
			// the connection ended; the next sendMessage reports it
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (!mRun) {
			return;
		}
		if (values[0].equals(CONNECTION_LOST)) {
			mMessageListener.onConnectionLost();
		} else if (values[0].equals(CONNECTION_ESTABLISHED)) {
			mMessageListener.onconnectionIstablished(true);
		} else {
			mMessageListener.messageReceived(values[0]);
		}
	}

	private boolean isvalidJson(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
}
