/*
 * Edits the profile that the profile database reports as checked. onCreate copies its fields into
 * the form, and editAccount reads the form back, checks the ports and required text, writes the
 * values into that same ProfileData object and saves it through commondefine.PROFILE_DB. A mode
 * spinner switches which groups of fields are shown, and a use-SIP checkbox keeps the SIP server
 * field a locked copy of the server IP. Done saves and leaves for the account list only when the
 * save succeeded, while Back, the system back key and the doorstation button leave without saving.
 * While resumed, the activity registers itself as commondefine.CURRENT_ACTIVITY, which the static
 * handler uses as the target for popup messages.
 */
package com.altadex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.doorstations.DoorstationSettingsMainActivity;
import com.altadex.remotefox.GeneralMethods;

/**
 * Serves as the click listener of the buttons and checkboxes and as the touch listener of the
 * content root, so onClick and onTouch dispatch on the view id.
 */
public class AccountEditActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private EditText m_portEditText;
	private TextView m_portTextView;
	private EditText m_titleEditText;
	private EditText m_loginnameEditText;
	private EditText m_passwordEditText;
	private EditText m_serveripEditText;
	private CheckBox m_advancedsettingsCheckBox;
	private CheckBox m_reloadonstartupCheckBox;
	private Button m_done;
	private Button m_back;
	private CheckBox m_useSipCheckbox;
	private TextView m_useSipText;
	private TextView m_loginnameTextView;
	private TextView m_passwordTextView;
	private TextView m_serveripTextView;
	private TextView m_SipIpTextView;
	private EditText m_SipIpEditText;
	private TextView m_titleTextView;
	private EditText m_SipUserEditText;
	private TextView m_SipUserTextView;
	private EditText m_SipPwdEditText;
	private TextView m_SipPwdTextView;
	private TextView m_SipPortTextView;
	private EditText m_SipPortEditText;
	private TextView mode,doorstationSettings;
	private Button dsButton;
	private ImageView imageDs;
	/**
	 * the profile being edited
	 */
	public ProfileData m_myData = null;
	private Spinner m_modeSpinner;
	/**
	 * Holds the result of the last editAccount call. Each call resets it to false, and it becomes
	 * true only when the database edit succeeds. The Done handler reads it right after calling
	 * editAccount to decide whether to leave.
	 */
	private boolean m_accountSaved = false;

	/**
	 * Because it is static, one handler is shared by all instances. Only what code 7 is acted on,
	 * and every other code is dropped.
	 */
	public static Handler m_Handler = new Handler() {

		@Override

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 7:

				recvPopupMessage(msg);

				break;

			default:

				break;

			}

		}

	};

	/**
	 * Shows the message carried in msg.obj on whichever activity is current when the message is
	 * handled. msg.obj must be a MessagesData, or the cast throws ClassCastException. Between
	 * onPause and the next onResume the activity passed is null.
	 */
	private static void recvPopupMessage(Message msg) {

		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);

	}

	/**
	 * Fills every field from the checked profile, wires the listeners, then forces the layout into
	 * the plain account arrangement with the spinner hidden. m_myData must be loaded before any
	 * setText that reads it. The final visibility block must run last so that it overrides the
	 * states set while wiring the SIP checkbox.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.accounteditlayout);
		// Touches on the background reach onTouch, which hides the soft keyboard.
		findViewById(android.R.id.content).setOnTouchListener(this);
		getIntent();
		Log.i("database", "AccountEditAct3");

		mode = (TextView) findViewById(R.id.id_mode);
		mode.setTypeface(commondefine.tf);
		// The form edits this object in place. editAccount later overwrites its fields with
		// initWithData and hands the same instance back to the database, so its primary key and
		// selection flag carry over.
		m_myData = commondefine.PROFILE_DB.getCheckedProfileData();

		doorstationSettings = (TextView) findViewById(R.id.id_doorstationtv);
		doorstationSettings.setTypeface(commondefine.tf);

		m_back = (Button) findViewById(R.id.id_back);
		m_back.setOnClickListener(this);
		m_back.setTypeface(commondefine.tf);

		m_done = (Button) findViewById(R.id.id_done);
		m_done.setOnClickListener(this);
		m_done.setTypeface(commondefine.tf);

		m_titleTextView = (TextView) findViewById(R.id.tv_title);
		m_titleEditText = (EditText) findViewById(R.id.id_title);
		m_titleEditText.setText(m_myData.title);
		m_titleTextView.setTypeface(commondefine.tf);
		if (commondefine.debug) {
			Log.v("update", m_titleEditText.getText().toString());
		}


		dsButton = (Button) findViewById(R.id.buttonds);
		dsButton.setOnClickListener(this);
		
		imageDs = (ImageView) findViewById(R.id.image_ds);
		
		GeneralMethods.setScreenOrientation(this);
		
		this.m_useSipCheckbox = (CheckBox) findViewById(R.id.id_useSip);
		this.m_loginnameTextView = (TextView) findViewById(R.id.tv_loginname);
		this.m_loginnameTextView.setTypeface(commondefine.tf);
		this.m_loginnameEditText = (EditText) findViewById(R.id.id_loginname);
		this.m_loginnameEditText.setText(m_myData.loginName);
		if (commondefine.debug) {
			Log.v("update", m_loginnameEditText.getText().toString());
		}


		this.m_passwordTextView = (TextView) findViewById(R.id.tv_password);
		this.m_passwordEditText = (EditText) findViewById(R.id.id_password);
		this.m_passwordTextView.setTypeface(commondefine.tf);

		this.m_passwordEditText.setText(m_myData.password);

		this.m_SipIpTextView = (TextView) findViewById(R.id.tv_sipserver);
		this.m_SipIpTextView.setTypeface(commondefine.tf);
		this.m_SipIpEditText = (EditText) findViewById(R.id.id_sipserver);
		this.m_SipIpEditText.setText(m_myData.sipServer);

		this.m_serveripTextView = (TextView) findViewById(R.id.tv_serverip);
		this.m_serveripTextView.setTypeface(commondefine.tf);
		this.m_serveripEditText = (EditText) findViewById(R.id.id_serverip);
		this.m_serveripEditText.setText(m_myData.serverIP);
		// While use-SIP is checked, every keystroke in the server IP field is copied to the SIP
		// server field, keeping the two equal. When it is unchecked, the SIP field keeps its last
		// value and can be edited on its own.
		this.m_serveripEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (m_useSipCheckbox.isChecked())
					m_SipIpEditText.setText(m_serveripEditText.getText().toString());

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

		});
		this.m_advancedsettingsCheckBox = (CheckBox) findViewById(R.id.id_advancedsettings);
		this.m_advancedsettingsCheckBox.setOnClickListener(this);
		this.m_advancedsettingsCheckBox.setTypeface(commondefine.tf);

		this.m_portEditText = (EditText) findViewById(R.id.id_port);
		this.m_portEditText.setText(String.valueOf(m_myData.port));
		// INVISIBLE rather than GONE keeps the advanced fields' space in the layout, so toggling
		// the advanced checkbox does not shift the other views.
		this.m_portEditText.setVisibility(View.INVISIBLE);
		this.m_portTextView = (TextView) findViewById(R.id.id_tvport);
		this.m_portTextView.setTypeface(commondefine.tf);
		this.m_portTextView.setVisibility(View.INVISIBLE);
		this.m_reloadonstartupCheckBox = (CheckBox) findViewById(R.id.id_reloadonstartup);
		this.m_reloadonstartupCheckBox.setVisibility(View.INVISIBLE);
		this.m_reloadonstartupCheckBox.setChecked(m_myData.isReloadOnStartup);
		this.m_reloadonstartupCheckBox.setTypeface(commondefine.tf);

		this.m_SipUserTextView = (TextView) findViewById(R.id.tv_sipuser);
		this.m_SipUserTextView.setTypeface(commondefine.tf);
		this.m_SipUserEditText = (EditText) findViewById(R.id.id_sipuser);
		this.m_SipUserEditText.setText(m_myData.sipUser);

		this.m_SipPwdTextView = (TextView) findViewById(R.id.tv_sippwd);
		this.m_SipPwdTextView.setTypeface(commondefine.tf);
		this.m_SipPwdEditText = (EditText) findViewById(R.id.id_sippwd);
		this.m_SipPwdEditText.setText(m_myData.sipPwd);

		this.m_SipPortTextView = (TextView) findViewById(R.id.tv_sipport);
		this.m_SipPortTextView.setTypeface(commondefine.tf);
		this.m_SipPortEditText = (EditText) findViewById(R.id.id_sipport);
		if (commondefine.debug) {
			Log.d("accountEdit", "this is our port: " + m_myData.sipPort);
		}
		this.m_SipPortEditText.setText(String.valueOf(m_myData.sipPort));

		m_useSipText = (TextView) findViewById(R.id.id_useSipText);
		m_useSipText.setTypeface(commondefine.tf);
		if (m_myData.useSip) {
			if (commondefine.debug) {
				Log.v("update", "value of usesiP is true");
			}
		} else {
			if (commondefine.debug) {
				Log.v("update", "value of usesiP is false");
			}
		}
		// The same lock is applied here, in the spinner's position 1 branch and in the use-SIP
		// click handler. When checked, the SIP server field mirrors the server IP and is disabled
		// with the shaded background color. When unchecked, it is enabled on white.
		this.m_useSipCheckbox.setChecked(m_myData.useSip);
		if (m_useSipCheckbox.isChecked()) {
			this.m_SipIpEditText.setText(this.m_serveripEditText.getText().toString());
			this.m_SipIpEditText.setBackgroundColor(Color.parseColor("#dcdcdcdc"));
			this.m_SipIpEditText.setEnabled(false);
		} else {
			this.m_SipIpEditText.setBackgroundColor(Color.WHITE);
			this.m_SipIpEditText.setEnabled(true);
		}
		this.m_useSipCheckbox.setOnClickListener(this);

		// -------------SPINNER----------//

		
		if (commondefine.debug) {
			Log.v("spinner", String.valueOf(m_myData.mode));
		}
		

		this.m_modeSpinner = (Spinner) findViewById(R.id.spinner);

		// The spinner entries come from commondefine.mode, and the selected index is later stored
		// as the profile's mode, so the order of that array fixes what each stored mode number
		// means. For example, position 2 selects the branch that hides the login fields and stores
		// mode 2.
		ArrayAdapter<String> myAdap = new ArrayAdapter<>(this, R.layout.spinner_layout, commondefine.mode);

		myAdap.setDropDownViewResource(R.layout.spinner_dropdown_item);

		m_modeSpinner.setAdapter(myAdap);

		// The selection is posted rather than set directly, so it runs on the view's message queue
		// after onCreate has attached the adapter. m_myData.mode is used as the position exactly
		// as stored.
		m_modeSpinner.post(new Runnable() {
			public void run() {
				m_modeSpinner.setSelection(m_myData.mode);
			}});

		this.m_modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> a, View view, int position, long arg3) {
						// Any selection the spinner reports first runs editAccount, so a mode
						// change saves the current form immediately. That save can show validation
						// or failure toasts, and it uses the checkbox state from before this
						// branch changes it.
						AccountEditActivity.this.editAccount();
						switch (position) {
						// Position 0 shows the account fields only. The SIP fields and doorstation
						// controls are gone and use-SIP is unchecked, so a later save stores
						// useSip as false.
						case 0:
							if (commondefine.debug) {
								Log.v("spinner", "position 1");
							}
							AccountEditActivity.this.m_SipIpEditText.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipIpTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_useSipCheckbox.setVisibility(View.GONE);
							AccountEditActivity.this.m_useSipText.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipUserEditText.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipUserTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipPwdTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipPwdEditText.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipPortTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipPortEditText.setVisibility(View.GONE);

							AccountEditActivity.this.m_titleTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_titleEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_passwordTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_passwordEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_serveripTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_serveripEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_loginnameTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_useSipCheckbox.setChecked(false);
							AccountEditActivity.this.m_loginnameEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_advancedsettingsCheckBox.setVisibility(View.VISIBLE);
							AccountEditActivity.this.dsButton.setVisibility(View.GONE);
							AccountEditActivity.this.doorstationSettings.setVisibility(View.GONE);
							AccountEditActivity.this.imageDs.setVisibility(View.GONE);
							break;
						// Position 1 shows the account fields, the SIP fields and the doorstation
						// controls. The SIP server lock is re-applied from the current checkbox
						// state, since a previous position 0 or 2 may have cleared it.
						case 1:
							if (commondefine.debug) {
								Log.v("spinner", "position 0");
							}
							AccountEditActivity.this.m_SipIpEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipIpTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_useSipCheckbox.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_useSipText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipUserEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipUserTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPwdTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPwdEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPortTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPortEditText.setVisibility(View.VISIBLE);

							AccountEditActivity.this.m_titleTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_titleEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_passwordTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_passwordEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_serveripTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_serveripEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_loginnameTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_loginnameEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_advancedsettingsCheckBox.setVisibility(View.VISIBLE);
							if (m_useSipCheckbox.isChecked()) {
								AccountEditActivity.this.m_SipIpEditText.setText(AccountEditActivity.this.m_serveripEditText
										.getText().toString());
								AccountEditActivity.this.m_SipIpEditText.setBackgroundColor(Color
										.parseColor("#dcdcdcdc"));
								AccountEditActivity.this.m_SipIpEditText.setEnabled(false);
							} else {
								AccountEditActivity.this.m_SipIpEditText.setBackgroundColor(Color.WHITE);
								AccountEditActivity.this.m_SipIpEditText.setEnabled(true);
							}

							AccountEditActivity.this.dsButton.setVisibility(View.VISIBLE);
							AccountEditActivity.this.doorstationSettings.setVisibility(View.VISIBLE);
							AccountEditActivity.this.imageDs.setVisibility(View.VISIBLE);
							break;
						// Position 2 shows the SIP fields and doorstation controls only, and the
						// login, password, server IP and advanced fields are gone. editAccount
						// still requires login name, password and server IP to be non-empty, so
						// their hidden values must already be filled for a save to pass. Use-SIP
						// is unchecked and the SIP server field is unlocked, because no server IP
						// is visible to mirror.
						case 2:
							if (commondefine.debug) {
								Log.v("spinner", "position 2");
							}
							AccountEditActivity.this.m_passwordTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_passwordEditText.setVisibility(View.GONE);
							AccountEditActivity.this.m_serveripTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_serveripEditText.setVisibility(View.GONE);
							AccountEditActivity.this.m_loginnameTextView.setVisibility(View.GONE);
							AccountEditActivity.this.m_loginnameEditText.setVisibility(View.GONE);
							AccountEditActivity.this.m_advancedsettingsCheckBox.setVisibility(View.GONE);
							AccountEditActivity.this.m_useSipCheckbox.setVisibility(View.GONE);
							AccountEditActivity.this.m_useSipText.setVisibility(View.GONE);
							AccountEditActivity.this.m_SipIpEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipIpTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipUserEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipUserTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPwdTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPwdEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPortTextView.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_SipPortEditText.setVisibility(View.VISIBLE);
							AccountEditActivity.this.m_useSipCheckbox.setChecked(false);
							AccountEditActivity.this.m_SipIpEditText.setEnabled(true);
							AccountEditActivity.this.m_SipIpEditText.setBackgroundColor(Color.WHITE);
							AccountEditActivity.this.dsButton.setVisibility(View.VISIBLE);
							AccountEditActivity.this.doorstationSettings.setVisibility(View.VISIBLE);
							AccountEditActivity.this.imageDs.setVisibility(View.VISIBLE);
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// Re-applies the lock after the spinner wiring, using the checkbox state set above.
		if (m_useSipCheckbox.isChecked()) {
			this.m_SipIpEditText.setEnabled(false);
			this.m_SipIpEditText.setBackgroundColor(Color.parseColor("#dcdcdcdc"));
		} else {
			this.m_SipIpEditText.setEnabled(true);
			this.m_SipIpEditText.setBackgroundColor(Color.WHITE);
		}

		
		// Hides the mode spinner and its label, so mode cannot be changed from this screen. The
		// rest of the block mirrors the position 0 layout, except that the use-SIP checkbox is
		// restored to the stored profile value instead of cleared, so a save keeps the stored
		// useSip.
		m_modeSpinner.setVisibility(View.GONE);
		mode.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipIpEditText.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipIpTextView.setVisibility(View.GONE);
		AccountEditActivity.this.m_useSipCheckbox.setVisibility(View.GONE);
		AccountEditActivity.this.m_useSipText.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipUserEditText.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipUserTextView.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipPwdTextView.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipPwdEditText.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipPortTextView.setVisibility(View.GONE);
		AccountEditActivity.this.m_SipPortEditText.setVisibility(View.GONE);

		AccountEditActivity.this.m_titleTextView.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_titleEditText.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_passwordTextView.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_passwordEditText.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_serveripTextView.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_serveripEditText.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_loginnameTextView.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_useSipCheckbox.setChecked(m_myData.useSip);
		AccountEditActivity.this.m_loginnameEditText.setVisibility(View.VISIBLE);
		AccountEditActivity.this.m_advancedsettingsCheckBox.setVisibility(View.VISIBLE);
		AccountEditActivity.this.dsButton.setVisibility(View.GONE);
		AccountEditActivity.this.doorstationSettings.setVisibility(View.GONE);
		AccountEditActivity.this.imageDs.setVisibility(View.GONE);

		// ---------------END SPINNER-------------------------//
	}

	/**
	 * The hide request needs the focused view's window token. HIDE_NOT_ALWAYS leaves open a
	 * keyboard that was shown with SHOW_FORCED.
	 */
	public void hideKeyboard() {

		// Hide the keyboard only if a view has focus:

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();

		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	/**
	 * Dispatches on the view id. Only the Done branch saves; the doorstation button and Back both
	 * leave without calling editAccount, so unsaved edits are dropped.
	 */
	@Override
	public void onClick(View view) {

		
		switch (view.getId()) {

		// Checking the box copies the current server IP into the SIP server field at once, because
		// the text watcher only copies on later edits. Unchecking unlocks the field but keeps the
		// copied text.
		case R.id.id_useSip:
			if (m_useSipCheckbox.isChecked()) {
				m_SipIpEditText.setText(m_serveripEditText.getText().toString());
				m_SipIpEditText.setEnabled(false);
				m_SipIpEditText.setBackgroundColor(Color.parseColor("#dcdcdcdc"));
				
			} else {
				m_SipIpEditText.setEnabled(true);
				m_SipIpEditText.setBackgroundColor(Color.WHITE);
				
			}
			break;
		// Passes the profile's primary key under the extra name pk, then finishes this screen so
		// that it is no longer on the back stack.
		case R.id.buttonds:
			Intent intent = new Intent(this,DoorstationSettingsMainActivity.class);
			intent.putExtra("pk", m_myData.primaryKey);
			startActivity(intent);
			finish();
			break;
		// Saves, then returns to the account list and shows the success toast only if the save succeeded.
		case R.id.id_done:
			// After any validation failure or failed database edit, m_accountSaved is false. The
			// screen then stays open with the toast editAccount already showed.
			editAccount();
			if (m_accountSaved) {
				startActivity(new Intent(AccountEditActivity.this, AccountSelectActivity.class));
				Toast.makeText(AccountEditActivity.this, getResources().getString(R.string.updatesuccessful), Toast.LENGTH_LONG).show();
				finish();
			}
			break;

		// Shows or hides the server port and reload-on-startup controls. editAccount reads their
		// values either way, so a hidden invalid port still blocks saving.
		case R.id.id_advancedsettings:
			if (m_advancedsettingsCheckBox.isChecked()) {
				m_portEditText.setVisibility(View.VISIBLE);
				m_portTextView.setVisibility(View.VISIBLE);
				m_reloadonstartupCheckBox.setVisibility(View.VISIBLE);

			} else {
				m_portEditText.setVisibility(View.INVISIBLE);
				m_portTextView.setVisibility(View.INVISIBLE);
				m_reloadonstartupCheckBox.setVisibility(View.INVISIBLE);

			}

			break;

		// Opens the account list and closes this screen without saving.
		case R.id.id_back:
			startActivity(new Intent(AccountEditActivity.this, AccountSelectActivity.class));

			finish();

			break;
		default:

			break;
		}

	}

	/**
	 * In this activity it is registered only on the content root, so v is that root and none of
	 * the text field ids match it. Any ACTION_DOWN therefore hides the keyboard and is consumed by
	 * returning true. Other actions return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && v.getId() != R.id.id_title && v.getId() != R.id.id_loginname
				&& v.getId() != R.id.id_password && v.getId() != R.id.id_serverip && v.getId() != R.id.id_port) {
			hideKeyboard();
			handled = true;
		}
		return handled;
	}

	/**
	 * Validates the form and saves it into m_myData through the profile database. Early returns
	 * leave m_accountSaved false, which is what keeps the Done handler on this screen.
	 */
	private void editAccount() {
		int port_number;
		int sip_port_number;
		int mode;
		// Reset first, so that a failure in this call is never masked by an earlier success.
		m_accountSaved = false;
		String title = m_titleEditText.getText().toString();
		if (commondefine.debug) {
			Log.v("update", m_titleEditText.getText().toString());
		}
		String username = m_loginnameEditText.getText().toString();
		if (commondefine.debug) {
			Log.v("update", m_loginnameEditText.getText().toString());
		}
		String password = m_passwordEditText.getText().toString();
		String serverip = m_serveripEditText.getText().toString();
		if (commondefine.debug) {
			Log.v("update", m_serveripEditText.getText().toString());
		}
		boolean useSip = m_useSipCheckbox.isChecked();
		String siptcpserver = m_SipIpEditText.getText().toString();
		String sipuser = m_SipUserEditText.getText().toString();
		String sippwd = m_SipPwdEditText.getText().toString();

		// For an ArrayAdapter the item id equals the position, so this stores the spinner index 0,
		// 1 or 2. With no selection, AdapterView returns INVALID_ROW_ID, which casts to -1.
		mode = (int) m_modeSpinner.getSelectedItemId();

		try {
			// Integer.parseInt throws NumberFormatException for empty text or non-digits, which
			// lands in the catch below. Zero, negatives and values above 65535 are rejected by the
			// check that follows.
			port_number = Integer.parseInt(m_portEditText.getText().toString());
			if ((port_number > 65535) || (port_number <= 0)) {
				Toast.makeText(this, getResources().getString(R.string.invalidportvalue), Toast.LENGTH_SHORT).show();
				return;
			}

			// The SIP port is parsed inside the same try, so a non-numeric SIP port gives the same
			// long toast as a bad server port. Its range check comes below, outside the try.
			sip_port_number = Integer.parseInt(m_SipPortEditText.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(this, getResources().getString(R.string.invalidportvalue), Toast.LENGTH_LONG).show();
			return;
		}
		// Applies the same 1 to 65535 rule as the server port. For example, "5060" passes, while
		// "0" or "70000" parse but show the short toast and return without saving.
		if ((sip_port_number > 65535) || (sip_port_number <= 0)) {
			Toast.makeText(this, getResources().getString(R.string.invalidportvalue), Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isReloadonstartup = m_reloadonstartupCheckBox.isChecked();

		// Only title, login name, password and server IP must be non-empty; SIP server, user and
		// password may be empty. Whitespace counts as content, so a title of two spaces passes.
		if ((title.length() > 0) && (username.length() > 0) && (password.length() > 0) && (serverip.length() > 0)) {
			Log.i("database", "AccountEditAct1");
			commondefine.PROFILE_DB.getDefaultAccountPrimaryKey();
			m_myData.initWithData(mode, title, username, password, serverip, port_number, isReloadonstartup,
					m_myData.isSelected, isReloadonstartup, siptcpserver, sipuser, sippwd, sip_port_number, useSip);
			Log.i("database", "AccountEditAct2");
			// The boolean from editProfileData becomes the save result. m_myData already holds the
			// new values even when it returns false.
			m_accountSaved = commondefine.PROFILE_DB.editProfileData(m_myData);
			if (m_accountSaved == false) {
				Toast.makeText(this, "Failed editing profile info.", Toast.LENGTH_SHORT).show();

			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.invalidprofilevalue), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Registers this activity as the popup target while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
	}

	/**
	 * Cleared on pause, so a popup handled before the next activity resumes is shown with a null
	 * activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}

	/**
	 * super.onBackPressed finishes the activity, and the account list is then started explicitly,
	 * so back lands on the account list without saving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(AccountEditActivity.this, AccountSelectActivity.class));
		finish();
	}

}
