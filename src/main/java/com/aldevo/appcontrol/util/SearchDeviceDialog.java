/*
 * Dialog listing Bluetooth LE devices held by its BleAdapter. Tapping a row dismisses the dialog
 * and then hands that row's BleDevice to the listener given at construction. Views are looked up
 * and wired in onCreate. The adapter keeps devices unique by address through addBleDevice, and the
 * dialog cannot be closed by touching outside it.
 */
package com.aldevo.appcontrol.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldevo.appcontrol.bean.BleDevice;
import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.caralarm1.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceDialog extends Dialog {
	
	public interface IDeviceSelectedListener {
		void onDeviceSelected(BleDevice bleDevice);
	}
	
	private Activity context;
	private LayoutInflater inflater;
	private BleHelper bleHelper;
	private TextView tvTitle;
	private ProgressBar pb;
	private Button btnScan;
	private ListView listView;
	private BleAdapter adapter;
	private IDeviceSelectedListener deviceSelectedListener;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The dialog is dismissed before the listener runs.
			SearchDeviceDialog.this.dismiss();
			
			// getItemAtPosition goes through BleAdapter.getItem, so the cast always matches.
			BleDevice device = (BleDevice) parent.getItemAtPosition(position);
			if(deviceSelectedListener != null) {
				deviceSelectedListener.onDeviceSelected(device);
			}
		}
	};

	/**
	 * Private so every instance gets the searchDeviceDialog style; the public constructor chains
	 * here and then stores the listener.
	 */
	private SearchDeviceDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public SearchDeviceDialog(Activity context, IDeviceSelectedListener deviceSelectedListener) {
		this(context, R.style.searchDeviceDialog);
		this.deviceSelectedListener = deviceSelectedListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		bleHelper = BleHelper.getInstance(context);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		pb = (ProgressBar) findViewById(R.id.pb);
		btnScan = (Button) findViewById(R.id.button_scan);
		listView = (ListView) findViewById(R.id.list);
		adapter = new BleAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(onItemClickListener);
		btnScan.setOnClickListener(onClickListener);
		
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The adapter owns the device list, and getData returns that live list; after addBleDevice or
	 * clearData, callers must call notifyDataSetChanged for the list view to refresh.
	 */
	class BleAdapter extends BaseAdapter {

		private List<BleDevice> list = new ArrayList<BleDevice>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public BleDevice getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder kept in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_device_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvMac = (TextView) convertView.findViewById(R.id.tv_mac);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BleDevice item = getItem(position);

			holder.tvName.setText(item.deviceName);
			holder.tvMac.setText(item.address);

			return convertView;
		}

		/**
		 * 添加device至集合中去重.
		 */
		public boolean addBleDevice(BleDevice bleDevice) {
			// A linear scan compares addresses; it returns true only when the device was added and
			// false for a duplicate address.
			boolean isDeviceExist = false;
			for (BleDevice device : list) {
				if (device.address.equals(bleDevice.address)) {
					isDeviceExist = true;
					break;
				}
			}
			if (!isDeviceExist) {
				list.add(bleDevice);
				return true;
			}
			return false;
		}

		public List<BleDevice> getData() {
			return list;
		}

		public void clearData() {
			list.clear();
		}

		class ViewHolder {
			TextView tvName;
			TextView tvMac;
		}
	}
}
