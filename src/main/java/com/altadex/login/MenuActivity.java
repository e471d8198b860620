/*
 * Lets the user choose the screen orientation mode and view a privacy policy text in a dialog. The
 * orientation choices come from the commondefine.orientationMode map, and the current choice is
 * read from the app data record. Save writes the spinner position and the in-app phone book flag
 * back through updateValues. The phone book row is hidden, but its checkbox state is still saved.
 */
package com.altadex.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.commondefine;
import com.altadex.common.databases.AppData;
import com.altadex.remotefox.GeneralMethods;

import java.util.ArrayList;

/**
 * menu class to set the orientation and show the privacy policy
 */
public class MenuActivity extends Activity implements View.OnClickListener {
  
  private static final String TAG = MenuActivity.class.getSimpleName();
  
  private Spinner m_spinner;
  private CheckBox inAppPhoneBook;
  private LinearLayout phoneBookLayout;
  
  /**
   * Method is called by Android on starting this activity.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.menulayout);
    Button save = (Button) findViewById(R.id.id_save);
    save.setTypeface(commondefine.tf);
    save.setOnClickListener(this);
    TextView title = (TextView) findViewById(R.id.id_title);
    title.setTypeface(commondefine.tf);
    Button back = (Button) findViewById(R.id.id_back);
    back.setText("<");
    back.setTypeface(commondefine.tf);
    back.setOnClickListener(this);
    
    GeneralMethods.setScreenOrientation(this);
    
    Button privacypolicy = (Button) findViewById(R.id.privacypolicy);
    privacypolicy.setOnClickListener(this);
    privacypolicy.setTypeface(commondefine.tf);
    
    // if there is no url in the string, the button will be invisible
    String URL = "https://download.company.example/docs/privacy.txt";
    // The privacy button is hidden only when this string is empty. The onClick case keeps its own
    // copy of the same address, so the two must be changed together.
    if (URL.length() == 0)
      privacypolicy.setVisibility(View.INVISIBLE);
    
    TextView mode = (TextView) findViewById(R.id.id_mode);
    mode.setTypeface(commondefine.tf);
    AppData appData = commondefine.APPDATA_DB.readAppData();
    final int orientataionMode = appData.orientationMode;
    m_spinner = (Spinner) findViewById(R.id.spinner);
    
    ArrayList<String> al = new ArrayList<String>();
    // Entries follow the key set's iteration order. The stored orientationMode is used as a
    // spinner position, and Save stores a position again, so the value read and written is an
    // index into this list.
    for (int key : commondefine.orientationMode.keySet()) {
      al.add(commondefine.orientationMode.get(key));
    }
    
    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_layout, al);
    adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
    m_spinner.setAdapter(adapter1);
    // Posted to the spinner's message queue, so the saved mode is applied after this onCreate has
    // finished setting up the spinner and its adapter.
    m_spinner.post(new Runnable() {
      @Override
      public void run() {
        m_spinner.setSelection(orientataionMode);
      }
    });
    
    TextView view = (TextView) findViewById(R.id.id_inAppPhonebook);
    view.setTypeface(commondefine.tf);
    
    phoneBookLayout = ((LinearLayout) findViewById(R.id.id_phonebook));
    inAppPhoneBook = (CheckBox) findViewById(R.id.check_inAppPb);
    inAppPhoneBook.setTypeface(commondefine.tf);
    
    // the in-app phone book option is hidden
    phoneBookLayout.setVisibility(View.GONE);
    
  }
  
  /**
   * function is called by Android if User pressed a button.
   * 
   * @param v
   *          on pressed view
   */
  @Override
  public void onClick(View v) {
    
    switch (v.getId()) {
    // get back to the previous view
      case R.id.id_back:
        finish();
        break;
      
      // save orientation mode and phone book mode
      case R.id.id_save:
        boolean ret;
        // The stored mode is the selected position: the third entry, for example, saves 2.
        int mode = m_spinner.getSelectedItemPosition();
        int useInAppPhonebook = 0;
        if (inAppPhoneBook.isChecked()) {
          useInAppPhonebook = 1;
        }
        if (commondefine.debug) {
          Log.v(TAG, "mode is: " + mode);
        }
        // The screen closes only when updateValues reports success. On failure a toast is shown
        // and the user can try again.
        ret = commondefine.APPDATA_DB.updateValues(mode, useInAppPhonebook);
        if (ret) {
          finish();
        } else {
          Toast.makeText(getApplicationContext(),
                  getResources().getString(R.string.orientationsavingnotsuccesful), Toast.LENGTH_SHORT).show();
        }
        
        break;
      
      // show the privacy policy in a web view
      case R.id.privacypolicy:
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.privacypolicy));
        WebView wv = new WebView(this);
        String URL = "https://download.company.example/docs/privacy.txt";
        wv.loadUrl(URL);
        // Links clicked inside the policy page load in the same WebView. Returning true tells
        // Android the load has been handled there and not by another app.
        wv.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            
            return true;
          }
        });
        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        alert.show();
        break;
      default:
        break;
    }
    
  }
}
