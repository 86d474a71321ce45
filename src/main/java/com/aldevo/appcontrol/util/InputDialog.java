/*
 * Shows a one-field settings dialog whose content depends on the type key given to the
 * constructor: a brand name, a car number, a phone identity, or otherwise a command code labelled
 * by a string resource named after the key. showDialog builds the input view, shows the dialog and
 * then installs its own OK handler. That handler validates the text and writes it to the default
 * shared preferences under the matching key. On empty or rejected input it shows a toast and
 * leaves the dialog open. The last entered text stays available through getInputVal, and EditTask
 * posts user details to a server off the main thread.
 */
package com.aldevo.appcontrol.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.caralarm1.R;

import java.util.HashMap;

public class InputDialog
{

    private static final String TAG = InputDialog.class.getSimpleName();
    private Context context;
    private String type;
    private String inputVal;
    private BleHelper bleHelper;
    private int changePwdStep;

    public InputDialog(Context context, String type)
    {
        this.context = context;
        this.type = type;
        bleHelper = BleHelper.getInstance(context);
    }

    public void showDialog()
    {

        String title;
        String curPhoneIdentity;
        String phoneIdentity;
        String code;
        String defCode;
        final EditText et = new EditText(context);
        int codeNameId;
        String codeName;
        View inputView;
        et.setMaxLines(1);
        // Each branch sets title and inputView, and the final else treats any other type as a code
        // key, so an unrecognised key also lands there.
        if (type.equals(Constant.KEY_BRAND_LOGO))
        {
            // The field starts from the app name reported by PhoneUtil, not from a stored
            // preference value.
            String brandLogo = PhoneUtil.getAppName();

            et.setText(brandLogo);
            et.setHint(R.string.hint_brand_logo);
            et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            InputFilter[] filters = { new InputFilter.LengthFilter(32) };
            et.setFilters(filters);
            et.setSelection(et.length());
            title = context.getString(R.string.brand_logo);
            inputView = et;
            // car num dialog
        }
        else if (type.equals(Constant.KEY_CAR_NUM))
        {
            // Prefilled from the saved value, or an empty string when nothing has been saved yet.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String carNum = preferences.getString(Constant.KEY_CAR_NUM, "");

            et.setText(carNum);
            et.setHint(R.string.hint_car_num);
            et.setInputType(InputType.TYPE_CLASS_TEXT);
            // Car number entry is capped at 15 characters.
            InputFilter[] filters = { new InputFilter.LengthFilter(15) };
            et.setFilters(filters);
            et.setSelection(et.length());
            title = context.getString(R.string.hint_car_num);
            inputView = et;

            // phone identity type
        }
        else if (type.equals(Constant.KEY_PHONE_IDENTITY))
        {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The current identity is shown read-only above the editable field, which is prefilled
            // separately from PhoneUtil.getPhoneIdentityStr.
            curPhoneIdentity = StringUtil.formatPhoneIdentity(PhoneUtil.getIdentifyId());

            // show cur identity
            TextView curPhoneIdView = new TextView(context);
            curPhoneIdView.setText(context.getString(R.string.cur_phone_identity, curPhoneIdentity));
            curPhoneIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = ActivityUtil.dip2px(context, 10.0F);
            curPhoneIdView.setPadding(padding, padding, padding, padding);
            layout.addView(curPhoneIdView);

            phoneIdentity = PhoneUtil.getPhoneIdentityStr();

            et.setText(phoneIdentity);
            et.setSelection(et.length());
            title = context.getString(R.string.hint_phone_identity);
            layout.addView(et);
            inputView = layout;

            // code type 
        }
        else
        {
            // type must match a string resource name, because getIdentifier returns 0 otherwise
            // and getString then throws Resources.NotFoundException.
            codeNameId = context.getResources().getIdentifier(type, "string", context.getPackageName());
            codeName = context.getString(codeNameId);
            defCode = Constant.DEFAULT_CODE.get(type);
            // A saved code takes precedence over the default from Constant.DEFAULT_CODE, so the
            // default shows only until the first save; for example, lock_code shows 0x80 until it
            // is changed.
            code = PreferenceManager.getDefaultSharedPreferences(context).getString(type, defCode);

            et.setText(code);
            et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Four characters is exactly enough for a code written like 0x80.
            InputFilter[] filters = { new InputFilter.LengthFilter(4) };
            et.setFilters(filters);
            et.setSelection(et.length());
            title = context.getString(R.string.hint_code_, codeName);
            inputView = et;
        }

        // A null positive listener is passed so that the button's click can be replaced after
        // show, which keeps the dialog open when validation fails instead of closing it on every
        // tap.
        final AlertDialog alertDialog =
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(inputView)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
        alertDialog.show();

        // getButton only returns the button after show has been called, which is why the handler
        // is attached here rather than in the builder.
        final Button btnOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // inputVal is updated on every tap, including when the text is empty or rejected.
                inputVal = et.getText().toString();
                if (!TextUtils.isEmpty(inputVal))
                {
                    if (type.equals(Constant.KEY_CAR_NUM))
                    {
                        alertDialog.dismiss();
                        // Car numbers are saved upper-cased, so ab123 is stored as AB123.
                        String carNum = inputVal.toUpperCase();
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferences.edit().putString(Constant.KEY_CAR_NUM, carNum).commit();
                    }
                    else if (type.equals(Constant.KEY_BRAND_LOGO))
                    {
                        // A name that fails checkAppName shows an error toast and leaves the
                        // dialog open for another try.
                        if (StringUtil.checkAppName(inputVal))
                        {
                            alertDialog.dismiss();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            preferences.edit().putString(Constant.KEY_BRAND_LOGO, inputVal).commit();
                        }
                        else
                        {
                            Toast.makeText(context, context.getString(R.string.brand_logo_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Phone identity and code types both end here and are saved under their
                        // own type key exactly as entered.
                        alertDialog.dismiss();
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferences.edit().putString(type, inputVal).commit();
                    }
                }
                else
                {
                    if (type.equals(Constant.KEY_CAR_NUM))
                    {
                        Toast.makeText(context,
                                context.getString(R.string.tips_code_empty, context.getString(R.string.car_num)),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (type.equals(Constant.KEY_PHONE_IDENTITY))
                    {
                        Toast.makeText(context,
                                context.getString(R.string.tips_code_empty, context.getString(R.string.phone_identity)),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (type.equals(Constant.KEY_BRAND_LOGO))
                    {
                        Toast.makeText(context,
                                context.getString(R.string.tips_code_empty, context.getString(R.string.brand_logo)),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Code types reuse the same string-resource lookup as the title, so the
                        // toast names the code being edited.
                        int codeNameId = context.getResources().getIdentifier(type, "string", context.getPackageName());
                        String hint = context.getString(codeNameId);
                        Toast.makeText(context, context.getString(R.string.tips_code_empty, hint), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    public String getInputVal()
    {
        // Returns null until OK has been tapped at least once.
        return inputVal;
    }

    /**
     * Holds the user fields passed to its constructor and sends them in the background as an
     * editUser action.
     */
    class EditTask extends AsyncTask<Void, Void, Void>
    {

        String username;
        String phone;
        String imei;
        String carnum;

        EditTask(String username, String phone, String imei, String carnum)
        {
            this.username = username;
            this.phone = phone;
            this.imei = imei;
            this.carnum = carnum;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("action", "editUser");
            args.put("username", username);
            args.put("phone", phone);
            args.put("imei", imei);
            args.put("carnum", carnum);
            // Runs on a worker thread, and the response is only logged, with nothing returned to
            // the caller.
            String res = NetUtils.doPost("http://203.0.113.10/appserver/user", args);
            LogUtil.log(TAG + " edit user args:" + args + ",res:" + res);
            return null;
        }
    }

}
