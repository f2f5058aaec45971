package com.melvafen.pack1.chatroom.replynew;

import android.os.AsyncTask;
import android.os.Build;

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

public class ReplyClient extends AsyncTask<Void, String, Integer> {

	// last line received from the server
	private String serverMessage;
	// sets the IP of the server
	public static final String SERVERIP = com.melvafen.pack0.network.ServiceClient.SERVER_HOST;
	// sets the PORT number from which the socket will listen/ send data to Server
	public static final int SERVERPORT = 238;
	private static final String CONNECTION_LOST = "CONNECTION_LOST";
	// used to send Data to the server
	private PrintWriter out;
	// used to recive data form server
	private BufferedReader in;
	// flag for socket connection start/close
	public boolean mRun = false;
	// flag for socket is connected or not, kept by each client for its own connection
	public boolean isConnectionAlive = false;
	
	// listener implemented by the activity that creates this client
	private OnMessageReceived mMessageListener = null;
	
	private final int CONNECTION_ERROR = 1;
	private final int SUCCES = 2;
	private Socket socket;

	private Screen3ChatRoomReplyActivity mActivity;

	/**
	 * Constructor of this class.
	 * 
	 * @param listener
	 *            listens for the messages
	 */
	public ReplyClient(Screen3ChatRoomReplyActivity activity,OnMessageReceived listener) {
		mMessageListener = listener;
		mActivity = activity;				
		// set before the thread starts, so a stopClient that comes first holds
		mRun = true;
		int CORE_POOL_SIZE = 60;
		int MAX_POOL_SIZE = 80;
		int KEEP_ALIVE_SECONDS = 10;
		
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE);
		
		ThreadPoolExecutor executor = new ThreadPoolExecutor( CORE_POOL_SIZE, 
													MAX_POOL_SIZE, 
													KEEP_ALIVE_SECONDS,
		                							TimeUnit.SECONDS,
		                							workQueue);
		
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(executor);
		} else {
			execute();
		}
		// the pool runs this one task, then its thread ends
		executor.shutdown();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return run();
	}
	
	public boolean isConnected(){
		return socket != null && !socket.isClosed() && socket.isConnected();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isConnectionAlive = false;
	}

	/**
	 * Sends the message entered by client to the server
	 * 
	 * @param message
	 *            text entered by client
	 */
	public boolean sendMessage(final String message) {		
		if(isConnectionAlive){			
			if (out != null && !out.checkError()) {
				out.println(message);			
				out.flush();
				// a write on a lost connection fails only now
				return !out.checkError();
			} else {
				stopClient();
				mActivity.connectToserver();
			}	
		}else{
			stopClient();
			mActivity.connectToserver();
		}
		return false;
	}

	/**
	 * Stops the read loop and closes the socket
	 */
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

	public int run() {
		isConnectionAlive = true;
		try {
			InetAddress serverAddr = InetAddress.getByName(SERVERIP);
			// create a socket to make the connection with the server
			socket = new Socket(serverAddr, SERVERPORT);

			try {
				// sends the message to the server
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);				
				// receves the message which the server sends back
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));			
				// in this while the client listens for the messages sent by the server
				if (mMessageListener != null) {
					mMessageListener.onconnectionIstablished(true);
				}							
				while (mRun) {
					String tempMessage = "";
					while ((serverMessage = in.readLine()) != null) {
						tempMessage = tempMessage + serverMessage.trim();					

						if (isvalidJson(tempMessage)) {
							// hand the complete message to the listener on the UI thread
							publishProgress(tempMessage);
							tempMessage = "";
						} else {
							continue;
						}
					}
					// the server closed the connection
					if (serverMessage == null) {
						break;
					}
				}
				if (serverMessage == null) {							
					socket.close();
					stopClient();
				}
				return SUCCES;
			} catch (Exception e) {							
				isConnectionAlive = false;
				return CONNECTION_ERROR;
				
			} finally {						
					socket.close();				
			}
		} catch (Exception e) {
			mMessageListener.onConnectionLost();
			isConnectionAlive = false;
		}
		publishProgress(CONNECTION_LOST);
		return CONNECTION_ERROR;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(!values[0].equalsIgnoreCase(CONNECTION_LOST)){			
			mMessageListener.messageReceived(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isConnectionAlive = false;
	}
	
	private boolean isvalidJson(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			// a JSONArray is valid as well
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	public interface OnMessageReceived {
		public void onconnectionIstablished(boolean status);

		public void messageReceived(String message);

		public void onConnectionLost();
	}

}
