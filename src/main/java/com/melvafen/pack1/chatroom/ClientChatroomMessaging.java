package com.melvafen.pack1.chatroom;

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

public class ClientChatroomMessaging extends AsyncTask<Void, String, Void> {

    /**
     * The default server IP.
     */
    public static String SERVERIP = com.melvafen.pack0.network.ServiceClient.SERVER_HOST;

    /**
     * The default server port.
     */
    public static final int SERVERPORT = 239;
    /**
     * Used as a tag to identify "connection lost" message for the event listener.
     */
    private final String CONNECTION_LOST = "CONNECTION_LOST";
    /**
     * Notifies the UI that a message has been received.
     */
    private OnMessageReceived mMessageListener = null;
    /**
     * Indicates whether the client should keep reading from the server.
     */
    public boolean mRun = false;
    /**
     * Used to send messages to the server.
     */
    private PrintWriter out;
    /**
     * Used to read messages from the server.
     */
    private BufferedReader in;

    private Socket socket;

    private String serverMessage;

    public interface OnMessageReceived {
        public void messageReceived(String message);

        public void onconnectionIstablished(boolean connected);

        public void onConnectionLost();
    }


    /**
     * @param listener The listener object will need to send and retrieve the message.
     */
    public ClientChatroomMessaging(OnMessageReceived listener) {
        mMessageListener = listener;
        // set before the thread starts, so a stopClient that comes first holds
        mRun = true;

        /**
         * The following variables are used to define the default values for the thread pool
         */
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

        //this method calls the onProgressUpdate
        run();
        return null;
    }


    public boolean isConnected() {
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    /**
     * Send a message to server.
     *
     * @param message Message to be send to server.
     * @return {@code true} in case there's no error.
     */
    public boolean sendMessage(String message) {
        if (out != null && !out.checkError()) {
            out.println(message);
            out.flush();
            // a write on a lost connection fails only now
            return !out.checkError();
        } else {
            stopClient();
            return false;
        }
    }


    /**
     * Stop the connection.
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


    public void run() {

        try {
            // connect to the server with the configured ip and port
            InetAddress serverAddr = InetAddress.getByName(SERVERIP);
            socket = new Socket(serverAddr, SERVERPORT);


            try {

                // Create PrintWriter object for sending messages to server.
                out = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())), true);

                //Create BufferedReader object for receiving messages from server
                in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream()));

                //Tell to UI that connection with server is established
                if (mMessageListener != null) {
                    mMessageListener.onconnectionIstablished(true);
                }

                //Listen for the message from server
                while (mRun) {

                    String tempMessage = "";

                    while ((serverMessage = in.readLine()) != null) {

                        tempMessage = tempMessage + serverMessage.trim();

                        // string is a valid JSON
                        if (isvalidJson(tempMessage)) {

                            this.publishProgress(tempMessage);
                            //after displaying one receivered message, again make the temp string to blank and save the
                            //incoming messages in that string
                            tempMessage = "";
                        }

                    }

                    // the server has closed the stream: unless the app stopped this client, the connection is lost
                    if (mRun) {
                        this.publishProgress(CONNECTION_LOST);
                    }
                    stopClient();
                }

                if (serverMessage == null) {
                    socket.close();
                    stopClient();
                }

            } catch (Exception e) {

                //the connection broke (or stopClient closed it): tell the listener unless the app stopped this client
                if (mRun) {
                    this.publishProgress(CONNECTION_LOST);
                }
                return;
            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
                socket.close();
            }

        } catch (Exception e) {

            //update that message listener, that connection is lost
            this.publishProgress(CONNECTION_LOST);
        }
    }


    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        if (!values[0].equals(CONNECTION_LOST)) {
            mMessageListener.messageReceived(values[0]);
        } else {
            mMessageListener.onConnectionLost();
        }

    }

    private boolean isvalidJson(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


}
