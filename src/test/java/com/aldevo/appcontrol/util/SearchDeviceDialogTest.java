/*
 * Shows SearchDeviceDialog over a bare Activity and checks that its title, progress bar and
 * labelled scan button exist. The test then adds one BleDevice to the dialog's private adapter,
 * reached by reflection, and checks that the row shows name and MAC. Clicking that row must close
 * the dialog and pass the same device object to the listener.
 */
package com.aldevo.appcontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevo.appcontrol.bean.BleDevice;
import com.aldevo.caralarm1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchDeviceDialogTest {

	@Test
	public void pickedDeviceDismissesTheDialogAndReachesTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final BleDevice[] picked = new BleDevice[1];
		SearchDeviceDialog dialog = new SearchDeviceDialog(activity, new SearchDeviceDialog.IDeviceSelectedListener() {
			@Override
			public void onDeviceSelected(BleDevice bleDevice) {
				picked[0] = bleDevice;
			}
		});
		dialog.show();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.tv_title));
		assertNotNull(dialog.findViewById(R.id.pb));
		assertTrue(((Button) dialog.findViewById(R.id.button_scan)).getText().length() > 0);

		BleDevice car = new BleDevice();
		car.deviceName = "Car";
		car.address = "00:11:22:33:44:55";
		SearchDeviceDialog.BleAdapter adapter = ReflectionHelpers.getField(dialog, "adapter");
		adapter.addBleDevice(car);
		// Tells the list about the new item before it is clicked.
		adapter.notifyDataSetChanged();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// Builds the row straight from the adapter; the same view is passed to the click so the
		// checked and clicked row are one.
		View item = adapter.getView(0, null, list);
		assertEquals("Car", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((TextView) item.findViewById(R.id.tv_mac)).getText().toString());

		list.performItemClick(item, 0, 0);
		// Idling the main looper lets work the click posted finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertSame(car, picked[0]);
	}
}
