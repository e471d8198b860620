/*
 * Collects a new connection profile from a form, checks it, and stores it through the shared
 * PROFILE_DB. onCreate binds every view and applies the shared typeface. It also installs a mode
 * spinner whose selection switches between three groups of visible fields, then hides the spinner
 * and applies the first group: server, login and password fields show, and the SIP fields stay
 * hidden. The add button and the confirmed doorstation dialog both read the fields, validate the
 * two ports and the required text, and insert a ProfileData; the dialog path then opens
 * DoorstationSettingsMainActivity with the new row's key. The static handler shows popups on
 * CURRENT_ACTIVITY, which onResume sets and onPause clears.
 */
package com.altadex.login;

import static com.altadex.common.commondefine.CURRENT_ACTIVITY;
import static com.altadex.common.commondefine.POPUPMESSAGE;
import static com.altadex.common.commondefine.PROFILE_DB;
import static com.altadex.common.commondefine.debug;
import static com.altadex.common.commondefine.tf;
import static com.altadex.remotefox.GeneralMethods.setScreenOrientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Handles its own clicks and touches, so onClick and onTouch dispatch on the id of the view that
 * fired.
 */
public class AccountAddActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Input fields for the profile; the SIP ones are read on every save even while their rows are
     * hidden, so their text always reaches the stored profile.
     */
    private EditText m_titleEditText, m_loginnameEditText, m_passwordEditText,
            m_serveripEditText, m_portEditText, m_SipIpEditText,
            m_SipPortEditText, m_SipUserEditText, m_SipPwdEditText;
    /**
     * Labels paired with the edit fields above; each is shown or hidden together with its field
     * and given the shared typeface.
     */
    private TextView m_titleTextView, m_loginnameTextView, m_passwordTextView,
            m_serveripTextView, m_portTextView, m_SipIpTextView,
            m_SipPortTextView, m_SipUserTextView, m_SipPwdTextView, m_useSipText;

    /**
     * Mode selector backed by commondefine.mode; its selected index is stored as the profile mode.
     */
    private Spinner m_modeSpinner;
    /**
     * Advanced settings toggles the port field and the reload box; the reload box feeds both the
     * reload and the default-account flags; use SIP locks the SIP server field to the server
     * address.
     */
    private CheckBox m_advancedsettingsCheckBox, m_reloadonstartupCheckBox,
            m_useSipCheckbox;
    /**
     * Labels for the mode spinner and the doorstation section.
     */
    private TextView mode, doorstationSettings;
    /**
     * Opens the save-and-configure dialog; shown only for spinner positions 1 and 2, and hidden at
     * the end of onCreate.
     */
    private Button dsButton;
    private ImageView imageDs;

    /**
     * Casts msg.obj to MessagesData, so any sender of message 7 must put that type in obj. The
     * popup goes to whatever CURRENT_ACTIVITY holds at that moment, which is null while this
     * screen is paused.
     */
    private static void recvPopupMessage(Message msg) {
        POPUPMESSAGE.showPopupMessage(CURRENT_ACTIVITY,
                (MessagesData) msg.obj);
    }

    /**
     * Static, so one handler serves every instance; only what 7 is acted on, and every other code
     * is dropped.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.accountaddlayout);
        // Touching outside the input fields hides the keyboard
        findViewById(android.R.id.content).setOnTouchListener(this);

        // Add and cancel both route to onClick on this activity.
        Button btn = (Button) findViewById(R.id.id_add);
        btn.setOnClickListener(this);
        btn.setTypeface(tf);

        btn = (Button) findViewById(R.id.id_cancel);
        btn.setOnClickListener(this);
        btn.setTypeface(tf);
        mode = (TextView) findViewById(R.id.id_mode);
        mode.setTypeface(tf);
        doorstationSettings = (TextView) findViewById(R.id.id_doorstationtv);
        doorstationSettings.setTypeface(tf);

        m_titleEditText = (EditText) findViewById(R.id.id_title);
        m_titleTextView = (TextView) findViewById(R.id.tv_title);
        m_titleTextView.setTypeface(tf);
        m_loginnameEditText = (EditText) findViewById(R.id.id_loginname);
        m_loginnameTextView = (TextView) findViewById(R.id.tv_loginname);
        m_loginnameTextView.setTypeface(tf);
        m_passwordEditText = (EditText) findViewById(R.id.id_password);
        m_passwordTextView = (TextView) findViewById(R.id.tv_password);
        m_passwordTextView.setTypeface(tf);
        // The SIP server field is bound before the server-address watcher below is installed,
        // because that watcher writes into it.
        m_SipIpEditText = ((EditText) findViewById(R.id.id_sipserver));
        m_serveripEditText = ((EditText) findViewById(R.id.id_serverip));
        m_serveripTextView = (TextView) findViewById(R.id.tv_serverip);
        m_serveripTextView.setTypeface(tf);
        m_useSipCheckbox = (CheckBox) findViewById(R.id.id_useSip);
        m_useSipCheckbox.setOnClickListener(this);
        // While use SIP is checked, each edit of the server address is copied into the SIP server
        // field, so every keystroke rewrites the SIP server text and the two stay equal.
        m_serveripEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                if (m_useSipCheckbox.isChecked())
                    m_SipIpEditText.setText(m_serveripEditText.getText()
                            .toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        m_SipIpTextView = (TextView) findViewById(R.id.tv_sipserver);
        m_SipIpTextView.setTypeface(tf);

        m_SipPwdEditText = ((EditText) findViewById(R.id.id_sippwd));
        m_SipPwdTextView = (TextView) findViewById(R.id.tv_sippwd);
        m_SipPwdTextView.setTypeface(tf);
        m_SipUserEditText = ((EditText) findViewById(R.id.id_sipuser));
        m_SipUserTextView = (TextView) findViewById(R.id.tv_sipuser);
        m_SipUserTextView.setTypeface(tf);
        m_SipPortEditText = ((EditText) findViewById(R.id.id_sipport));
        m_SipPortTextView = (TextView) findViewById(R.id.tv_sipport);
        m_SipPortTextView.setTypeface(tf);
        m_useSipText = (TextView) findViewById(R.id.id_useSipText);
        m_useSipText.setTypeface(tf);
        m_modeSpinner = ((Spinner) findViewById(R.id.spinner));
        dsButton = (Button) findViewById(R.id.buttonds);
        dsButton.setOnClickListener(this);
        imageDs = (ImageView) findViewById(R.id.image_ds);

        setScreenOrientation(this);
        m_advancedsettingsCheckBox = (CheckBox) findViewById(R.id.id_advancedsettings);
        m_advancedsettingsCheckBox.setOnClickListener(this);
        m_advancedsettingsCheckBox.setTypeface(tf);
        m_portEditText = ((EditText) findViewById(R.id.id_port));
        // The port starts at 8080 and stays hidden until advanced settings is checked; INVISIBLE
        // keeps its layout space, so the form does not shift when it appears.
        m_portEditText.setText("8080");
        m_portEditText.setVisibility(View.INVISIBLE);
        m_portTextView = (TextView) findViewById(R.id.id_tvport);
        m_portTextView.setTypeface(tf);
        m_portTextView.setVisibility(View.INVISIBLE);

        m_portTextView.setTypeface(tf);
        m_reloadonstartupCheckBox = (CheckBox) findViewById(R.id.id_reloadonstartup);
        // The reload box is also hidden until advanced settings is checked, but its state is still
        // read on save.
        m_reloadonstartupCheckBox.setVisibility(View.INVISIBLE);
        m_reloadonstartupCheckBox.setTypeface(tf);

        // Applies the checkbox's initial state from the layout: checked locks the SIP server field
        // to the server address with the tinted background; unchecked leaves it editable on white.
        if (m_useSipCheckbox.isChecked()) {
            m_SipIpEditText.setText(m_serveripEditText.getText().toString());
            m_SipIpEditText.setEnabled(false);
            m_SipIpEditText.setBackgroundColor(Color.parseColor("#dcdcdcdc"));
        } else {
            m_SipIpEditText.setEnabled(true);
            m_SipIpEditText.setBackgroundColor(Color.WHITE);
        }

        // Spinner rows come from commondefine.mode; ArrayAdapter item ids equal positions, which
        // lets onClick use getSelectedItemId as the mode index.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                this, R.layout.spinner_layout, commondefine.mode);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        m_modeSpinner.setAdapter(adapter1);
        m_modeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Each position shows a different field set. Position 0 shows server,
                        // login and password and hides all SIP and doorstation views. Position 1
                        // shows everything plus the doorstation row, with the SIP server locked to
                        // the server address. Position 2 hides login, password, server and the use
                        // SIP box, shows title and the SIP fields, and leaves the SIP server
                        // editable.
                        switch (position) {
                            case 0:
                                if (debug)
                                    Log.v("spinner", "position 1");
                                m_SipIpEditText.setVisibility(View.GONE);
                                m_SipIpTextView.setVisibility(View.GONE);
                                m_useSipCheckbox.setVisibility(View.GONE);
                                m_useSipText.setVisibility(View.GONE);
                                m_SipUserEditText.setVisibility(View.GONE);
                                m_SipUserTextView.setVisibility(View.GONE);
                                m_SipPwdTextView.setVisibility(View.GONE);
                                m_SipPwdEditText.setVisibility(View.GONE);
                                m_SipPortTextView
                                        .setVisibility(View.GONE);
                                m_SipPortEditText
                                        .setVisibility(View.GONE);
                                m_titleTextView.setVisibility(View.VISIBLE);
                                m_titleEditText.setVisibility(View.VISIBLE);
                                m_passwordTextView.setVisibility(View.VISIBLE);
                                m_passwordEditText.setVisibility(View.VISIBLE);
                                m_serveripTextView.setVisibility(View.VISIBLE);
                                m_serveripEditText.setVisibility(View.VISIBLE);
                                m_loginnameTextView.setVisibility(View.VISIBLE);
                                m_loginnameEditText.setVisibility(View.VISIBLE);
                                m_advancedsettingsCheckBox
                                        .setVisibility(View.VISIBLE);
                                // Unchecking here keeps useSip false for profiles saved in this
                                // layout.
                                m_useSipCheckbox.setChecked(false);
                                dsButton.setVisibility(View.GONE);
                                doorstationSettings
                                        .setVisibility(View.GONE);
                                imageDs.setVisibility(View.GONE);
                                break;
                            case 1:
                                if (debug)
                                    Log.v("spinner", "position 0");
                                m_SipIpEditText.setVisibility(View.VISIBLE);
                                m_SipIpTextView.setVisibility(View.VISIBLE);
                                m_useSipCheckbox.setVisibility(View.VISIBLE);
                                m_useSipText.setVisibility(View.VISIBLE);
                                m_SipUserEditText.setVisibility(View.VISIBLE);
                                m_SipUserTextView.setVisibility(View.VISIBLE);
                                m_SipPwdTextView.setVisibility(View.VISIBLE);
                                m_SipPwdEditText.setVisibility(View.VISIBLE);
                                m_SipPortTextView.setVisibility(View.VISIBLE);
                                m_SipPortEditText.setVisibility(View.VISIBLE);
                                m_titleTextView.setVisibility(View.VISIBLE);
                                m_titleEditText.setVisibility(View.VISIBLE);
                                m_passwordTextView.setVisibility(View.VISIBLE);
                                m_passwordEditText.setVisibility(View.VISIBLE);
                                m_serveripTextView.setVisibility(View.VISIBLE);
                                m_serveripEditText.setVisibility(View.VISIBLE);
                                m_loginnameTextView.setVisibility(View.VISIBLE);
                                m_loginnameEditText.setVisibility(View.VISIBLE);
                                m_advancedsettingsCheckBox
                                        .setVisibility(View.VISIBLE);
                                // Same lock as the use SIP click: the field is disabled and given
                                // the tinted background.
                                m_SipIpEditText.setBackgroundColor(Color
                                        .parseColor("#dcdcdcdc"));
                                m_SipIpEditText.setEnabled(false);
                                // setChecked does not fire the click listener, so the SIP server
                                // text is not copied here; the server-address watcher copies it on
                                // the next edit.
                                m_useSipCheckbox.setChecked(true);
                                dsButton.setVisibility(View.VISIBLE);
                                doorstationSettings
                                        .setVisibility(View.VISIBLE);
                                imageDs.setVisibility(View.VISIBLE);

                                break;
                            case 2:
                                if (debug)
                                    Log.v("spinner", "position 2");
                                m_titleTextView.setVisibility(View.VISIBLE);
                                m_titleEditText.setVisibility(View.VISIBLE);
                                m_passwordTextView.setVisibility(View.GONE);
                                m_passwordEditText.setVisibility(View.GONE);
                                m_serveripTextView.setVisibility(View.GONE);
                                m_serveripEditText.setVisibility(View.GONE);
                                m_loginnameTextView.setVisibility(View.GONE);
                                m_loginnameEditText.setVisibility(View.GONE);
                                m_advancedsettingsCheckBox.setVisibility(View.GONE);
                                m_useSipCheckbox.setVisibility(View.GONE);
                                m_useSipText.setVisibility(View.GONE);

                                m_SipIpEditText.setVisibility(View.VISIBLE);
                                m_SipIpTextView.setVisibility(View.VISIBLE);
                                m_SipUserEditText.setVisibility(View.VISIBLE);
                                m_SipUserTextView.setVisibility(View.VISIBLE);
                                m_SipPwdTextView.setVisibility(View.VISIBLE);
                                m_SipPwdEditText.setVisibility(View.VISIBLE);
                                m_SipPortTextView.setVisibility(View.VISIBLE);
                                m_SipPortEditText.setVisibility(View.VISIBLE);

                                // With use SIP off the watcher stops copying, so the SIP server is
                                // typed by hand in this layout.
                                m_useSipCheckbox.setChecked(false);
                                m_SipIpEditText.setEnabled(true);
                                m_SipIpEditText.setBackgroundColor(Color.WHITE);
                                dsButton.setVisibility(View.VISIBLE);
                                doorstationSettings
                                        .setVisibility(View.VISIBLE);
                                imageDs.setVisibility(View.VISIBLE);

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Hides the mode selector and its label, then applies the same visibility as spinner
        // position 0, so the screen opens in that layout.
        m_modeSpinner.setVisibility(View.GONE);
        mode.setVisibility(View.GONE);
        m_SipIpEditText.setVisibility(View.GONE);
        m_SipIpTextView.setVisibility(View.GONE);
        m_useSipCheckbox.setVisibility(View.GONE);
        m_useSipText.setVisibility(View.GONE);
        m_SipUserEditText.setVisibility(View.GONE);
        m_SipUserTextView.setVisibility(View.GONE);
        m_SipPwdTextView.setVisibility(View.GONE);
        m_SipPwdEditText.setVisibility(View.GONE);
        m_SipPortTextView.setVisibility(View.GONE);
        m_SipPortEditText.setVisibility(View.GONE);
        m_titleTextView.setVisibility(View.VISIBLE);
        m_titleEditText.setVisibility(View.VISIBLE);
        m_passwordTextView.setVisibility(View.VISIBLE);
        m_passwordEditText.setVisibility(View.VISIBLE);
        m_serveripTextView.setVisibility(View.VISIBLE);
        m_serveripEditText.setVisibility(View.VISIBLE);
        m_loginnameTextView.setVisibility(View.VISIBLE);
        m_loginnameEditText.setVisibility(View.VISIBLE);
        m_advancedsettingsCheckBox.setVisibility(View.VISIBLE);
        m_useSipCheckbox.setChecked(false);
        dsButton.setVisibility(View.GONE);
        doorstationSettings.setVisibility(View.GONE);
        imageDs.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     * HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = this.getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; the add, cancel, use SIP, doorstation and advanced settings views
        // register this listener in onCreate.
        switch (v.getId()) {
            case R.id.id_add:
                ProfileData profileData = new ProfileData();
                String title = m_titleEditText.getText().toString();
                String loginname = m_loginnameEditText.getText().toString();
                String password = m_passwordEditText.getText().toString();
                String serverip = m_serveripEditText.getText().toString();
                // Both flags come from the same checkbox, so a profile saved with reload on
                // startup checked is also marked as the default account.
                boolean reloadonstartup = m_reloadonstartupCheckBox
                        .isChecked();
                boolean defaultaccount = m_reloadonstartupCheckBox.isChecked();
                int port;
                boolean useSip = m_useSipCheckbox.isChecked();
                String SipServerip = m_SipIpEditText.getText().toString();
                String SipUsername = m_SipUserEditText.getText().toString();
                String SipPassword = m_SipPwdEditText.getText().toString();
                int SipPort;

                // Both ports must parse and lie in 1..65535 before anything is saved; break leaves
                // the switch without saving. For example, 8080 passes, while 0 and 65536 fail the
                // range test with a short toast. Empty text or letters throw and get a long toast.
                try {
                    port = Integer.parseInt(m_portEditText.getText()
                            .toString());
                    // Empty text or non-digits land in the catch below; zero, negative values
                    // and values above 65535 fail this test.
                    if (!(port <= 65535 && port > 0)) {
                        Toast.makeText(this,
                                getResources().getString(R.string.invalidportvalue),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The SIP port is parsed even when its row is hidden, so the field needs a
                    // value in 1..65535 in every layout for the save to go through.
                    SipPort = Integer.parseInt(m_SipPortEditText.getText()
                            .toString());
                    if (!(SipPort <= 65535 && SipPort > 0)) {
                        Toast.makeText(this,
                                getResources().getString(R.string.invalidportvalue),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                } catch (NumberFormatException e) {
                    Toast.makeText(this,
                            getResources().getString(R.string.invalidportvalue),
                            Toast.LENGTH_LONG).show();
                    break;

                }

                // Spinner item ids are positions, so the narrowing cast keeps the index unchanged.
                long lMode = m_modeSpinner.getSelectedItemId();
                if (debug)
                    Log.v("spinner", String.valueOf(lMode));
                int nMode = (int) lMode;
                Log.i("database", "AccountAddAct1");

                // Title, login name, password and server address are all required; empty text in
                // any of them rejects the save, and this check runs only after both ports have
                // passed.
                if (title.length() <= 0 || loginname.length() <= 0
                        || password.length() <= 0 || serverip.length() <= 0) {
                    hideKeyboard();
                    Toast.makeText(this,
                            getResources().getString(R.string.invalidprofilevalue),
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // Only one default account is allowed. When the new profile would be the default
                // and getDefaultAccountPrimaryKey returns a positive key, the save is refused with
                // the same message as for missing fields.
                if (defaultaccount
                        && PROFILE_DB.getDefaultAccountPrimaryKey() > 0) {
                    hideKeyboard();
                    Toast.makeText(this,
                            getResources().getString(R.string.invalidprofilevalue),
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // The eighth argument is false on this path and true on the doorstation path;
                // every other value comes from the fields read above.
                profileData.initWithData(nMode, title, loginname, password,
                        serverip, port, reloadonstartup, false,
                        defaultaccount, SipServerip, SipUsername,
                        SipPassword, SipPort, useSip);
                Log.i("database", "AccountAddAct2");
                // The row is inserted before the keyboard is hidden and the activity finishes, so
                // the profile exists when the screen below resumes.
                PROFILE_DB.insertProfileData(profileData);

                hideKeyboard();

                Toast.makeText(this,
                        getResources().getString(R.string.addedprofileinfosuccessfully),
                        Toast.LENGTH_LONG).show();
                // Closes without starting another activity, unlike cancel, which explicitly opens
                // AccountSelectActivity.
                finish();
                break;

            case R.id.id_cancel:
            case R.id.id_reloadonstartup:
                // Starts AccountSelectActivity and closes this screen, discarding the form.
                Intent intent = new Intent(this,
                        com.altadex.login.AccountSelectActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.id_useSip:
                // Checked copies the current server address once, disables the SIP server field
                // and tints it; later edits are copied by the text watcher. Unchecked re-enables
                // the field with a white background and keeps its last text.
                if (m_useSipCheckbox.isChecked()) {
                    m_SipIpEditText.setText(m_serveripEditText.getText()
                            .toString());
                    m_SipIpEditText.setBackgroundColor(Color
                            .parseColor("#dcdcdcdc"));
                    m_SipIpEditText.setEnabled(false);
                } else {
                    m_SipIpEditText.setEnabled(true);
                    m_SipIpEditText.setBackgroundColor(Color.WHITE);

                }
                break;
            case R.id.buttonds:
                // Asks for confirmation before saving, since this path both stores the profile and
                // leaves for the doorstation settings.
                String title1 = getResources().getString(R.string.save);
                String msg1 = getResources().getString(R.string.savecurrentsettings);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setCancelable(false);
                builder1.setTitle(title1);
                builder1.setMessage(msg1);
                // Runs the same reads and checks as the add button, but in a different order:
                // required fields and the default-account rule first, then the two ports. Return
                // replaces break because this is a separate callback. AlertDialog buttons dismiss
                // the dialog, so a failed check leaves the user back on the form.
                builder1.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ProfileData profileData = new ProfileData();
                                String title = m_titleEditText.getText().toString();
                                String loginname = m_loginnameEditText.getText().toString();
                                String password = m_passwordEditText.getText().toString();
                                String serverip = m_serveripEditText.getText().toString();
                                boolean reloadonstartup = m_reloadonstartupCheckBox
                                        .isChecked();
                                // Same single checkbox as reload on startup, exactly as in the add
                                // path.
                                boolean defaultaccount = m_reloadonstartupCheckBox
                                        .isChecked();
                                int port;
                                boolean useSip = m_useSipCheckbox.isChecked();
                                String SipServerip = m_SipIpEditText.getText().toString();
                                String SipUsername = m_SipUserEditText.getText().toString();
                                String SipPassword = m_SipPwdEditText.getText().toString();
                                int SipPort;
                                long lMode = m_modeSpinner.getSelectedItemId();
                                if (debug)
                                    Log.v("spinner", String.valueOf(lMode));
                                int nMode = (int) lMode;
                                Log.i("database", "AccountAddAct1");

                                if (title.length() <= 0
                                        || loginname.length() <= 0
                                        || password.length() <= 0
                                        || serverip.length() <= 0) {
                                    hideKeyboard();
                                    Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.invalidprofilevalue),
                                                    Toast.LENGTH_LONG).show();
                                } else if (defaultaccount && PROFILE_DB.getDefaultAccountPrimaryKey() > 0) {
                                    hideKeyboard();
                                    Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.invalidprofilevalue),
                                                    Toast.LENGTH_LONG).show();
                                } else {

                                    // Same 1..65535 rule for both ports; any failure returns after
                                    // a toast without inserting.
                                    try {
                                        port = Integer.parseInt(m_portEditText.getText().toString());
                                        if (!(port <= 65535 && port > 0)) {
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.invalidportvalue),
                                                            Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        SipPort = Integer.parseInt(m_SipPortEditText.getText().toString());
                                        if (!(SipPort <= 65535 && SipPort > 0)) {
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.invalidportvalue),
                                                            Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                    } catch (NumberFormatException e) {
                                        Toast.makeText(getApplicationContext(),
                                                        getResources().getString(R.string.invalidportvalue),
                                                        Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    profileData.initWithData(nMode, title, loginname,
                                            password, serverip, port,
                                            reloadonstartup, true, defaultaccount,
                                            SipServerip, SipUsername, SipPassword,
                                            SipPort, useSip);
                                    Log.i("database", "AccountAddAct2");
                                    PROFILE_DB.insertProfileData(profileData);

                                    hideKeyboard();
                                    // Reads the key of the row just inserted, which assumes no
                                    // other insert ran in between. The key is handed to the
                                    // doorstation screen as the pk extra.
                                    int pk = PROFILE_DB.getLastPK();

                                    Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.addedprofileinfosuccessfully),
                                                    Toast.LENGTH_LONG).show();
                                    // The doorstation settings screen receives the new profile
                                    // key, and this form closes.
                                    Intent in = new Intent(getApplicationContext(),
                                            DoorstationSettingsMainActivity.class);
                                    in.putExtra("pk", pk);
                                    startActivity(in);
                                    finish();
                                }
                            }
                        });
                // This later call replaces the setCancelable(false) above, so the back key can
                // dismiss the dialog.
                builder1.setCancelable(true);
                // Only dismisses the dialog; nothing is read or saved.
                builder1.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
                builder1.show();
                break;
            case R.id.id_advancedsettings:

                // Shows or hides the port field, its label and the reload box together; INVISIBLE
                // keeps their space, and their values are still read on save while hidden.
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
            default:
                break;
        }
    }

    /**
     * Hides the keyboard and consumes a down event on any view other than the five listed input
     * fields. Other actions, and touches on those fields, return false so normal handling
     * continues. In onCreate only the root content view registers this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent me) {

        boolean ret = false;
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.id_title || v.getId() == R.id.id_loginname
                    || v.getId() == R.id.id_password
                    || v.getId() == R.id.id_serverip || v.getId() == R.id.id_port) {
                // do nothing
            } else {
                hideKeyboard();
                ret = true;
            }
        }
        return ret;
    }// onTouch

    @Override
    protected void onResume() {
        super.onResume();

        // Makes this screen the popup target of the static handler while it is in the foreground.
        CURRENT_ACTIVITY = this;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so the handler no longer targets this screen once it leaves the
        // foreground.
        CURRENT_ACTIVITY = null;
    }
}
