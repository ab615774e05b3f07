/*
 * Collects an email and password; on submit it either passes them to LoginManager with the host
 * activity or shows a toast when a field is blank.
 */
package com.zalnorex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.utils.LoginManager;

public class LoginFragment extends BaseFragment {

	private EditText emailField;
	private EditText passwordField;
	private Context applicationContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept in a field so the click listener can show the blank-field toast with it.
		applicationContext = getActivity().getApplicationContext();

		emailField = (EditText) getView().findViewById(R.id.login_email);
		passwordField = (EditText) getView().findViewById(R.id.login_password);
		Button login = (Button) getView().findViewById(R.id.login_submit_button);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuthenticationCredentials credentials = getCredentials();
				((BaseActivity)getActivity()).hideSoftKeyboard();
				if (credentials.hasNoBlankFields()) {
					LoginManager.loginWith(credentials, getActivity());
				} else {
					Toast.makeText(applicationContext, R.string.blank_credentials_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Reads both fields afresh on each click, so the credentials reflect the text at submit time.
	 */
	private AuthenticationCredentials getCredentials() {
		AuthenticationCredentials credentials = new AuthenticationCredentials();
		credentials.setEmail(emailField.getText().toString());
		credentials.setPassword(passwordField.getText().toString());
		return credentials;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_fragment;
	}

	/**
	 * Takes no arguments; all input comes from the two fields.
	 */
	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;

	}
}
