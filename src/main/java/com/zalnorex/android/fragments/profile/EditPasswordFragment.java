/*
 * Screen for changing the account password. It reads the current and new password fields and, when
 * Done is pressed, sends them in one request off the main thread, then shows the outcome. The
 * request body is built from the fields before the background task starts, so the views found in
 * onActivityCreated must exist by then. A successful save hides the error text, shows a toast and
 * goes back. A failure spreads server error messages over the two password fields and a general
 * error line.
 */
package com.zalnorex.android.fragments.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.DoneDiscardFragment;
import com.zalnorex.android.fragments.ErrorResponse;
import com.zalnorex.android.fragments.ResponseHandlingAsyncTask;
import com.zalnorex.android.fragments.SuccessfulResponse;
import com.zalnorex.android.fragments.TaskResponse;
import com.zalnorex.android.http.BadRequestException;
import com.zalnorex.android.http.PutAccountPasswordRequest;
import com.zalnorex.android.http.PutAccountPasswordRequestBody;
import com.zalnorex.android.utils.ErrorMessageLookup;

import org.apache.commons.lang3.StringUtils;

public class EditPasswordFragment extends DoneDiscardFragment {
    /**
     * Shows messages that belong to neither password field, or the connection message.
     */
    private TextView errorMessageTextView;
    private EditText originalPassword;
    private EditText newPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_password;
    }

    public static EditPasswordFragment newInstance() {
        return new EditPasswordFragment();
    }

    @Override
    protected void onDonePressed() {
        // Done triggers the save directly; the fields are not checked locally before sending.
        savePassword();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, once the fragment's view exists; savePassword and
        // createRequestBody rely on these fields being set.
        errorMessageTextView = (TextView) getView().findViewById(R.id.txt_error_message);
        originalPassword = (EditText) getView().findViewById(R.id.edt_orig_password);
        newPassword = (EditText) getView().findViewById(R.id.edt_new_password);
    }

    private void savePassword() {
        new ResponseHandlingAsyncTask<PutAccountPasswordRequestBody>() {
            @Override
            protected TaskResponse doInBackground(PutAccountPasswordRequestBody... requestBody) {
                try {
                    // requestBody[0] is the body passed to execute below; only the first argument
                    // is used.
                    new PutAccountPasswordRequest(getActivity(), requestBody[0]).execute();
                } catch (PermanentException p) {
                    // Only a bad request carries error codes; any other permanent failure returns
                    // an error without codes and so gets the general message.
                    if (p instanceof BadRequestException) {
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setErrorCodes(((BadRequestException) p).getErrorCodes());
                        return errorResponse;
                    }

                    return new ErrorResponse();
                } catch (TransientException e) {
                    // Transient failures produce an error with no codes, for which onFailure
                    // shows a general message.
                    return new ErrorResponse();
                }

                // Reached only when the request threw nothing.
                return new SuccessfulResponse();
            }

            @Override
            public void onSuccess(TaskResponse result) {
                errorMessageTextView.setVisibility(View.GONE);
                // Leaves the screen through the activity's back handling after a successful save,
                // unless the user has left it already.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Success!", Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onFailure(TaskResponse result) {
                String[] errorCodes = result.getErrorCodes();
                // Error responses without codes get a general message.
                if (errorCodes != null) {
                    String newPasswordError = "";
                    String originalPasswordError = "";
                    String generalErrorMessages = "";

                    // Codes are routed by substring in this order, so a code containing both names
                    // goes to the original password field. Each message ends with a newline, so
                    // two codes for the new password show as two lines under it.
                    for (String errorCode : errorCodes) {
                        if (errorCode.contains("originalPassword")) {
                            originalPasswordError += ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity(), errorCode) + "\n";
                        } else if (errorCode.contains("newPassword")) {
                            newPasswordError += ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity(), errorCode) + "\n";
                        } else {
                            generalErrorMessages += ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity(), errorCode) + "\n";
                        }
                    }

                    // A field error is set only when some message text was collected, leaving
                    // fields without a matching code unmarked.
                    if (StringUtils.isNotBlank(originalPasswordError)) {
                        originalPassword.setError(originalPasswordError);
                    }

                    if (StringUtils.isNotBlank(newPasswordError)) {
                        newPassword.setError(newPasswordError);
                    }

                    if (StringUtils.isNotBlank(generalErrorMessages)) {
                        errorMessageTextView.setText(generalErrorMessages);
                        errorMessageTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorMessageTextView.setText("There was a problem making the request, please check your connection and try again");
                    errorMessageTextView.setVisibility(View.VISIBLE);
                }
            }
        }.execute(createRequestBody());
    }

    /**
     * Copies the two fields exactly as entered, with no trimming, into the request body.
     */
    private PutAccountPasswordRequestBody createRequestBody() {
        PutAccountPasswordRequestBody requestBody = new PutAccountPasswordRequestBody();
        requestBody.setOriginalPassword(originalPassword.getText().toString());
        requestBody.setNewPassword(newPassword.getText().toString());

        return requestBody;
    }
}
