package com.altadex.common.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules of the door stations' DTMF and camera tables and of the app settings. */
@RunWith(RobolectricTestRunner.class)
public class DoorstationDatabasesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static DoorDTMFData dtmf(int doorId, int accountId, String code) {
		DoorDTMFData data = new DoorDTMFData();
		data.initWithData(doorId, accountId, code);
		return data;
	}

	@Test
	public void dtmfCodesAreKeptPerDoorAndAccount() {
		DBDoorDTMFHelper db = new DBDoorDTMFHelper(context);
		db.insertDoorDMTFs(dtmf(1, 2, "12"));
		db.insertDoorDMTFs(dtmf(2, 1, "34"));
		db.insertDoorDMTFs(dtmf(1, 2, "56"));

		ArrayList<DoorDTMFData> read = db.readDtmfs(1, 2);
		assertEquals("[12, 56]", read.toString());
		assertEquals(1, read.get(0).doorId);
		assertEquals(2, read.get(0).accountId);

		DoorDTMFData edited = read.get(0);
		edited.dtmf = "99";
		assertTrue(db.editDoorDTMFs(edited));
		assertEquals("[99, 56]", db.readDtmfs(1, 2).toString());
		assertEquals("[34]", db.readDtmfs(2, 1).toString());

		assertTrue(db.deleteDoorDtmfs(read.get(1).primaryKey));
		assertFalse(db.deleteDoorDtmfs(read.get(1).primaryKey));
		assertEquals("[99]", db.readDtmfs(1, 2).toString());
		edited.primaryKey = 1000;
		assertFalse(db.editDoorDTMFs(edited));
	}

	@Test
	public void camerasAreKeptPerDoorAndAccountInTheirOrder() {
		DBDoorCameraHelper db = new DBDoorCameraHelper(context);
		String[][] cams = {{"1", "2", "rtsp://127.0.0.1/a", "A"}, {"2", "1", "http://127.0.0.1/b", "B"},
			{"1", "2", "http://127.0.0.1/c", "C"}};
		for (String[] cam : cams) {
			DoorCameraData data = new DoorCameraData();
			data.initWithData(Integer.parseInt(cam[0]), Integer.parseInt(cam[1]), cam[2], cam[3]);
			db.insertDoortCameraData(data);
		}

		ArrayList<DoorCameraData> read = db.readCameras(1, 2);
		assertEquals("[A | rtsp://127.0.0.1/a, C | http://127.0.0.1/c]", read.toString());

		read.get(0).name = "Gate";
		assertTrue(db.editDoorCameraData(read.get(0)));
		assertTrue(db.deleteDoorCameraData(read.get(1).primaryKey));
		assertEquals("[Gate | rtsp://127.0.0.1/a]", db.readCameras(1, 2).toString());
		assertEquals("[B | http://127.0.0.1/b]", db.readCameras(2, 1).toString());
	}

	@Test
	public void appDataStartsAtZeroAndKeepsItsUpdate() {
		DBAppDataHelper db = new DBAppDataHelper(context);
		AppData data = db.readAppData();
		assertEquals(0, data.orientationMode);
		assertEquals(0, data.inAppPhonebook);

		assertTrue(db.updateValues(3, 1));
		data = new DBAppDataHelper(context).readAppData();
		assertEquals(3, data.orientationMode);
		assertEquals(1, data.inAppPhonebook);
	}
}
