/*
 * Login screen shown at launch. After an optional notice taken from the fragment arguments, it
 * checks whether reference lookup data was ever stored; if not, it downloads five lookup sets
 * behind a blocking progress dialog before wiring the buttons. wireScreen binds the fields. With
 * data present it installs the real handlers at once; without data, the login and new-here buttons
 * instead retry the download through tryToLoadLookups. The real handlers are installed only after
 * a retry succeeds. The fragment is retained across recreation, and the application context is
 * used for toasts and requests.
 */
package com.zalnorex.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.http.GetCompensationsRequest;
import com.zalnorex.android.http.GetDisciplinesByFunctionRequest;
import com.zalnorex.android.http.GetEducationDegreesRequest;
import com.zalnorex.android.http.GetIndustriesBySectorRequest;
import com.zalnorex.android.http.GetWorkExperiencesRequest;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.LoginManager;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.LaddersTypefaceManager;

public class LaunchFragment extends BaseFragment
{
	private EditText	emailField;
	private Button		forgotEmailButton;
	private EditText	passwordField;
	private Button		forgotPasswordButton;
	private Context		applicationContext;

	/**
	 * The flag is stored as a string and read back with Boolean.parseBoolean, which yields true
	 * only for "true" in any case.
	 */
	public static LaunchFragment newInstance(boolean shouldShowUnauthorizedMessage)
	{
		LaunchFragment fragment = new LaunchFragment();
		Bundle args = new Bundle();
		args.putString("SHOW_UNAUTHORIZED_MESSAGE", Boolean.toString(shouldShowUnauthorizedMessage));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The same instance and its fields survive activity recreation, so the async callbacks
		// below still act on this fragment.
		this.setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The application context is kept for the Toasts and the downloads, which may run after the
		// activity has gone.
		applicationContext = getActivity().getApplicationContext();

		// Show the notice if we were booted for some reason
		boolean shouldShowUnauthorizedMessage = Boolean.parseBoolean(getArguments().getString("SHOW_UNAUTHORIZED_MESSAGE"));
		if (shouldShowUnauthorizedMessage)
		{
			Toast.makeText(applicationContext, "There was a problem. Please log in again.", Toast.LENGTH_SHORT).show();
		}

		// Check if reference data is loaded
		final long lastReferenceCheck = SharedPreferencesUtils.getLastStaticDataLoad(getActivity());
		// A stored time of 0 means lookups were never saved and triggers the download. Any other
		// value goes straight to wireScreen(true).
		if (lastReferenceCheck == 0)
		{
			new AsyncTask<Void, Void, Boolean>()
			{
				ProgressDialog	blocker;

				@Override
				protected void onPreExecute()
				{
					blocker = new ProgressDialog(getActivity());
					blocker.setIndeterminate(true);
					blocker.setTitle(R.string.dialog_blocking_loading_title);
					blocker.setMessage(getString(R.string.dialog_blocking_loading_message));
					// The dialog cannot be cancelled, so the screen stays blocked until
					// onPostExecute dismisses it.
					blocker.setCancelable(false);
					blocker.show();
				}

				@Override
				protected Boolean doInBackground(Void... params)
				{
					try
					{
						// The five requests run in order on a background thread. The first
						// TransientException or PermanentException skips the rest and returns
						// false, so the time is not saved and the next launch downloads again.
						new GetDisciplinesByFunctionRequest(applicationContext).execute();
						new GetCompensationsRequest(applicationContext).execute();
						new GetIndustriesBySectorRequest(applicationContext).execute();
						new GetEducationDegreesRequest(applicationContext).execute();
						new GetWorkExperiencesRequest(applicationContext).execute();
					}
					catch (TransientException | PermanentException e)
					{
						return false;
					}

					// Reached only when all five requests finished without those exceptions.
					SharedPreferencesUtils.updateStaticDataTime(applicationContext);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean loadComplete)
				{
					try
					{
						// Dismissing throws IllegalArgumentException when the dialog's window is
						// already gone; that case is swallowed.
						blocker.dismiss();
					}
					catch (IllegalArgumentException e)
					{
						// Dialog is no longer attached to a window
					}
					if (!loadComplete)
					{
						Toast.makeText(applicationContext, "We had problems loading the application data. Please check your connection and try again", Toast.LENGTH_LONG).show();
					}

					// The view is gone when the screen was left during the download.
					if (getView() != null)
					{
						// A failed load still wires the screen, with hasStaticData false, so its
						// buttons retry the download.
						wireScreen(loadComplete);
					}
				}
			}.execute();
		}
		else
		{
			wireScreen(true);
		}

	}

	/**
	 * Precondition: getView() must be non-null. Every caller checks this or runs during
	 * onActivityCreated.
	 */
	private void wireScreen(final boolean hasStaticData)
	{

		// Set up the email edittext
		emailField = (EditText) getView().findViewById(R.id.launch_email_entry);
		forgotEmailButton = (Button) getView().findViewById(R.id.launch_email_entry_forgot);

		emailField.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));
		forgotEmailButton.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));
		// Set up the password edittext
		passwordField = (EditText) getView().findViewById(R.id.launch_password_entry);
		forgotPasswordButton = (Button) getView().findViewById(R.id.launch_password_entry_forgot);
		passwordField.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));
		forgotPasswordButton.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));

		// Set up the login button
		Button loginButton = (Button) getView().findViewById(R.id.launch_login_button);
		loginButton.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));

		if (hasStaticData)
		{
			setOnclickListeners(loginButton);
		}
		else
		{
			// Without lookup data, login and new-here both retry the download instead, and the
			// forgot buttons get no listener yet.
			View newHereButton = getView().findViewById(R.id.launch_new_here);
			newHereButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					tryToLoadLookups();
				}
			});
			loginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					tryToLoadLookups();
				}
			});

		}
	}

	/**
	 * Repeats the lookup download on demand. Success replaces the retry listeners with the real
	 * ones; failure shows a toast and leaves the retry listeners in place, so another tap tries
	 * again.
	 */
	private void tryToLoadLookups()
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			ProgressDialog	blocker;

			@Override
			protected void onPreExecute()
			{
				blocker = new ProgressDialog(getActivity());
				blocker.setIndeterminate(true);
				blocker.setTitle(R.string.dialog_blocking_loading_title);
				blocker.setMessage(getString(R.string.dialog_blocking_loading_message));
				blocker.setCancelable(false);
				blocker.show();
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					new GetDisciplinesByFunctionRequest(applicationContext).execute();
					new GetCompensationsRequest(applicationContext).execute();
					new GetIndustriesBySectorRequest(applicationContext).execute();
					new GetEducationDegreesRequest(applicationContext).execute();
					new GetWorkExperiencesRequest(applicationContext).execute();
				}
				catch (TransientException | PermanentException e)
				{
					return false;
				}

				SharedPreferencesUtils.updateStaticDataTime(applicationContext);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean loadComplete)
			{
				try
				{
					blocker.dismiss();
				}
				catch (IllegalArgumentException e)
				{
					// Dialog is no longer attached to a window
				}
				if (!loadComplete)
				{
					Toast.makeText(applicationContext, "We had problems loading the application data. Please check your connection and try again", Toast.LENGTH_LONG).show();
				}
				else if (getView() != null)
				{
					// The view is looked up again because this runs after the async load; it is
					// null when the screen was left meanwhile.
					Button loginButton = (Button) getView().findViewById(R.id.launch_login_button);
					setOnclickListeners(loginButton);
				}

			}
		}.execute();
	}

	/**
	 * Needs wireScreen to have run first, since it uses emailField, passwordField and both forgot
	 * buttons bound there. It also needs a live view for the new-here lookup.
	 */
	public void setOnclickListeners(Button loginButton)
	{
		// Set up the login
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Get the credentials from the view, hide the keyboard, and start the login request
				AuthenticationCredentials credentials = getCredentials();
				((BaseActivity) getActivity()).hideSoftKeyboard();
				// Give simple feedback based on the validity of the credentials
				if (credentials.hasNoBlankFields())
				{
					// Login starts only when neither field is blank.
					LoginManager.loginWith(credentials, getActivity());
				}
				else
				{
					// The two checks are independent, so both field errors can show at once.
					if (credentials.isEmailBlank())
					{
						emailField.setError("Please enter an email address");
					}
					if (credentials.isPasswordBlank())
					{
						passwordField.setError("Please enter a password");
					}
				}
			}
		});

		// Set up and handle the new here link
		View newHereButton = getView().findViewById(R.id.launch_new_here);
		newHereButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Records the tap, then asks the host, cast to LaunchActivity, to start the
				// new-user flow.
				EventTracker.track("GetStartedTapped", getActivity());
				((LaunchActivity) getActivity()).gotoNewUserFlow();
			}
		});

		forgotPasswordButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens a fixed web page in whatever app handles ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.jobsite.example/member/mobileForgotPassword"));
				startActivity(browserIntent);

			}
		});

		forgotEmailButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Builds a mailto address from a string resource. ACTION_SENDTO with a chooser
				// lets the user pick a mail app, with the subject and body prefilled from
				// resources.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", getString(R.string.prompt_forgot_email_address), null));

				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prompt_forgot_email_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.prompt_forgot_email_body));
				Intent mailer = Intent.createChooser(intent, getString(R.string.prompt_forgot_email_chooser));
				startActivity(mailer);
			}
		});
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_launch;
	}

	/**
	 * Reads the current field text as is. Empty fields give empty strings, and blank handling is
	 * left to the checks in the login click handler.
	 */
	private AuthenticationCredentials getCredentials()
	{
		AuthenticationCredentials credentials = new AuthenticationCredentials();

		credentials.setEmail(emailField.getText().toString());
		credentials.setPassword(passwordField.getText().toString());

		return credentials;
	}
}
