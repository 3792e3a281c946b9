package ua.Cydetix.GameDurak;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The host's side of a Bluetooth game. It listens under the game's UUID and keeps one link per
 * client. Messages to the handler: 1 state (arg1), 3 bytes written, 4 a device connected,
 * 5 a toast, 6 a link lost, 21 bytes read from a client (obj the bytes, arg1 their count).
 */
public class BlueToothServer {
	
	// The game's own service record; BlueToothClient connects to the same one.
	static final UUID GAME_UUID = UUID.fromString("5f3a8c2e-71d4-4b9a-a0e6-2c9d7b41e853");
	private static final String NAME = "GameDurak";
	private static final String TAG = "BlueToothServer";
	
	static final int STATE_NONE = 0,
							STATE_LISTEN = 1,
							STATE_CONNECTING = 2,
							STATE_CONNECTED = 3;
	
	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private final int mCountPlayers;
	private int mState = STATE_NONE;
	private AcceptThread mAcceptThread;
	private final ArrayList<Connection> mConnections = new ArrayList<Connection>();
	
	public BlueToothServer(Context context, Handler handler, int countPlayers) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mCountPlayers = countPlayers;
	}
	
	public synchronized int getState() {
		return mState;
	}
	
	/**
	 * State 3 is set when the host starts the game: from then on no new client is taken.
	 */
	public synchronized void setState(int state) {
		mState = state;
		if ((state == STATE_CONNECTED) && (mAcceptThread != null)) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}
	
	/**
	 * Listens for clients until the game has countPlayers - 1 of them. Links already made stay.
	 */
	public synchronized void start() {
		if (mAcceptThread == null) {
			try {
				mAcceptThread = new AcceptThread(mAdapter.listenUsingRfcommWithServiceRecord(NAME, GAME_UUID));
			} catch (IOException e) {
				toast(mHandler, e.toString());
				return;
			}
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}
	
	public synchronized void stop() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		for (Connection c : mConnections) c.cancel();
		mConnections.clear();
		setState(STATE_NONE);
	}
	
	/**
	 * The same bytes go to every client.
	 */
	public synchronized void write(byte[] buffer) {
		for (Connection c : mConnections) c.write(buffer);
		mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
	}
	
	private synchronized int countClients() {
		return mConnections.size();
	}
	
	private synchronized void connected(BluetoothSocket socket) {
		Connection connection = new Connection(socket, mHandler, 21) {
			@Override
			protected void onLost() {
				connectionLost(this);
			}
		};
		mConnections.add(connection);
		reportDevice(mHandler, socket.getRemoteDevice());
		mHandler.obtainMessage(1, STATE_CONNECTED, -1).sendToTarget();
		connection.start();
	}
	
	/**
	 * Once no longer listening, the state falls back to 0, so the activity can listen again for
	 * the free seat.
	 */
	private synchronized void connectionLost(Connection connection) {
		mConnections.remove(connection);
		if ((mAcceptThread == null) || !mAcceptThread.isAlive()) {
			mAcceptThread = null;
			mState = STATE_NONE;
		}
		mHandler.obtainMessage(6).sendToTarget();
	}
	
	static void reportDevice(Handler handler, BluetoothDevice device) {
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString(WBlueToothActivity.DEVICE_NAME, device.getName());
		bundle.putString(WBlueToothActivity.BT_ADRRESS, device.getAddress());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	static void close(Closeable socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}
	
	static void toast(Handler handler, String text) {
		Message msg = handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString(WBlueToothActivity.TOAST, text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mServerSocket;
		private volatile boolean mCanceled;
		
		AcceptThread(BluetoothServerSocket serverSocket) {
			mServerSocket = serverSocket;
		}
		
		@Override
		public void run() {
			try {
				while (!mCanceled && (countClients() < mCountPlayers - 1)) {
					BluetoothSocket socket = mServerSocket.accept();
					if (!mCanceled) connected(socket);
				}
				mServerSocket.close();
			} catch (IOException e) {
				if (!mCanceled) Log.e(TAG, "accept failed", e);
			}
		}
		
		void cancel() {
			mCanceled = true;
			close(mServerSocket);
			// Closing ends a real accept(); the interrupt also ends a waiting one in a test.
			interrupt();
		}
	}
	
	/**
	 * One link to the other device: reads on its own thread and hands what arrives to the handler
	 * as message what. BlueToothClient uses it for its link to the host.
	 */
	static class Connection extends Thread {
		private final BluetoothSocket mSocket;
		private final Handler mHandler;
		private final int mWhat;
		private volatile boolean mCanceled;
		
		Connection(BluetoothSocket socket, Handler handler, int what) {
			mSocket = socket;
			mHandler = handler;
			mWhat = what;
		}
		
		@Override
		public void run() {
			try {
				InputStream in = mSocket.getInputStream();
				byte[] buffer = new byte[1024];
				int bytes;
				while ((bytes = in.read(buffer)) >= 0) {
					// A copy, because the buffer is read into again before the handler runs.
					mHandler.obtainMessage(mWhat, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
				if (!mCanceled) Log.e(TAG, "read failed", e);
			}
			if (!mCanceled) onLost();
		}
		
		void write(byte[] buffer) {
			try {
				mSocket.getOutputStream().write(buffer);
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}
		
		void cancel() {
			mCanceled = true;
			close(mSocket);
			interrupt();
		}
		
		protected void onLost() {
		}
	}
}
