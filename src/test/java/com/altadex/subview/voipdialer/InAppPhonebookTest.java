/*
 * Stores a SIP account, starts the SIP list after the registrar answers, and opens its first row,
 * the dialer. It then drives the phone book through dialogs. The helpers work on the latest shown
 * dialog: they type into its fields, press a button and idle, and open the phone book to build its
 * first row view through the list's adapter. A contact is added, edited by long click, picked to
 * fill the number, called and hung up, then deleted. The phone book database is checked after the
 * edit and after the delete.
 */
package com.altadex.subview.voipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DBAppDataHelper;
import com.app.foxapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dialer's in-app phone book: add, edit, pick and call, delete a contact. */
@RunWith(RobolectricTestRunner.class)
public class InAppPhonebookTest {

	/**
	 * Returns the most recently shown dialog, so each caller gets the one its last click opened.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Idles after the press so that the work the button triggers runs before the next check.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		AppDriver.idle();
	}

	/** opens the phone book and returns its first row */
	private static View firstContact(Activity dialer) {
		AppDriver.click(dialer, R.id.id_phonebook);
		ListView list = dialog().getListView();
		// The row view is built from the adapter rather than found on screen, and index 0 is the
		// only contact in this test.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void contactIsAddedEditedCalledAndDeleted() {
		AppDriver.phone();
		// This database write is made before the app starts, so it is already stored at launch.
		new DBAppDataHelper(RuntimeEnvironment.getApplication()).updateValues(0, 1);
		AppDriver.account(2, "admin", "secret", true);
		Activity sip = AppDriver.start();
		AppDriver.sip().registrarAnswered(200);
		AppDriver.idle();
		// Row 0 of the SIP list opens the dialer.
		Activity dialer = AppDriver.row(sip, 0);

		AppDriver.click(dialer, R.id.id_addcontact);
		type(dialog(), R.id.id_firstname, "Ann");
		type(dialog(), R.id.id_lastname, "Lee");
		type(dialog(), R.id.id_phonenumber, "2002");
		press(DialogInterface.BUTTON_POSITIVE);

		View contact = firstContact(dialer);
		assertEquals("Ann Lee", ((TextView) contact.findViewById(R.id.id_name)).getText().toString());
		contact.performLongClick();
		type(dialog(), R.id.id_phonenumber, "2003");
		// In the edit dialog the negative button is the one that stores the new number, as the
		// database check next shows.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2003", commondefine.PHONEBOOK_DB.readPhonebook().get(0).phoneNumber);

		// picked, the contact's number is dialled and the call screen names the contact
		firstContact(dialer).performClick();
		// Idling lets the pick close the phone book and fill in the dialled number before it is
		// read.
		AppDriver.idle();
		assertEquals("2003", ((TextView) dialer.findViewById(R.id.id_number)).getText().toString());
		Activity call = AppDriver.click(dialer, R.id.id_call);
		assertEquals("sip:2003@127.0.0.1", SipAudioCallSingleton.getInstance().getRemotePartyUri());
		// The call screen shows Ann Lee for the dialled number 2003.
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).startsWith("CallEstablishedActivity | Calling | Ann Lee"));
		AppDriver.click(call, R.id.hangup);

		firstContact(dialer).performLongClick();
		// On a long-clicked existing contact, the positive button deletes it, leaving the phone
		// book empty.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(commondefine.PHONEBOOK_DB.readPhonebook().isEmpty());
	}
}
