package ua.Cydetix.GameDurak;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired devices and those a discovery finds as "name\naddress". Choosing one returns
 * RESULT_OK with its address under EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends ListActivity {
	
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevices;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mDevices);
		
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			mDevices.add(device.getName() + "\n" + device.getAddress());
		}
		
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mBtAdapter.startDiscovery();
	}
	
	@Override
	protected void onDestroy() {
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mBtAdapter.cancelDiscovery();
		
		// The address is the last 17 characters of the item.
		String info = mDevices.getItem(position);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// Found devices that are already paired are listed once, from the paired list.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				mDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};
}
