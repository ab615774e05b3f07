/*
 * Collects a new user's name, phone, email and password, checks the names and the stored jobseeker
 * profile locally, then posts an account request on a background AsyncTask. The request body is
 * built on the UI thread from the fields and the profile. Back on the UI thread, the task's
 * TaskResponse decides the next step. On success the guest's saved and removed jobs are pushed
 * through the bus, and the user moves on to the like flow's experience screen or to job matching.
 * On failure the server's error codes are sorted onto the matching fields, and an error saying the
 * account exists also starts a login attempt with the same email and password.
 */
package com.zalnorex.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.zalnorex.android.R;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.LikeFlowActivity;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.http.BadRequestException;
import com.zalnorex.android.http.PostAccountRequest;
import com.zalnorex.android.http.PostAccountRequestBody;
import com.zalnorex.android.http.PostLoginRequest;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.superbus.PostBulkRemovedJobsCommand;
import com.zalnorex.android.superbus.PostBulkSavedJobsCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.ErrorMessageLookup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SignupFragment extends BaseFragment {

	/**
	 * Bound in onActivityCreated, and every handler below reads them, so none of those handlers
	 * may run before the view exists.
	 */
	private EditText firstNameField, lastNameField, phoneNumberField, emailField, passwordField;
	private Button submitButton;
	private TextView privacyPolicyAndTOSTextView;

	/**
	 * Application context, kept so that background tasks and callbacks finishing after the
	 * fragment is detached still have a context rather than the activity.
	 */
	private Context applicationContext;

	/**
	 * Stores the flag in the arguments bundle so it survives fragment re-creation; onPostExecute
	 * reads it to choose between the like flow's next screen and job matching.
	 */
	public static SignupFragment newInstance(boolean fromLikeFlow) {
		SignupFragment fragment = new SignupFragment();
		Bundle args = new Bundle();
		args.putBoolean("FROM_LIKE_FLOW", fromLikeFlow);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.applicationContext = getActivity().getApplicationContext();

		firstNameField = (EditText) getView().findViewById(R.id.signup_firstname_field);
		lastNameField = (EditText) getView().findViewById(R.id.signup_lastname_field);
		phoneNumberField = (EditText) getView().findViewById(R.id.signup_phone_field);
		emailField = (EditText) getView().findViewById(R.id.signup_email_field);
		passwordField = (EditText) getView().findViewById(R.id.signup_password_field);
		submitButton = (Button) getView().findViewById(R.id.submit_button);
		privacyPolicyAndTOSTextView = (TextView) getView().findViewById(R.id.privacy_policy_and_tos);
		// The movement method makes the links in the HTML string respond to taps; without it they
		// render but cannot be followed.
		privacyPolicyAndTOSTextView.setMovementMethod(LinkMovementMethod.getInstance());
		String privacyPolicyAndTosHtml = getResources().getString(R.string.privacy_policy_and_tos_string);
		privacyPolicyAndTOSTextView.setText(Html.fromHtml(privacyPolicyAndTosHtml));

		firstNameField.requestFocus();

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(passesLocalValidation()){
					// Stays disabled until the request finishes so a second tap cannot post the
					// same account twice; the success path and displayErrorMessages both turn it
					// back on.
					submitButton.setEnabled(false);
					new AsyncTask<PostAccountRequestBody, Void, TaskResponse>() {

						@Override
						protected void onPostExecute(TaskResponse result) {

							if(result.isSuccessful()) {
								submitButton.setEnabled(true);
								// The guest's locally saved and removed jobs go to the new account.
								DataProcessor.runProcess(new Runnable() {
									@Override
									public void run() {
										BusHelper.submitCommandSync(applicationContext, new PostBulkSavedJobsCommand());
										BusHelper.submitCommandSync(applicationContext, new PostBulkRemovedJobsCommand());
									}
								});

								// The callback can arrive after the user has left the screen, so
								// the cast and the call on the activity happen only while the
								// fragment is still added.
								if (getArguments().getBoolean("FROM_LIKE_FLOW")) {
									if (isAdded()) {
										((LikeFlowActivity)getActivity()).launchExperienceFragment();
									}
								} else {
									JobMatchActivity.startMe(applicationContext);
								}
							} else {
								displayErrorMessages(result);
							}
						}

						private void displayErrorMessages(TaskResponse result) {

							if(result.hasErrorCodes()) {
								String firstNameError = "", lastNameError = "", phoneError = "", emailError = "", passwordError = "", errorMessageOtherThanKnownFields = "";
								String errorCodeDisplayMessage;

								// Group the server's error messages by the field they refer to
								for (String errorCode : result.getErrorCodes()) {
									errorCodeDisplayMessage = ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity(), errorCode);

									// A code containing account.exists also contains account, so
									// this test must come before the email-or-account branch
									// below. Across all branches the first match wins: a code
									// containing both firstname and email is shown only on the
									// first name field.
									if (errorCode.contains("account.exists")) {
										// The account already exists; try logging in with the entered credentials
										if(StringUtils.isNotBlank(passwordField.getText().toString())) {
											tryToLogin();
										}

										// The message still goes on the email field, so the user
										// sees why a login is being tried.
										emailError += errorCodeDisplayMessage + "\n";
									} else if (errorCode.contains("firstname")) {
										firstNameError += errorCodeDisplayMessage + "\n";
									} else if (errorCode.contains("lastname")) {
										lastNameError += errorCodeDisplayMessage + "\n";
									} else if (errorCode.contains("phone")) {
										phoneError += errorCodeDisplayMessage + "\n";
									} else if (errorCode.contains("email") || (errorCode.contains("account"))) {
										emailError += errorCodeDisplayMessage + "\n";
									} else if (errorCode.contains("password")) {
										passwordError += errorCodeDisplayMessage + "\n";
									} else {
										errorMessageOtherThanKnownFields += errorCodeDisplayMessage + "\n";
									}
								}

								// Each field gets one error holding all its messages joined by
								// newlines; a blank string means no code matched, and that field
								// keeps whatever error it already had.
								if (StringUtils.isNotBlank(firstNameError)) {
									firstNameField.setError(firstNameError);
								}
								if (StringUtils.isNotBlank(lastNameError)) {
									lastNameField.setError(lastNameError);
								}
								if (StringUtils.isNotBlank(phoneError)) {
									phoneNumberField.setError(phoneError);
								}
								if (StringUtils.isNotBlank(emailError)) {
									emailField.setError(emailError);
								}
								if (StringUtils.isNotBlank(passwordError)) {
									passwordField.setError(passwordError);
								}
								if (StringUtils.isNotBlank(errorMessageOtherThanKnownFields)) {
									Toast.makeText(applicationContext, errorMessageOtherThanKnownFields, Toast.LENGTH_SHORT).show();
								}
							} else {
								// Reached when the response carries no error codes, so nothing can
								// be placed on a field.
								Toast.makeText(applicationContext, "There was a problem creating your profile.", Toast.LENGTH_SHORT).show();
							}
							submitButton.setEnabled(true);
						}

						@Override
						protected TaskResponse doInBackground(PostAccountRequestBody... params) {
							try {
								// The body was built on the UI thread and passed to execute(), so
								// no view or activity is read here.
								new PostAccountRequest(applicationContext, params[0]).execute();
							} catch (BadRequestException e) {
								// A bad request carries the server's codes, which
								// displayErrorMessages maps onto fields.
								ErrorResponse errorResponse = new ErrorResponse();
								errorResponse.setErrorCodes(e.getErrorCodes());
								return errorResponse;

							} catch (PermanentException | TransientException e) {
								// Other bus failures return a response with no codes set.
								return new ErrorResponse();
							}

							// Tracking runs only after the request returned without throwing, and
							// still on the background thread.
							EventTracker.track("UserRegistered", applicationContext);
							FiksuTrackingManager.uploadRegistrationEvent(applicationContext, "");

							return new SuccessfulResponse();
						}
					}.execute(createPostAccountRequestBody());
				}
			}
		});
	}

	/**
	 * Returns false if either name has a disallowed character, or if no profile is stored or it lacks
	 * a recent or target compensation. All failures are marked before returning, not just the first.
	 */
	private boolean passesLocalValidation() {
		boolean isValid = true;
		String nameErrorMessage = "Names can only contain letters, periods, apostrophes or dashes.";
		String firstNameEntered = firstNameField.getText().toString();
		String lastNameEntered = lastNameField.getText().toString();
		// Matches any character that is not allowed in a name
		String regex = "[^a-zA-Z\\-\\.']";
		// For example "Mary-Ann" and "O'Neil" pass, while "Anne Marie" fails on the space and
		// "José" on the accented letter; an empty name has nothing to find and passes.
		Pattern p = Pattern.compile(regex);
		Matcher matcherFirst = p.matcher(firstNameEntered);
		Matcher matcherLast = p.matcher(lastNameEntered);

		if(matcherFirst.find()) {
			firstNameField.setError(nameErrorMessage);
			isValid = false;
		}
		if(matcherLast.find()) {
			lastNameField.setError(nameErrorMessage);
			isValid = false;
		}

		// The request body is built from the profile, so a missing one fails this check too.
		JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(applicationContext);
		if(jobseekerProfile == null || !jobseekerProfile.hasMostRecentCompensation() || !jobseekerProfile.hasTargetCompensation())
		{
			// This toast is the only feedback for a missing or incomplete profile, since no field
			// shows it.
			Toast.makeText(applicationContext, "Your profile is incomplete, go back and make sure you have both a recent and target compensation set.", Toast.LENGTH_SHORT).show();
			isValid = false;
		}

		return isValid;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_signup;
	}

	/**
	 * Reads the email and password straight from the fields, so it reflects what is typed at the
	 * moment tryToLogin runs.
	 */
	private AuthenticationCredentials getCredentials() {
		AuthenticationCredentials credentials = new AuthenticationCredentials();
		credentials.setEmail(emailField.getText().toString());
		credentials.setPassword(passwordField.getText().toString());
		return credentials;
	}

	/**
	 * This relies on a stored profile that has both compensations, which local validation makes
	 * sure of.
	 */
	private PostAccountRequestBody createPostAccountRequestBody() {
		JobseekerProfile user = ZalnoRexApplication.getJobseekerProfile(getActivity());
		PostAccountRequestBody requestBody = new PostAccountRequestBody();
		requestBody.setFirstName(firstNameField.getText().toString());
		requestBody.setLastName(lastNameField.getText().toString());
		requestBody.setEmail(emailField.getText().toString());
		requestBody.setPassword(passwordField.getText().toString());
		requestBody.setMobilePhone(phoneNumberField.getText().toString());
		String version = "6.0.1";
		requestBody.setAppVersion(version);
		requestBody.setCurrentCompensationId(user.getMostRecentCompensation().getId());
		requestBody.setTargetJobTitle(user.getTargetJobTitle());
		requestBody.setTargetCompensationId(user.getTargetCompensation().getId());
		requestBody.setCurrentZipCode(user.getZipCode());
		requestBody.setTargetZipCode(user.getTargetLocation());

		return requestBody;
	}

	/**
	 * Called from displayErrorMessages on the UI thread, so the credentials are read and the
	 * keyboard hidden there before the background login starts.
	 */
	private void tryToLogin() {
		AuthenticationCredentials credentials = getCredentials();
		if(getActivity() != null){
			((BaseActivity) getActivity()).hideSoftKeyboard();
		}

		// With a blank email or password no request is sent, and only the email error already set
		// is shown.
		if (credentials.hasNoBlankFields()) {
			new AsyncTask<AuthenticationCredentials, Void, Boolean>() {

				@Override
				protected void onPostExecute(Boolean success) {
					if (success) {
						// The profile is fetched first, then the guest's saved and removed jobs
						// are pushed, each call synchronous and in that order inside the runnable
						// given to DataProcessor.
						DataProcessor.runProcess(new Runnable() {
							@Override
							public void run() {
								BusHelper.submitCommandSync(applicationContext, new GetJobseekerProfileCommand());
								BusHelper.submitCommandSync(applicationContext, new PostBulkSavedJobsCommand());
								BusHelper.submitCommandSync(applicationContext, new PostBulkRemovedJobsCommand());
							}
						});

						// The dialog needs the activity, so it is skipped when the fragment is no
						// longer added; the profile fetch and job pushes above go ahead either
						// way.
						if(SignupFragment.this.isAdded()) {
							new AlertDialog.Builder(getActivity())
									.setTitle("Account Found")
									.setMessage("We found an account that exists with that email and password and we are logging you in.")
									.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Job matching opens only when the user dismisses the
											// dialog.
											JobMatchActivity.startMe(applicationContext);
										}
									})
									.show();
						}
					}
				}

				@Override
				protected Boolean doInBackground(AuthenticationCredentials... params) {
					try {
						new PostLoginRequest(applicationContext, params[0]).execute();
					} catch (TransientException | PermanentException e) {
						// Any bus failure counts as a failed login; onPostExecute then does
						// nothing, leaving the email error in place.
						return false;
					}

					return true;
				}
			}.execute(credentials);
		}
	}
}
