package com.altadex.remotefox;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.altadex.common.ContactHandler;
import com.altadex.common.SipClient;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.Phonebook;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import com.altadex.subview.voipdialer.CallEstablishedActivity;
import com.altadex.subview.voipdialer.InAppPhonebookAdapter;
import java.util.ArrayList;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * All state is static and shared by every instance. m_context and vf must be set before any
   * loader method runs.
   */
  static private JSONArray m_dataSource_TimeDuration = null;
  static private ControlsAdapter m_adapter = null;
  static private Context m_context = null;

  static private ViewFlipper vf;

  static private int currentView = 0;
  static private int VIEW_VOIPDIALER = 33;

  static private String m_currentTitle = "";
  static private TimeDurationAdapter timeDurationAdapter;

  static private EditText voipDialerDial;
  static private ProfileData mProfileData;
  static private AlertDialog alertPhonebook;

  static private void loadViewVOIPDialer(final JSONObject aData, String aCameraTitle)
  {
    try {
      // Final so the call handler can read the display name when it runs.
      final INgnConfigurationService mConfigurationService = NgnEngine.getInstance().getConfigurationService();
      currentView = VIEW_VOIPDIALER;
      View view = vf.getCurrentView();
      LayoutInflater inflater = LayoutInflater.from(m_context);
      View contentView = inflater.inflate(com.altadex.remotefox.R.layout.voiplayout, null);
      loadKeyboard(contentView);
      LinearLayout rl = (LinearLayout) view;
      // Old children are removed first, so loading the dialer again does not stack a second
      // layout.
      rl.removeAllViews();
      rl.addView(contentView);

      TextView status = (TextView) view.findViewById(R.id.id_clientid);
      ProfileData mProfileData = commondefine.PROFILE_DB.getCheckedProfileData();
      status.setText(mProfileData.sipUser);
      status.setTypeface(commondefine.tf);
      TextView title = (TextView) view.findViewById(R.id.id_title);
      title.setTypeface(commondefine.tf);
      title.setText(m_currentTitle);

      voipDialerDial = (EditText) view.findViewById(R.id.id_number);
      // TYPE_NULL keeps the soft keyboard from opening, so digits can only be entered through the
      // keypad views.
      voipDialerDial.setInputType(InputType.TYPE_NULL);

      // A one-element array lets every anonymous handler below share and reassign the same string.
      // Each handler re-reads the field before using it, so the array never holds stale text.
      final String[] mText = {""};
      mText[0] = voipDialerDial.getText().toString();
      LinearLayout num0Button = (LinearLayout) view.findViewById(R.id.id_num0);
      num0Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "0";
          voipDialerDial.setText(mText[0]);
          // setText moves the cursor to the start, so it is put back at the end for the next
          // digit.
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      num0Button.setOnLongClickListener(new View.OnLongClickListener()
      {
        @Override
        public boolean onLongClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "+";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
          // Returning true consumes the long press, so releasing does not also append a "0".
          return true;
        }
      });

      LinearLayout num1Button = (LinearLayout) view.findViewById(R.id.id_num1);
      num1Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "1";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num2Button = (LinearLayout) view.findViewById(R.id.id_num2);
      num2Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "2";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num3Button = (LinearLayout) view.findViewById(R.id.id_num3);
      num3Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "3";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num4Button = (LinearLayout) view.findViewById(R.id.id_num4);
      num4Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "4";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num5Button = (LinearLayout) view.findViewById(R.id.id_num5);
      num5Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "5";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num6Button = (LinearLayout) view.findViewById(R.id.id_num6);
      num6Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "6";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num7Button = (LinearLayout) view.findViewById(R.id.id_num7);
      num7Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "7";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num8Button = (LinearLayout) view.findViewById(R.id.id_num8);
      num8Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "8";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num9Button = (LinearLayout) view.findViewById(R.id.id_num9);
      num9Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "9";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      Button callButton = (Button) view.findViewById(R.id.id_call);
      callButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          try {
            mText[0] = voipDialerDial.getText().toString();
            if (mText[0].length() > 0) {
              if (commondefine.debug)
                Log.v("CLAct", "SipDisplay Name: " + mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "John Doe"));
              if (commondefine.debug)
                Log.v("CLAct", "mText: " + mText);
              // Dialling your own display name is refused. If no display name is configured, the
              // comparison is against the default "John Doe".
              if (mText[0].equals(mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "John Doe"))) {
                Toast.makeText(m_context, m_context.getResources().getString(R.string.voipnotpossiblecallyourself), Toast.LENGTH_SHORT).show();
              } else {
                if (commondefine.sipRegistrationSuccessfully == true) {
                  // The number is read once more and the field is cleared before the call is
                  // placed, so a second tap on call sends an empty string and does nothing.
                  mText[0] = voipDialerDial.getText().toString();
                  voipDialerDial.setText("");
                  if (commondefine.debug)
                    Log.v("CLAct", "calling: " + mText[0]);

                  String contactName = "";
                  // 0 means the device contacts are used for the name lookup. Any other value
                  // means the in-app phonebook database is used.
                  if (commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0) {
                    ContactHandler TransportLayer = new ContactHandler();
                    if (commondefine.debug)
                      Log.v("CLAct", "that name: " + TransportLayer.getContact(mText[0], m_context));
                    contactName = TransportLayer.getContact(mText[0], m_context);
                  } else {
                    try {
                      Phonebook ph = commondefine.PHONEBOOK_DB.getNameForPhoneNumber(mText[0]);
                      contactName = ph.toString();
                    } catch (NullPointerException e) {
                      e.printStackTrace();
                    }
                  }

                  String callTo;
                  // The name is preferred for display, but makeCall always receives the dialled
                  // number.
                  if (contactName.length() > 0) {
                    callTo = contactName;
                  } else {
                    callTo = mText[0];
                  }

                  // The calling mode is set before makeCall so the call starts in mode 0.
                  SipClient.callingMode = 0;
                  SipClient.makeCall(mText[0], NgnMediaType.Audio);
                  if (commondefine.debug)
                    Log.v("CLAct", "Call: " + callTo);
                  startActivityVOIP();
                  // The call screen is started first. Then message 13, carrying the display name
                  // or number, is sent through that screen's static handler.
                  Message msg = new Message();
                  msg.obj = callTo;
                  msg.what = 13;
                  CallEstablishedActivity.m_Handler.sendMessage(msg);
                } else {
                  Toast.makeText(m_context, m_context.getResources().getString(R.string.notregisteredtosip), Toast.LENGTH_SHORT).show();
                }
              }
            }
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      });
      callButton.setTypeface(commondefine.tf);

      LinearLayout numhashButton = (LinearLayout) view.findViewById(R.id.id_numhash);
      numhashButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "#";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout numasteriskButton = (LinearLayout) view.findViewById(R.id.id_numasterisk);
      numasteriskButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "*";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      Button clearButton = (Button) view.findViewById(R.id.id_clear);
      clearButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          voipDialerDial.setText("");
        }
      });
      clearButton.setTypeface(commondefine.tf);

      Button backspaceButton = (Button) view.findViewById(R.id.id_backspace);
      backspaceButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          if (commondefine.debug)
            Log.v("CLAct", "delete Char");
          if (commondefine.debug)
            Log.v("CLAct", "old Value " + mText[0]);
          // Backspace on an empty field leaves it empty instead of calling substring with -1.
          if (mText[0].length() > 0) {
            mText[0] = mText[0].substring(0, mText[0].length() - 1);
          }
          if (commondefine.debug)
            Log.v("CLAct", "new Value" + mText[0]);
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });
      backspaceButton.setTypeface(commondefine.tf);

      Button addConact = (Button) view.findViewById(R.id.id_addcontact);
      addConact.setTypeface(commondefine.tf);
      addConact.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // m_context must be an Activity here, because it is cast to start the system contact
          // editor.
          if (commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0) {
            // user wants to use a phone/tablet phonebook
            Activity activity = (Activity) m_context;
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivity(intent);
          } else {
            // user wants to use the inApp Phonebook
            LayoutInflater li = LayoutInflater.from(m_context);
            View promptsView = li.inflate(R.layout.promptphonebook, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_context);
            alertDialogBuilder.setView(promptsView);
            final EditText firstName = (EditText) promptsView.findViewById(R.id.id_firstname);
            final EditText lastName = (EditText) promptsView.findViewById(R.id.id_lastname);
            final EditText phoneNumber = (EditText) promptsView.findViewById(R.id.id_phonenumber);
            TextView main = (TextView) promptsView.findViewById(R.id.textView1);
            main.setTypeface(commondefine.tf);
            main = (TextView) promptsView.findViewById(R.id.textView2);
            main.setTypeface(commondefine.tf);
            alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(m_context.getResources().getString(R.string.add), new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    String firstName_String = firstName.getText().toString();
                    String lastName_String = lastName.getText().toString();
                    String phoneNumber_String = phoneNumber.getText().toString();
                    // First name and number are required. The last name may be empty.
                    if ((firstName_String.length() > 0) && (phoneNumber_String.length() > 0)) {
                      Phonebook data = new Phonebook();
                      data.firstName = firstName_String;
                      data.lastName = lastName_String;
                      data.phoneNumber = phoneNumber_String;
                      commondefine.PHONEBOOK_DB.insertContactToPhonebook(data);
                    } else {
                      if (commondefine.debug)
                        Log.d("TAG", "error adding doorstation");
                      Toast.makeText(m_context, m_context.getResources().getString(R.string.phonebookcontact_failed), Toast.LENGTH_LONG).show();
                    }
                  }
                })
                .setNegativeButton(m_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    dialog.cancel();
                  }
                });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
          }
        }
      });

      final LinearLayout totalHeight = (LinearLayout) view.findViewById(R.id.totalHeight);
      final RelativeLayout editTextNum = (RelativeLayout) view.findViewById(R.id.editTextNum);
      final RelativeLayout firstBlock = (RelativeLayout) view.findViewById(R.id.firstBlock);

      // Once laid out, spread the keypad rows over the remaining height
      totalHeight.post(new Runnable()
      {
        public void run()
        {
          int iTotalHeight = totalHeight.getHeight();
          if (commondefine.debug)
            Log.d("TAG1", "This ist totalHeight: " + iTotalHeight);
          int iEditTextNum = editTextNum.getHeight();
          if (commondefine.debug)
            Log.d("TAG1", "This ist editTextNum: " + iEditTextNum);
          // Example: total 1200, number field 200 gives 1200 - 200 - 10 = 990 px left for the
          // keypad block.
          int height = iTotalHeight - iEditTextNum;
          height = height - 10;
          if (commondefine.debug)
            Log.d("TAG1", "This ist new:  height" + height);

          int ifirstBlock = firstBlock.getHeight();
          if (commondefine.debug)
            Log.d("TAG1", "This ist firstBlock:  height" + ifirstBlock);

          // This reserves six firstBlock-sized rows plus 60 px. With firstBlock 100: 990 - (600 +
          // 60) = 330 px. If the rows don't fit, the result goes negative.
          height = height - ((ifirstBlock * 6) + 60);
          if (commondefine.debug)
            Log.d("TAG1", "This ist new:  height" + height);

          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstBlock.getLayoutParams();
          // A third of the leftover becomes the top margin, so 330 gives 110 px. A negative
          // leftover gives a negative margin, which pulls the block up.
          params.topMargin = (height) / 3;
          if (commondefine.debug)
            Log.d("TAG1", "error before this line?");
          firstBlock.setLayoutParams(params);
          // The dialer stays invisible until the margin is applied, so the keypad is not drawn in
          // its unadjusted position first.
          totalHeight.setVisibility(View.VISIBLE);
        }
      });

      Button PhonebookButton = (Button) view.findViewById(R.id.id_phonebook);
      PhonebookButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          if (commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0) {
            // 0 == use tablet phonebook
            Activity activity = (Activity) m_context;
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // request code of the contact picker
            activity.startActivityForResult(contactPickerIntent, 85500);
          } else {
            // 1 == use inApp phonebook
            ArrayList<Phonebook> data_list = commondefine.PHONEBOOK_DB.readPhonebook();
            InAppPhonebookAdapter m_adapter = new InAppPhonebookAdapter(m_context, R.layout.phonebook, data_list);
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            alertPhonebook = new AlertDialog.Builder(m_context).create();
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            });
            builder.setAdapter(m_adapter, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
              }
            });
            alertPhonebook = builder.create();
            alertPhonebook.show();
          }
        }
      });
      PhonebookButton.setTypeface(commondefine.tf);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the index of the first entry whose "kind" equals the argument, or -1 if none matches.
   * An entry without "kind" throws JSONException.
   */
  static private int getIndexWithKind(String kind) throws JSONException
  {
    int ret = -1;
    for (int counter = 0; counter < m_dataSource_TimeDuration.length(); counter++) {
      JSONObject tmp = m_dataSource_TimeDuration.getJSONObject(counter);
      if (tmp.getString("kind").equals(kind)) {
        ret = counter;
        break;
      }
    }
    return ret;
  }

  /**
   * If rebuilding fails partway, the adapter keeps whatever entries were added before the error.
   * It is still notified, so the list shows that partial state.
   */
  static private void refreshLisViewTimeDuration()
  {
    try {
      configureTimeDurationData();
    } catch (JSONException error) {
      error.printStackTrace();
    }
    timeDurationAdapter.notifyDataSetChanged();
  }

  /**
   * The adapter is cleared first and then refilled in source order. Every entry needs "kind",
   * "isChild", "isExpandable" and "isExpanded", otherwise the loop stops at that entry.
   */
  static private void configureTimeDurationData() throws JSONException
  {
    timeDurationAdapter.clear();
    for (int i = 0; i < m_dataSource_TimeDuration.length(); i++) {
      TimeDurationData timeDurationData = new TimeDurationData();
      JSONObject object = m_dataSource_TimeDuration.getJSONObject(i);
      timeDurationData.kind = object.getString("kind");
      timeDurationData.isChild = object.getBoolean("isChild");
      timeDurationData.isExpandable = object.getBoolean("isExpandable");
      timeDurationData.isExpanded = object.getBoolean("isExpanded");
      timeDurationAdapter.add(timeDurationData);
    }
  }
}
