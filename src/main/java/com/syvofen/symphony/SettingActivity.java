/*
 * Shows the signed-in user's name, email and mobile, and collects a delivery address and an amount
 * to pass to the PayUPaymentGatway screen. The header values come from getters inherited through
 * BaseActivity. The address and amount fields are read only when checkout is tapped. Only the
 * amount is required; the address fields go through as typed, even when empty. onPause clears the
 * amount, so every return to this screen needs it entered again.
 */
package com.syvofen.symphony;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.PrefsStore;

public class SettingActivity extends BaseActivity {


    TextView firstNameView, lastNameView, emailView, mobileView;
    EditText address1Field, address2Field, cityField, stateField, countryField, pincodeField, amountField;
    Button checkoutButton;
    Boolean sessionActive = true;
    PrefsStore session;
    Toolbar toolbar;
    NetworkUtils appUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);


        session = new PrefsStore(this);
        appUtils = new NetworkUtils(this);
        appUtils.applyWindowSettings(getWindow());
        appUtils.applyWindowTheme(getWindow());

        sessionActive = session.isSessionActive();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_settings));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here; the Up arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstNameView = (TextView) findViewById(R.id.tv_sm_first_name);
        lastNameView = (TextView) findViewById(R.id.tv_sm_last_name);
        emailView = (TextView) findViewById(R.id.tv_sm_email);
        mobileView = (TextView) findViewById(R.id.tv_sm_mobile);

        address1Field = (EditText) findViewById(R.id.ed_sm_address1);
        address2Field = (EditText) findViewById(R.id.ed_sm_address2);
        cityField = (EditText) findViewById(R.id.ed_sm_city);
        stateField = (EditText) findViewById(R.id.ed_sm_state);
        countryField = (EditText) findViewById(R.id.ed_sm_country);
        pincodeField = (EditText) findViewById(R.id.ed_sm_pincode);
        amountField = (EditText) findViewById(R.id.ed_sm_amount);
        checkoutButton = (Button) findViewById(R.id.btn_checkout_sm);


        // A header view is only overwritten when its getter gives non-empty text, so a null or ""
        // value leaves the layout's default text in place. Each getter is called up to three times
        // per field.
        if (getEmail() != null && !getEmail().equals("")) {
            emailView.setText(getEmail());
        }
        if (getFirstName() != null && !getFirstName().equals("")) {
            firstNameView.setText(getFirstName());
        }
        if (getLastName() != null && !getLastName().equals("")) {
            lastNameView.setText(getLastName());
        }
        if (getPhone() != null && !getPhone().equals("")) {
            mobileView.setText(getPhone());
        }

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty amount is rejected: "" shows the error and stays here,
                // while "  " or "abc" passes through unchanged as the "cost" extra.
                if (amountField.getText().toString().equals("")) {
                    amountField.setError("Enter amount");
                } else {
                    // All values travel as raw strings from the fields; no trimming or format
                    // checks are done on the address parts.
                    Intent i = new Intent(SettingActivity.this, PayUPaymentGatway.class);
                    i.putExtra("from", 1);
                    i.putExtra("cost", amountField.getText().toString());
                    i.putExtra("address1", address1Field.getText().toString());
                    i.putExtra("address2", address2Field.getText().toString());
                    i.putExtra("city", cityField.getText().toString());
                    i.putExtra("state", stateField.getText().toString());
                    i.putExtra("country", countryField.getText().toString());
                    i.putExtra("pincode", pincodeField.getText().toString());
                    startActivity(i);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is treated the same as the back button, returning to whatever screen is below
                // this one.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs whenever the screen leaves the foreground, including right after startActivity
        // for the gateway, so a user who comes back must re-enter the amount.
        amountField.setText("");
    }
}
