/*
 * Makes one outgoing Bluetooth link to a chosen host and reports it to the handler. connect()
 * drops any earlier attempt or link, then a worker thread opens and connects an RFCOMM socket
 * under the game's UUID; on success connected() wraps the socket in a BlueToothServer.Connection
 * that reads on its own thread, and on failure the state returns to STATE_LISTEN. All shared
 * fields are guarded by the client's monitor, and a callback from a thread or link that has since
 * been replaced is recognised by identity and ignored.
 */
package ua.Cydetix.GameDurak;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * The joining side of a Bluetooth game: one link to the host under the game's UUID. Messages to
 * the handler: 1 state (arg1), 2 bytes read from the host, 3 bytes written, 4 the host connected,
 * 5 a toast, 6 the link lost.
 */
public class BlueToothClient {
	
	private static final String TAG = "BlueToothClient";
	
	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	/**
	 * Holds one of the BlueToothServer STATE_ values; each change is also posted to the handler as
	 * message 1.
	 */
	private int mState = BlueToothServer.STATE_NONE;
	private Thread mConnectThread;
	private BluetoothSocket mSocket;
	private BlueToothServer.Connection mConnection;
	
	public BlueToothClient(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}
	
	public synchronized int getState() {
		return mState;
	}
	
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}
	
	/**
	 * Readies the client: an earlier attempt or link is dropped.
	 */
	public synchronized void start() {
		cancel();
		setState(BlueToothServer.STATE_LISTEN);
	}
	
	public synchronized void stop() {
		cancel();
		setState(BlueToothServer.STATE_NONE);
	}
	
	public synchronized void connect(final BluetoothDevice device) {
		cancel();
		setState(BlueToothServer.STATE_CONNECTING);
		mConnectThread = new Thread() {
			@Override
			public void run() {
				// Discovery slows a connection down.
				mAdapter.cancelDiscovery();
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(BlueToothServer.GAME_UUID);
					// Published under the lock so that cancel(), called from another thread, can
					// close this socket while connect() is still blocking.
					synchronized (BlueToothClient.this) {
						mSocket = socket;
					}
					socket.connect();
				} catch (IOException e) {
					connectionFailed(this, e);
					return;
				}
				connected(this, socket, device);
			}
		};
		mConnectThread.start();
	}
	
	public synchronized void write(byte[] buffer) {
		if (mConnection != null) {
			mConnection.write(buffer);
			mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
		}
	}
	
	private synchronized void connected(Thread thread, BluetoothSocket socket, BluetoothDevice device) {
		// cancel() nulls mConnectThread, so a superseded attempt that finishes late gets no say
		// over the current state.
		if (thread != mConnectThread) return;
		mConnectThread = null;
		mConnection = new BlueToothServer.Connection(socket, mHandler, 2) {
			@Override
			protected void onLost() {
				connectionLost(this);
			}
		};
		BlueToothServer.reportDevice(mHandler, device);
		setState(BlueToothServer.STATE_CONNECTED);
		mConnection.start();
	}
	
	private synchronized void connectionFailed(Thread thread, IOException e) {
		if (thread != mConnectThread) return;
		Log.e(TAG, "connect failed", e);
		mConnectThread = null;
		BlueToothServer.toast(mHandler, e.toString());
		setState(BlueToothServer.STATE_LISTEN);
	}
	
	private synchronized void connectionLost(BlueToothServer.Connection connection) {
		// Only the current link may report a loss; a link already replaced or cancelled is
		// ignored.
		if (connection != mConnection) return;
		mConnection = null;
		setState(BlueToothServer.STATE_NONE);
		mHandler.obtainMessage(6).sendToTarget();
	}
	
	/**
	 * Runs only inside the synchronized public methods. A live connection closes its own socket;
	 * otherwise the socket of a pending attempt is closed here.
	 */
	private void cancel() {
		mConnectThread = null;
		if (mConnection != null) {
			mConnection.cancel();
			mConnection = null;
		}
		else if (mSocket != null)
			BlueToothServer.close(mSocket);
		mSocket = null;
	}
}
