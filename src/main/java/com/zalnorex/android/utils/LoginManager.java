/*
 * Signs a user in through two chained background tasks, then syncs job data and chooses the next
 * screen. The first AsyncTask runs PostLoginRequest. Its onPostExecute, on the main thread, either
 * shows a credentials toast or records a "Login" event and starts a second task that runs
 * GetJobseekerProfileRequest. When the profile loads, a Runnable given to DataProcessor.runProcess
 * submits six bus commands and PostLoginDispatcher picks the next activity. When the profile fails
 * to load, stored user information is cleared and a toast explains. The Context passed in must be
 * an Activity, because PostLoginDispatcher casts it.
 */
package com.zalnorex.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.ErrorResponse;
import com.zalnorex.android.fragments.SuccessfulResponse;
import com.zalnorex.android.fragments.TaskResponse;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PostLoginRequest;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.superbus.GetAppliedJobsCommand;
import com.zalnorex.android.superbus.GetLikedJobsCommand;
import com.zalnorex.android.superbus.GetSavedJobsCommand;
import com.zalnorex.android.superbus.PostBulkRemovedJobsCommand;
import com.zalnorex.android.superbus.PostBulkSavedJobsCommand;
import com.zalnorex.android.superbus.PostJobMatchesCommand;
import com.zalnorex.android.tracking.EventTracker;

public class LoginManager {
    public static void loginWith(AuthenticationCredentials credentials, Context context) {
        // Tracking, toasts, bus commands and preference writes use the application context. The
        // HTTP requests and the dispatch still use the original context, which the inner classes
        // capture.
        final Context applicationContext = context.getApplicationContext();

        new AsyncTask<AuthenticationCredentials, Void, TaskResponse>() {

            @Override
            protected TaskResponse doInBackground(AuthenticationCredentials... credentials) {
                // Transient and permanent failures both become an ErrorResponse, so onPostExecute
                // cannot tell a network problem from rejected credentials.
                try {
                    new PostLoginRequest(context, credentials[0]).execute();

                } catch (TransientException | PermanentException e) {
                    return new ErrorResponse();
                }

                return new SuccessfulResponse();
            }

            @Override
            protected void onPostExecute(TaskResponse taskResponse) {
                // onPostExecute runs on the main thread, which is why the toasts are shown here
                // and the nested task is started from here.
                if (taskResponse.isSuccessful()) {
                    EventTracker.track("Login", applicationContext);

                    // The profile fetch starts only after login succeeded, so its request runs
                    // with whatever session state PostLoginRequest left behind.
                    new AsyncTask<Void, Void, TaskResponse>() {

                        @Override
                        protected TaskResponse doInBackground(Void... voids) {

                            try {
                                new GetJobseekerProfileRequest(context).execute();

                            } catch (TransientException | PermanentException e) {
                                return new ErrorResponse();
                            }

                            return new SuccessfulResponse();
                        }

                        @Override
                        protected void onPostExecute(TaskResponse taskResponse) {
                            if (taskResponse.isSuccessful()) {
                                // Inside the Runnable the commands go one after another via
                                // submitCommandSync: the three Post commands (bulk saved, bulk
                                // removed, job matches) first, then the three Get commands (saved,
                                // liked, applied).
                                DataProcessor.runProcess(new Runnable() {
                                    @Override
                                    public void run() {
                                        BusHelper
                                                .submitCommandSync(applicationContext,
                                                        new PostBulkSavedJobsCommand());
                                        BusHelper
                                                .submitCommandSync(applicationContext,
                                                        new PostBulkRemovedJobsCommand());
                                        BusHelper
                                                .submitCommandSync(applicationContext,
                                                        new PostJobMatchesCommand());
                                        BusHelper
                                                .submitCommandSync(applicationContext,
                                                        new GetSavedJobsCommand());
                                        BusHelper
                                                .submitCommandSync(applicationContext,
                                                        new GetLikedJobsCommand());
                                        BusHelper
                                                .submitCommandSync(applicationContext,
                                                        new GetAppliedJobsCommand());
                                    }
                                });

                                // The dispatch follows the runProcess call on the main thread and
                                // reads the profile just fetched to pick the screen.
                                PostLoginDispatcher.dispatch(context);

                            } else {
                                // clearUserInformation wipes every preference key, including
                                // AUTH_TOKEN, so isUserLoggedIn afterwards reports false even
                                // though the login request succeeded.
                                ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
                                SharedPreferencesUtils.clearUserInformation(applicationContext);

                                String message = "We couldn't load your profile. Please try logging"
                                        + " in again later.";
                                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }.execute();

                } else {
                    // Every login failure, including a dropped connection, ends with this same
                    // credentials message.
                    displayErrorMessages();
                }
            }

            private void displayErrorMessages() {
                String errorMessage = "Invalid email address or password";
                Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG).show();
            }
        }.execute(credentials);
    }
}
