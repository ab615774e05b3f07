/*
 * Lets the user edit a list of job experiences inline in a ListView and save them all with one PUT
 * request. The list comes either from JSON strings kept in the saved instance state or from a
 * background refresh of the jobseeker profile. It is then handed to
 * CareerHistoryExperienceAdapter, whose rows write every edit straight into the shared
 * JobseekerExperience objects through text watchers, a switch, a spinner and date pickers.
 * Pressing done validates locally and marks rows through CareerHistoryErrorHandler, and sends the
 * list only when there are no errors. Server bad-request codes go back through the same handler to
 * mark rows, and in the like flow a success finishes the activity with RESULT_OK.
 */
package com.zalnorex.android.fragments.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.adapters.IndustryAdapter;
import com.zalnorex.android.adapters.JobTitleAutocompleteAdapter;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.fragments.DoneDiscardFragment;
import com.zalnorex.android.http.BadRequestException;
import com.zalnorex.android.http.PutCareerHistoryExperiencesRequest;
import com.zalnorex.android.utils.ErrorMessageLookup;
import com.zalnorex.android.utils.JsonParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCareerHistoryExperiencesFragment extends DoneDiscardFragment
{
	private ListView careerHistoryListView;
	/**
	 * Stays null until the saved list is parsed or the background fetch returns; the list it holds
	 * is the one that gets saved.
	 */
	private CareerHistoryExperienceAdapter mAdapter;
	private Button addPositionButton;
	/**
	 * Sorted industries with the blank entry at index 0; every row's spinner uses this list, and
	 * IndustrySelectedListener treats position 0 as no industry.
	 */
	private List<Industry> industryList;

	@Override
	protected int getLayoutId()
	{
		return R.layout.modal_edit_career_history;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Each experience is stored as a JSON string under LIST_EXPERIENCES, which
		// onActivityCreated parses back so unsaved edits survive without a refetch.
		ArrayList<String> jobseekerExperienceStringList = new ArrayList<String>();
		try
		{
			if (mAdapter != null)
			{
				for (JobseekerExperience experience : mAdapter.getExperiences())
				{
					jobseekerExperienceStringList.add(experience.toJSON().toString());
				}
			}
		}
		catch (JSONException e)
		{
			Crashlytics.logException(e);
			// One serialisation failure drops every entry, not only the bad one, so a partial list
			// is never saved.
			jobseekerExperienceStringList = new ArrayList<>();
		}
		outState.putStringArrayList("LIST_EXPERIENCES", jobseekerExperienceStringList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		// The button is built once and kept across view recreation; on the first call the list
		// view is still null, so the button is inflated without a parent.
		if (addPositionButton == null)
		{
			addPositionButton = makeAddPositionButton();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Pans the window instead of resizing it, so the focused field stays in view when the
		// keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setHasOptionsMenu(true);

		careerHistoryListView = (ListView) getView().findViewById(R.id.career_history_listview);
		// The footer is added before any adapter is set, which ListView on older platform releases
		// requires, so the add button always sits after the last row.
		careerHistoryListView.addFooterView(addPositionButton);
		careerHistoryListView.setClipToPadding(false);

		// Collections.sort reorders the returned list in place, and the blank entry is then put
		// first; this must be done before any row binds, because each ViewHolder gives this list
		// to its spinner.
		industryList = StaticDataMemoryCache.getAllIndustries();
		Collections.sort(industryList, StaticDataMemoryCache.getStaticDataComparator());
		industryList.add(0, Industry.BLANK_INDUSTRY);

		if (mAdapter != null)
		{
			// An adapter that outlived an earlier view is told to redraw its rows.
			mAdapter.notifyDataSetChanged();
		}

		// A restored list keeps the user's unsaved edits; if any saved string fails to parse, the
		// code falls back to fetching from the server.
		if (hasSavedCareerExperienceList(savedInstanceState))
		{
			try
			{
				List<JobseekerExperience> jobseekerExperiencesList = parseSavedExperienceStringsIntoJobseekerExperiences(savedInstanceState.getStringArrayList("LIST_EXPERIENCES"));
				initAdapter(jobseekerExperiencesList);
			}
			catch (JSONException e)
			{
				Crashlytics.logException(e);
				//If we cant recreate them, then refetch
				fetchExperiencesAsync();
			}
		}
		else
		{
			fetchExperiencesAsync();
		}
	}

	/**
	 * Rebuilds each experience from its JSON string and links it to the current profile; one bad
	 * string throws and aborts the whole list.
	 */
	private List<JobseekerExperience> parseSavedExperienceStringsIntoJobseekerExperiences(List<String> jobseekerExperienceStringList) throws JSONException
	{
		List<JobseekerExperience> jobseekerExperiencesList = new ArrayList<>();
		for (String experienceString : jobseekerExperienceStringList)
		{
			jobseekerExperiencesList.add(JsonParser.parseJobseekerExperience(new JSONObject(experienceString), ZalnoRexApplication.getJobseekerProfile(getActivity())));
		}
		return jobseekerExperiencesList;
	}

	private boolean hasSavedCareerExperienceList(Bundle savedInstanceState)
	{
		return savedInstanceState != null && savedInstanceState.containsKey("LIST_EXPERIENCES");
	}

	private Button makeAddPositionButton()
	{
		Button addExperienceButton = (Button) getLayoutInflater(null).inflate(R.layout.button_general, careerHistoryListView, false);
		addExperienceButton.setText(R.string.add_another_position);
		addExperienceButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Appends a blank experience, then waits half a second for the list to lay out the
				// new row before scrolling; position getCount() is the footer, just past the new
				// row.
				mAdapter.addExperience();
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						careerHistoryListView.smoothScrollToPosition(mAdapter.getCount());
					}
				}, 500);
			}
		});
		return addExperienceButton;
	}

	private void fetchExperiencesAsync()
	{
		// Taken on the UI thread before the task starts.
		final Context applicationContext = getActivity().getApplicationContext();
		new AsyncTask<Void, Void, List<JobseekerExperience>>()
		{
			@Override
			protected List<JobseekerExperience> doInBackground(Void... params)
			{
				// This runs on a background thread, so it uses the application context taken
				// before; getActivity() can be null once the fragment has been detached.
				ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
				JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(applicationContext);

				List<JobseekerExperience> experienceList = new ArrayList<JobseekerExperience>();
				// The list is new, so adding and removing rows leaves the list returned by the
				// profile alone; the experience objects themselves are not copied.
				experienceList.addAll(jobseekerProfile.getJobseekerExperiences());

				return experienceList;
			}

			@Override
			protected void onPostExecute(List<JobseekerExperience> jobseekerExperiences)
			{
				// Runs on the UI thread once the refresh is done.
				initAdapter(jobseekerExperiences);
			}
		}.execute();
	}

	private void initAdapter(List<JobseekerExperience> jobseekerExperiences)
	{
		// The fetch can finish after the fragment has left its activity; then the result is
		// dropped and no adapter is made.
		if (getActivity() != null)
		{
			mAdapter = new CareerHistoryExperienceAdapter(getActivity(), jobseekerExperiences);
			careerHistoryListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The done item is inflated only when the custom action bar view is not used, which is the
		// like flow.
		if (!useCustomActionBarView())
		{
			inflater.inflate(R.menu.menu_done, menu);
			final MenuItem item = menu.findItem(R.id.done);
			View doneItem = item.getActionView();
			doneItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A menu item with its own action view does not route clicks to
					// onOptionsItemSelected, so the click is forwarded by hand.
					onOptionsItemSelected(item);
				}
			});
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
		case R.id.done:
			onDonePressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	class CareerHistoryExperienceAdapter extends BaseAdapter
	{
		/**
		 * Codes passed to ErrorMessageLookup to get the text shown on a field.
		 */
		private static final String EXPERIENCES_TITLE_REQUIRED = "experiences.title.required";
		private static final String COMPANY_REQUIRED = "experiences.company.required";

		private List<JobseekerExperience> experienceList;
		private LayoutInflater mInflater;
		private Calendar mCalendar;
		private DateFormat mFormat;
		/**
		 * Today's month and year, captured once; resetCalendar restores them before each format.
		 */
		private int mCurrentMonth, mCurrentYear;
		/**
		 * Per-row error flags indexed by list position; null until the first validation or server
		 * reply.
		 */
		private CareerHistoryErrorObject errorObjects[] = null;

		public CareerHistoryExperienceAdapter(final Context context,
											  final List<JobseekerExperience> experienceList)
		{
			this.experienceList = experienceList;
			mInflater = LayoutInflater.from(context);

			mCalendar = Calendar.getInstance();
			mCurrentYear = mCalendar.get(Calendar.YEAR);
			mCurrentMonth = mCalendar.get(Calendar.MONTH);

			// The day is fixed at 1 so later month changes never roll over, as they would when a
			// calendar on day 31 is set to a 30-day month.
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);

			// Abbreviated month name followed by a four-digit year, in the default locale.
			mFormat = new SimpleDateFormat("MMM yyyy");
		}

		@Override
		public int getCount()
		{
			return experienceList.size();
		}

		@Override
		public JobseekerExperience getItem(int position)
		{
			return experienceList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return experienceList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final JobseekerExperience item = getItem(position);
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item_career_history,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			CareerHistoryErrorObject currentErrors;

			// Rows appended after the last validation fall past the end of the array and get an
			// empty error object, so they show no errors until the next save.
			if (errorObjects != null && errorObjects.length > position)
			{
				currentErrors = errorObjects[position];
			}
			else
			{
				currentErrors = new CareerHistoryErrorObject();
			}

			// A recycled row keeps its watcher in the tag; rebinding it to the new item before
			// setText matters, because setText fires afterTextChanged, which would otherwise copy
			// this row's title into the previous row's experience.
			ExperienceTextWatcher textWatcher = (ExperienceTextWatcher) holder.jobTitle.getTag();
			if (textWatcher != null)
			{
				textWatcher.setItem(item);
			}
			else
			{
				// Type 1 makes the watcher write the title.
				ExperienceTextWatcher newTextWatcher = new ExperienceTextWatcher(item, 1);
				holder.jobTitle.addTextChangedListener(newTextWatcher);
				holder.jobTitle.setTag(newTextWatcher);
			}

			holder.jobTitle.setText(item.getTitle());
			holder.jobTitle.clearFocus();
			if (currentErrors.isTitleRequired())
			{
				holder.jobTitle.setError(ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity().getApplicationContext(), EXPERIENCES_TITLE_REQUIRED));
			}
			else
			{
				holder.jobTitle.setError(null);
			}

			ExperienceTextWatcher companyTextWatcher = (ExperienceTextWatcher) holder.companyTitle.getTag();
			if (companyTextWatcher != null)
			{
				companyTextWatcher.setItem(item);
			}
			else
			{
				// Type 0 makes the watcher write the company.
				ExperienceTextWatcher newCompanyTextWatcher = new ExperienceTextWatcher(item, 0);
				holder.companyTitle.addTextChangedListener(newCompanyTextWatcher);
				holder.companyTitle.setTag(newCompanyTextWatcher);
			}

			holder.companyTitle.setText(item.getCompany());
			holder.companyTitle.clearFocus();
			if (currentErrors.isCompanyRequired())
			{
				holder.companyTitle.setError(ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity().getApplicationContext(), COMPANY_REQUIRED));
			}
			else
			{
				holder.companyTitle.setError(null);
			}

			setFormattedDate(holder.startDateText, item.getStartDateMonth(), item.getStartDateYear());

			// StartDateOnClickListener reads the current experience from this tag at click time,
			// and the error flag from the tag keyed by the toast string id.
			holder.startDateParent.setTag(item);

			if (currentErrors.isStartDateRequired())
			{
				holder.startDateText.setError(ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity().getApplicationContext(), "experiences.startDate.required"));
				holder.startDateParent.setTag(R.string.toast_invalid_start_date, true);
			}
			else
			{
				holder.startDateText.setError(null);
				holder.startDateParent.setTag(R.string.toast_invalid_start_date, false);
			}

			setFormattedDate(holder.endDateText, item.getEndDateMonth(), item.getEndDateYear());
			holder.endDateDiv.setVisibility(item.isCurrentExperience() ? View.GONE : View.VISIBLE);
			holder.endDateParent.setVisibility(item.isCurrentExperience() ? View.GONE : View.VISIBLE);

			holder.endDateParent.setTag(item);

			// A missing end date takes precedence over a start date after the end date. Both flags
			// are written in every branch so a recycled view never keeps the previous row's
			// values.
			if (currentErrors.isEndDateRequired())
			{
				String errorMessage = ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity().getApplicationContext(), "experiences.endDate.required");
				holder.endDateText.setError(errorMessage);
				holder.endDateParent.setTag(R.string.toast_invalid_end_date, true);
				holder.endDateParent.setTag(R.string.toast_start_date_after_end_date, false);
			}
			else if (currentErrors.isStartDateInvalid())
			{
				holder.endDateText.setError(ErrorMessageLookup.lookupErrorMessageForErrorCode(getActivity().getApplicationContext(), "experiences.startDateAfterEndDate"));
				holder.endDateParent.setTag(R.string.toast_invalid_end_date, false);
				holder.endDateParent.setTag(R.string.toast_start_date_after_end_date, true);
			}
			else
			{
				holder.endDateText.setError(null);
				holder.endDateParent.setTag(R.string.toast_invalid_end_date, false);
				holder.endDateParent.setTag(R.string.toast_start_date_after_end_date, false);
			}

            // The listener is removed first, because setChecked would otherwise fire it and clear
            // the item's end date during a plain rebind.
            holder.presentJob.setOnCheckedChangeListener(null);
			holder.presentJob.setChecked(item.isCurrentExperience());

			final ViewHolder finalHolder = holder;
			holder.presentJob
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								// Toggling in either direction clears the end date, so leaving
								// current work forces a fresh end date to be picked.
								item.setEndDateYear(0);
								item.setEndDateMonth(0);
								item.setCurrentExperience(isChecked);
								if (isChecked)
								{
									finalHolder.endDateParent.setVisibility(View.GONE);
									finalHolder.endDateDiv.setVisibility(View.GONE);
								}
								else
								{
									finalHolder.endDateParent.setVisibility(View.VISIBLE);
									finalHolder.endDateDiv.setVisibility(View.VISIBLE);
								}
							}
						});

			// The listener is set before setSelection, so the selection below also writes the
			// industry back into the item; index 0 stores null.
			holder.industry.setOnItemSelectedListener(new IndustrySelectedListener(item));
			if (item.hasIndustry())
			{

				int selected = industryList.indexOf(item.getIndustry());
				holder.industry.setSelection(selected);
			}
			else
			{
				holder.industry.setSelection(0);
			}

			holder.remove.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position is captured at bind time; removal calls notifyDataSetChanged,
					// which rebinds every row with fresh positions.
					removeExperience(position);
				}
			});

			return convertView;
		}

		public void addExperience()
		{
			JobseekerExperience jobseekerExperience = new JobseekerExperience();
			// The new experience is linked to the current profile but is otherwise empty, so local
			// validation flags it until its fields are filled.
			jobseekerExperience.setJobseekerProfile(ZalnoRexApplication.getJobseekerProfile(getActivity()));

			experienceList.add(jobseekerExperience);
			notifyDataSetChanged();
		}

		public void removeExperience(int pos)
		{
			experienceList.remove(pos);
			notifyDataSetChanged();
		}

		public List<JobseekerExperience> getExperiences()
		{
			return experienceList;
		}

		public void setExperienceErrors(CareerHistoryErrorHandler handler)
		{
			// Replaces the whole error array and redraws, so rows with no entry in the new array
			// lose their old errors.
			errorObjects = handler.getErrorObjectArray();
			notifyDataSetChanged();
		}

		private class ViewHolder
		{
			AutoCompleteTextView jobTitle;
			TextView companyTitle;
			Switch presentJob;
			TextView startDateText;
			View startDateParent;
			TextView endDateText;
			View endDateParent;
			View endDateDiv;
			Spinner industry;
			View remove;

			public ViewHolder(View v)
			{
				jobTitle = (AutoCompleteTextView) v.findViewById(R.id.job_title_edittext);
				// Each row gets its own autocomplete adapter for job titles.
				jobTitle.setAdapter(new JobTitleAutocompleteAdapter(v.getContext()));

				companyTitle = (TextView) v
							.findViewById(R.id.company_title_edittext);
				presentJob = (Switch) v.findViewById(R.id.present_job);
				startDateText = (TextView) v.findViewById(R.id.start_date_text);
				startDateParent = v.findViewById(R.id.start_date_parent);
                // The listeners are attached once per inflated view and read the item from the tag
                // when clicked, so recycling the view needs no new listener.
                startDateParent.setOnClickListener(new StartDateOnClickListener(startDateText));

				endDateText = (TextView) v.findViewById(R.id.end_date_text);
				endDateParent = v.findViewById(R.id.end_date_parent);
                endDateParent.setOnClickListener(new EndDateOnClickListener(endDateText));

				endDateDiv = v.findViewById(R.id.end_date_div);
				industry = (Spinner) v.findViewById(R.id.industry_spinner);
				// The spinner positions match indexes in industryList, which getView relies on
				// when it calls setSelection.
				industry.setAdapter(new IndustryAdapter(industryList, v.getContext()));
				remove = v.findViewById(R.id.remove_chi_button);
			}
		}

        class StartDateOnClickListener implements View.OnClickListener {
            private TextView label;

            public StartDateOnClickListener(TextView label) {
                this.label = label;
            }

            @Override
            public void onClick(View v)
            {
                // The experience bound to this row by getView.
                final JobseekerExperience experience = (JobseekerExperience) v.getTag();
                DatePickerDialog.OnDateSetListener startDateListener
                            = new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        Calendar startDate = Calendar.getInstance();
                        startDate.set(Calendar.YEAR, year);
                        startDate.set(Calendar.DAY_OF_MONTH, 1);
                        startDate.set(Calendar.MONTH, monthOfYear);
                        // The picker's month is zero-based and the stored month is one-based, so a
                        // picked index of 0 is stored as 1.
                        experience.setStartDateMonth(monthOfYear + 1);
                        experience.setStartDateYear(year);
                        setFormattedDate(label, monthOfYear + 1, year);
                    }
                };

                // The dialog opens on the stored date, converting the month back to zero-based;
                // with no start date it opens on a fixed fallback year and month index.
                boolean hasStartDate = experience.hasStartDate();
                new DatePickerDialog(
                            v.getContext(),
                            startDateListener,
                            hasStartDate ? experience
                                        .getStartDateYear() : 2013, hasStartDate ? experience
                            .getStartDateMonth() - 1 : 1, 1).show();

                // getView writes this tag in both error branches, so it is never null here; the
                // toast shows on top of the opened picker.
                boolean startDateRequired = (Boolean) v.getTag(R.string.toast_invalid_start_date);
                if (startDateRequired)
                {
                    Toast.makeText(getActivity(), R.string.toast_invalid_start_date, Toast.LENGTH_LONG).show();
                }
            }
        }

		class EndDateOnClickListener implements View.OnClickListener {
            private TextView label;

            public EndDateOnClickListener(TextView label) {
                this.label = label;
            }

            @Override
            public void onClick(View v)
            {
                final JobseekerExperience experience = (JobseekerExperience) v.getTag();
                DatePickerDialog.OnDateSetListener endDateListener
                            = new DatePickerDialog.OnDateSetListener()
                {

                    @Override
                    public void onDateSet(
                                DatePicker view, int year, int monthOfYear,
                                int dayOfMonth)
                    {
                        Calendar dateAndTime = Calendar.getInstance();
                        dateAndTime.set(Calendar.YEAR, year);
                        dateAndTime.set(Calendar.DAY_OF_MONTH, 1);
                        dateAndTime.set(Calendar.MONTH, monthOfYear);
                        // Stores the one-based month and the year in the experience.
                        updateEndDate(experience, monthOfYear + 1, year);
                        setFormattedDate(label, monthOfYear + 1, year);
                    }
                };

                boolean hasEndDate = experience.hasEndDate();
                new DatePickerDialog(
                            v.getContext(),
                            endDateListener,
                            hasEndDate ? experience
                                        .getEndDateYear() : 2013, hasEndDate ? experience
                            .getEndDateMonth() - 1 : 1, 1).show();

                // both tags are set by every error branch that bound this view
                Object endDateRequired = v.getTag(R.string.toast_invalid_end_date);
                Object startDateInvalid = v.getTag(R.string.toast_start_date_after_end_date);
                // The start-after-end message takes precedence over the missing-end-date one; the
                // tags are null-checked before unboxing.
                if (startDateInvalid != null && (Boolean) startDateInvalid)
                {
                    Toast.makeText(getActivity(), R.string.toast_start_date_after_end_date, Toast.LENGTH_LONG).show();
                }else if (endDateRequired != null && (Boolean) endDateRequired)
                {
                    Toast.makeText(getActivity(), R.string.toast_invalid_end_date, Toast.LENGTH_LONG).show();
                }
            }

            public void updateEndDate(JobseekerExperience experience, int month, int year)
            {
                experience.setEndDateMonth(month);
                experience.setEndDateYear(year);
            }
        }

		private void setFormattedDate(TextView text, int month, int year)
		{
			text.setText(getFormattedDateString(month, year));
		}

		private void resetCalendar()
		{
			mCalendar.set(Calendar.YEAR, mCurrentYear);
			mCalendar.set(Calendar.MONTH, mCurrentMonth);
		}

		/**
		 * Formats a one-based month and a year; for month 3 the calendar is set to index 2 and
		 * printed with mFormat.
		 */
		private String getFormattedDateString(int month, int year)
		{
			// Earlier calls leave the calendar on another date, so it is reset to today's month
			// and year first.
			resetCalendar();

			String formatted;
			// A year of 0 or less means the date is unset, so an empty string is shown.
			if (year > 0)
			{
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, month - 1);
				formatted = mFormat.format(mCalendar.getTime());
			}
			else
			{
				formatted = "";
			}

			return formatted;
		}
	}

	class IndustrySelectedListener implements AdapterView.OnItemSelectedListener
	{
		private JobseekerExperience experience;

		public IndustrySelectedListener(final JobseekerExperience experience)
		{
			this.experience = experience;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the blank industry placed first in industryList, so it clears the
			// industry.
			if (position != 0)
			{
				IndustryAdapter adapter = (IndustryAdapter) parent.getAdapter();
				experience.setIndustry((Industry) adapter.getItem(position));
			}
			else
			{
				experience.setIndustry(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	class ExperienceTextWatcher implements TextWatcher
	{
		private JobseekerExperience mItem;
		private int mType;

		public ExperienceTextWatcher(final JobseekerExperience item, final int type)
		{
			mType = type;
			mItem = item;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Type 0 writes the company; any other value writes the title.
			if (mType == 0)
			{
				mItem.setCompany(s.toString());
			}
			else
			{
				mItem.setTitle(s.toString());
			}
		}

		/**
		 * Lets a recycled row point this watcher at the experience it now shows.
		 */
		public void setItem(JobseekerExperience item)
		{
			mItem = item;
		}
	}

	private CareerHistoryErrorHandler performLocalValidation(List<JobseekerExperience> experiences)
	{
		// Builds keys in the same form as server error codes; for example, an experience at index
		// 2 with no start date gives "experiences.2.startDate.required".
		String errorFormat = "experiences.%d.%s";
		List<String> errorList = new ArrayList<String>();
		for (int i = 0; i < experiences.size(); i++)
		{
			JobseekerExperience experience = experiences.get(i);
			if (!experience.hasTitle())
			{
				// The title and company keys have no ".required" suffix, while the date keys add
				// it.
				errorList.add(String.format(errorFormat, i, "title"));
			}
			if (!experience.hasCompany())
			{
				errorList.add(String.format(errorFormat, i, "company"));
			}
			if (!experience.hasStartDate())
			{
				errorList.add(String.format(errorFormat, i, "startDate") + ".required");
			}

			// A current experience has no end date, so only past experiences need one.
			if (!experience.isCurrentExperience() && !experience.hasEndDate())
			{
				errorList.add(String.format(errorFormat, i, "endDate") + ".required");
			}
		}
		// Sized by the number of experiences and fed the local keys through the same method as
		// server codes, so local and server errors reach the rows by one path.
		CareerHistoryErrorHandler errorHandler = new CareerHistoryErrorHandler(experiences.size());
		errorHandler.parseErrorMessageFromServer(errorList
									.toArray(new String[errorList.size()]));
		return errorHandler;
	}

	private void saveCareerHistory()
	{
		// Until the first fetch has filled the list there is nothing to save.
		if (mAdapter == null)
		{
			return;
		}
		final List<JobseekerExperience> jobseekerExperiences = mAdapter.getExperiences();
		// An empty list is never sent; the user is told to keep at least one experience.
		if (jobseekerExperiences.isEmpty())
		{
			Toast.makeText(getActivity(), "You must save at least one work experience.",
						Toast.LENGTH_LONG).show();
		}
		else
		{
			CareerHistoryErrorHandler errorHandler = performLocalValidation(jobseekerExperiences);
			if (errorHandler.hasErrors())
			{
				mAdapter.setExperienceErrors(errorHandler);
			}
			else
			{
				// The rows drop the errors of an earlier try.
				mAdapter.setExperienceErrors(errorHandler);
				final Context applicationContext = getActivity().getApplicationContext();
				new AsyncTask<List<JobseekerExperience>, Void, CareerHistoryErrorHandler>()
				{
					// Shown for the whole request; it cannot be cancelled, so the list cannot be
					// edited or saved again mid-request.
					ProgressDialog blocker;

					@Override
					protected void onPreExecute()
					{
						blocker = new ProgressDialog(getActivity());
						blocker.setIndeterminate(true);
						blocker.setTitle(R.string.loading_softkeys_header);
						blocker.setMessage(getString(R.string.loading_softkeys_content));
						blocker.setCancelable(false);
						blocker.show();
					}

					@Override
					protected CareerHistoryErrorHandler doInBackground(List<JobseekerExperience>... params)
					{
						// Result contract: null means the request failed without row errors, a
						// handler with errors means a bad request, and an empty handler means
						// success.
						CareerHistoryErrorHandler errorHandler = null;
						try
						{
							new PutCareerHistoryExperiencesRequest(
										applicationContext,
										params[0]).execute();
						}
						catch (TransientException t)
						{
							Crashlytics.logException(t);
							// A transient failure returns null, which onPostExecute reports as a
							// connection problem.
							return errorHandler;
						}
						catch (PermanentException p)
						{
							// Only a bad request carries per-row codes; any other permanent
							// failure returns null like a transient one.
							if (p instanceof BadRequestException)
							{
								BadRequestException badRequestException = (BadRequestException) p;
								// Sized from the list that was sent, which is the adapter's own
								// list.
								errorHandler = new CareerHistoryErrorHandler(
											jobseekerExperiences.size());
								errorHandler.parseErrorMessageFromServer(badRequestException
											.getErrorCodes());
							}
							return errorHandler;
						}
						errorHandler = new CareerHistoryErrorHandler(
									jobseekerExperiences.size());
						return errorHandler;
					}

					@Override
					protected void onPostExecute(CareerHistoryErrorHandler careerHistoryErrorHandler)
					{
						try
						{
							// Dismissing can throw if the dialog's window is already gone, for
							// example when the activity was destroyed during the request; the
							// error is logged and the result is still handled.
							blocker.dismiss();
						}
						catch (IllegalArgumentException e)
						{
							Crashlytics.log("Error when trying to dismiss dialog in EditCareerHistoryExperiencesFragment");
							Crashlytics.logException(e);
						}
						if (careerHistoryErrorHandler == null)
						{
							// The application context is used because the fragment may have been
							// detached by now.
							Toast.makeText(
										applicationContext,
										"There was a problem making the request, please check your connection and try again",
										Toast.LENGTH_LONG).show();
						}
						else
						{
							if (careerHistoryErrorHandler.hasErrors())
							{
								// Row errors are shown only while the fragment is still attached
								// to an activity.
								if (isAdded())
								{
									mAdapter.setExperienceErrors(careerHistoryErrorHandler);
								}
							}
							else
							{
								Toast.makeText(applicationContext, "Success!", Toast.LENGTH_SHORT)
											.show();
								// In the like flow, a successful save returns RESULT_OK to the
								// activity that started this screen and closes it.
								if (isAdded() && getArguments().getBoolean("FROM_LIKE_FLOW"))
								{
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}

							}
						}
					}
				}.execute(jobseekerExperiences);
			}
		}
	}

	@Override
	protected void onDonePressed()
	{
		// Saving is the done action; discarding is left to the parent class.
		saveCareerHistory();
	}

	/**
	 * The flag is kept in the arguments bundle so it survives fragment recreation;
	 * useCustomActionBarView and the save result both read it.
	 */
	public static EditCareerHistoryExperiencesFragment newInstance(boolean fromLikeFlow)
	{
		EditCareerHistoryExperiencesFragment fragment = new EditCareerHistoryExperiencesFragment();
		Bundle args = new Bundle();
		args.putBoolean("FROM_LIKE_FLOW", fromLikeFlow);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * @return false when called in the context of the like flow, otherwise true
	 */
	@Override
	protected boolean useCustomActionBarView()
	{
		return !getArguments().getBoolean("FROM_LIKE_FLOW");
	}
}
