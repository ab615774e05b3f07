/*
 * Shows the details of one job, identified by a job-location id passed in the fragment arguments.
 * Once the activity exists, it binds the views and fills them straight away from the local
 * database, then fills them again from a JobLoader. An ApplicantsLoader runs alongside, and a
 * GetApplicantsCommand is submitted for the same id; a non-empty applicant list builds a swipeable
 * applicant pager and a pager of bar graphs. The graphs animate when they scroll into view or when
 * a graph page is selected. The last job shown is kept in currentJob, which the options menu reads
 * to decide whether save and unsave appear.
 */
package com.zalnorex.android.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnorex.android.R;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.BaseNavigationDrawerActivity;
import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.adapters.GraphPagerAdapter;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.http.GetJobsForApplicantRequest;
import com.zalnorex.android.loaders.ApplicantsLoader;
import com.zalnorex.android.loaders.JobLoader;
import com.zalnorex.android.superbus.GetApplicantsCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.DisciplinesFormatter;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.CheatSheet;
import com.zalnorex.android.views.ExtendedTagHandler;
import com.zalnorex.android.views.FocusableViewPager;
import com.zalnorex.android.views.ObservableScrollView;
import com.zalnorex.android.views.graphs.BarGraph;
import com.zalnorex.android.views.indicator.LinePageIndicator;
import com.zalnorex.android.views.nestedviewpager.ApplicantPagerAdapter;
import com.zalnorex.android.views.nestedviewpager.NestedViewPager;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JobDetailsFragment extends BaseFragment {

	/**
	 * Key under which newInstance stores the id in the arguments bundle and from which onCreate
	 * reads it back.
	 */
	private static final String JOB_LOCATION_ID = "JOB_LOCATION_ID";
	// Views
	private TextView jobTitleTextView;
	/**
	 * Not inflated from the layout: a new one is built in code each time a non-empty applicant
	 * list arrives, then added to the applicant container.
	 */
	private NestedViewPager applicantPager;
	private FocusableViewPager graphPager;
	private TextView applicantNum;
	private View comparison;
	private TextView datePostedTextView;
	private TextView companyNameAndLocationTextView;
	private TextView salaryTextView;
	private TextView employeesTextView;
	private TextView experienceTextView;
	private TextView industryTextView;
	private TextView jobDisciplinesTextView;
	private TextView jobStatusBanner;
	private TextView jobTypeBanner;

	private TextView jobDescriptionTextView;
	private View likeButton;
	private View recruiterSpacer;
	private View recruiterContainer;
	private TextView recruiterName;
	private TextView recruiterMoreInfo;
	private ImageView recruiterPicture;
	private View graphSpacer;

	// Loads
	private String jobLocationId;
	// Members
	private Job currentJob = null;
	// Graphs
	GraphPagerAdapter graphPagerAdapter;
	LinePageIndicator graphPagerIndicator;
	private ObservableScrollView mObservableScrollView;
	/**
	 * True until the first empty applicant result. That first empty result only shows the "no
	 * applicants" text and leaves loader 1 alive, so a later delivery can still build the pagers.
	 */
	private boolean initialApplicantsLoad = true;
	private ApplicantPagerAdapter applicantPagerAdapter;
	/**
	 * Set once the scroll listener has animated the current graph, so further scrolling does not
	 * replay the animation.
	 */
	private boolean mAnimationWasTriggered = false;

	/**
	 * Use this factory method to create a new instance of the fragment.
	 *
	 * @return A new instance of fragment JobDetailsFragment.
	 */
	public static JobDetailsFragment newInstance(String jobLocationId) {
		// The id travels in the arguments bundle rather than a field, so it survives the framework
		// recreating the fragment; onCreate throws if these arguments are missing.
		JobDetailsFragment fragment = new JobDetailsFragment();
		Bundle args = new Bundle();
		args.putString(JOB_LOCATION_ID, jobLocationId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment; callers
	 * use newInstance so the arguments are set.
	 */
	public JobDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment add its save, unsave and remove items to the options menu.
		setHasOptionsMenu(true);
		final Bundle args = getArguments();
		if (args != null) {
			jobLocationId = args.getString(JOB_LOCATION_ID);
		} else {
			// Fails at once, because every later step uses jobLocationId as its key.
			throw new RuntimeException("A JobDetailsFragment was created without a JobLocationId, make sure the newInstance method was used");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All views are looked up from the fragment's own root view, so this work must run after
		// the view has been created.
		final View parent = getView();

		this.graphSpacer = parent.findViewById(R.id.spacer);
		graphPager = (FocusableViewPager) parent.findViewById(R.id.graph_pager);
		graphPagerAdapter = new GraphPagerAdapter(graphPager.getContext());
		// Keeps up to two pages on each side of the current one attached, so neighbouring graphs
		// stay available to be reset or animated.
		graphPager.setOffscreenPageLimit(2);
		graphPager.setAdapter(graphPagerAdapter);
		graphPagerIndicator = (LinePageIndicator) parent.findViewById(R.id.graph_indicator);
		// Convert dp to pixels
		final float density = getResources().getDisplayMetrics().density;
		// dp values are scaled by density: at density 2.0 the gap becomes 20 px and the stroke and
		// line widths 12 px.
		graphPagerIndicator.setGapWidth(10.0f * density);
		graphPagerIndicator.setStrokeWidth(6.0f * density);
		graphPagerIndicator.setLineWidth(6.0f * density);
		graphPagerIndicator.setSelectedColor(getResources().getColor(R.color.gray_logo_color));
		graphPagerIndicator.setUnselectedColor(getResources().getColor(R.color.gray_name_color));
		graphPagerIndicator.setViewPager(graphPager);
		graphPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private boolean mIsNextViewReset = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// Marks the selected applicant using the pager's current item, then resets the
				// newly shown graph and animates it from its start.
				final int currentIndex = graphPager.getCurrentItem();
				graphPagerAdapter.setSelectedApplicant(currentIndex);
				BarGraph graph = (BarGraph) graphPagerAdapter.getChild(page);
				if (graph != null) {
					if (!mIsNextViewReset) {
						graph.resetView();
					}
					graph.animateBars();
					mIsNextViewReset = false;
				}

			}

			@Override
			public void onPageScrollStateChanged(int newState) {

				// When a swipe settles, every graph except the visible one is reset, so each
				// replays its animation from the beginning the next time it is shown.
				if (newState == ViewPager.SCROLL_STATE_IDLE) {
					final int currentIndex = graphPager.getCurrentItem();
					for (int count = 0, max = graphPagerAdapter.getCount(); count < max; count++) {
						if (currentIndex != count) {
							BarGraph graph = (BarGraph) graphPagerAdapter.getChild(count);
							if (graph != null) {
								graph.resetView();
							}
						}
					}
				}
			}
		});

		mObservableScrollView = (ObservableScrollView) parent.findViewById(R.id.scrollview_job_details);

		mObservableScrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView) {
				// Bottom edge of the visible area in scroll coordinates: a height of 800 scrolled
				// by 300 gives 1100. Once this reaches the graph pager's bottom, the whole graph
				// is on screen.
				final int scrollPosition = scrollView.getHeight() + scrollView.getScrollY();
				if (graphPager.getVisibility() != View.GONE) {
					final float graphPosition = graphPager.getBottom();
					if (scrollPosition >= graphPosition && !mAnimationWasTriggered) {
						BarGraph graph = (BarGraph) graphPagerAdapter.getChild(graphPager.getCurrentItem());
						if (graph != null) {
							graph.animateBars();
							// The flag is set only when the graph page exists; if it has not been
							// created yet, a later scroll tries again.
							mAnimationWasTriggered = true;
						}
					}
				}
			}
		});

		// Recruiter Views//
		recruiterContainer = parent.findViewById(R.id.recruiterContainer);
		recruiterSpacer = parent.findViewById(R.id.recruiterSpacer);
		recruiterName = (TextView) parent.findViewById(R.id.recruiter_name_textview);
		recruiterMoreInfo = (TextView) parent.findViewById(R.id.recruiter_more_info_textview);
		recruiterPicture = (ImageView) parent.findViewById(R.id.recruiter_thumbnail);
		// JOB VIEWS//////
		likeButton = parent.findViewById(R.id.action_like_this_job_button);
		comparison = parent.findViewById(R.id.comparison_container);
		applicantNum = (TextView) parent.findViewById(R.id.applicant_num_text_view);
		datePostedTextView = (TextView) parent.findViewById(R.id.date_posted_text_view);
		jobTitleTextView = (TextView) parent.findViewById(R.id.job_title_text_view);
		companyNameAndLocationTextView = (TextView) parent.findViewById(R.id.company_name_and_location_text_view);
		salaryTextView = (TextView) parent.findViewById(R.id.salary_text_view);
		employeesTextView = (TextView) parent.findViewById(R.id.employees_text_view);
		experienceTextView = (TextView) parent.findViewById(R.id.experience_text_view);
		industryTextView = (TextView) parent.findViewById(R.id.industry_text_view);
		jobDisciplinesTextView = (TextView) parent.findViewById(R.id.job_disciplines_text_view);
		jobStatusBanner = (TextView) parent.findViewById(R.id.job_status_banner_text_view);
		jobTypeBanner = (TextView) parent.findViewById(R.id.job_type_banner_text_view);
		jobDescriptionTextView = (TextView) parent.findViewById(R.id.job_description_text_view);

		final DatabaseHelper helper = DatabaseHelper.getInstance(getActivity());
		try {
			// queryForId can return null when the job is not stored; populateViewWithJob ignores a
			// null job, so the views stay empty until loader 0 delivers.
			final Job jobFromDb = helper.getJobDao().queryForId(jobLocationId);
			populateViewWithJob(jobFromDb);// populate early from the db,
											// then get complete version
											// from the loader
		} catch (final SQLException e) {
			// if there is no job in the db, we will load data from the server soon.
		}
		// Loader 0 delivers the full job; each delivery writes over whatever the database copy put
		// in the views.
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Job>() {

			@Override
			public Loader<Job> onCreateLoader(int id, Bundle bundle) {
				return new JobLoader(getActivity(), jobLocationId);
			}

			@Override
			public void onLoadFinished(Loader<Job> loader, Job job) {
				populateViewWithJob(job);
			}

			@Override
			public void onLoaderReset(Loader<Job> loader) {
			}
		});
		// Loader 1 delivers the applicants. It is destroyed after the first result it acts on,
		// unless that result is the initial empty one.
		getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<List<Applicant>>() {

			@Override
			public Loader<List<Applicant>> onCreateLoader(int id, Bundle bundle) {
				return new ApplicantsLoader(getActivity(), jobLocationId);
			}

			@Override
			public void onLoadFinished(Loader<List<Applicant>> loader, final List<Applicant> applicants) {
				// Trace: a first empty delivery only sets the text and clears the flag. A second
				// empty delivery takes the inner else branch, hides the graph views and destroys
				// the loader. A non-empty delivery at any point builds the pagers and destroys the
				// loader.
				if (initialApplicantsLoad && applicants.isEmpty()) {
					initialApplicantsLoad = false;
					applicantNum.setText(getString(R.string.no_applicants_text));
				} else {
					if (!applicants.isEmpty()) {
						comparison.setVisibility(View.VISIBLE);
						graphPager.setVisibility(View.VISIBLE);
						graphPagerIndicator.setVisibility(View.VISIBLE);
						String numberOfApplicantsText = getResources().getQuantityString(R.plurals.number_of_applicants, applicants.size(),
								applicants.size());
						applicantNum.setText(numberOfApplicantsText);
						// Posted so the adapter receives its data after the visibility changes
						// above have been queued. The scroll listener is then called by hand, so a
						// graph that is already on screen without any scrolling still animates.
						graphPager.post(new Runnable() {
							@Override
							public void run() {
								graphPagerAdapter.setApplicant(applicants.get(0));
								graphPagerAdapter.setData(applicants);
								mObservableScrollView.getOnScrollListener().onScrollChanged(mObservableScrollView);
							}
						});
						// A fresh pager is made for each non-empty result; removeAllViews below
						// ensures the container holds only this one.
						applicantPager = new NestedViewPager(getActivity());
						applicantPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							}

							@Override
							public void onPageSelected(final int applicantIndex) {


								// The graph adapter is updated only while the graph pager is
								// visible, passing the graph page currently shown together with
								// the newly selected applicant.
								if(graphPager.getVisibility()!=View.GONE) {
									final int graphIndex = graphPager.getCurrentItem(); // actual graph index, to know if we need to change the graph
									graphPagerAdapter.setSelectedApplicant(graphIndex, applicants.get(applicantIndex));
								}


								// Request data for the selected applicant
								new AsyncTask<Void, Void, TaskResponse>() {
									@Override
									protected TaskResponse doInBackground(Void... params) {
										if (applicants.get(applicantIndex) != null && jobLocationId != null) {
											try {
												new GetJobsForApplicantRequest(getActivity(), applicants.get(applicantIndex).getId(),
														jobLocationId).execute();
											} catch (TransientException | PermanentException e1) {
												// the adapter is refreshed anyway
											}
										}
										return null;
									}

									@Override
									protected void onPostExecute(TaskResponse result) {
										applicantPagerAdapter.notifyDataSetChanged();
									}
								}.execute();
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						applicantPagerAdapter = new ApplicantPagerAdapter(getActivity(), applicantPager, applicants);
						applicantPager.setAdapter(applicantPagerAdapter);
						if (applicants.size() > 0) {
							applicantPager.setCurrentItem(0);
						}
						graphSpacer.setVisibility(View.VISIBLE);
						final FrameLayout pagerContainer = (FrameLayout) parent.findViewById(R.id.applicant_container);
						// Clears any pager added by an earlier delivery before the new one goes
						// in.
						pagerContainer.removeAllViews();
						pagerContainer.setVisibility(View.VISIBLE);
						pagerContainer.addView(applicantPager);
					} else {
						graphPager.setVisibility(View.GONE);
						graphPagerIndicator.setVisibility(View.GONE);
						comparison.setVisibility(View.GONE);
						graphSpacer.setVisibility(View.GONE);
					}
					// Destroying loader 1 stops further deliveries, so the pagers are built at
					// most once per fragment instance.
					getLoaderManager().destroyLoader(1);
				}

			}

			@Override
			public void onLoaderReset(Loader<List<Applicant>> loader) {
			}
		});

		DataProcessor.runProcess(new Runnable() {

			@Override
			public void run() {
				// Issued by way of the bus with the same jobLocationId that loader 1 uses; it is
				// submitted synchronously inside the runnable handed to DataProcessor.
				BusHelper.submitCommandSync(getActivity(), new GetApplicantsCommand(jobLocationId));
			}
		});

		// Like button - Will show different actions when user is complete profile against not.
		// If user has incomplete profile, show uncompleted profile fragment, if it is completed do a normal like job action.
		likeButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(final View v) {
				EventTracker.track("LikeJobPressed", getActivity());

				// Final step of the tap. A completed profile likes the job and hides the button.
				// Otherwise the dialog opens and the button animates back to full size and
				// opacity, because finishScale shrank it to zero.
				final Runnable like = new Runnable() {

					@Override
					public void run() {
						// If user is logged and the profile is completed, like button does
						// a normal like
						// Else, it shows the Unfinished Profile Dialog.
						final JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(getActivity());
						if (SharedPreferencesUtils.isUserLoggedIn(getActivity()) && profile.isProfileFinishedForLiking()) {
							((JobDetailsActivity) getActivity()).likeThisJob(false, jobLocationId);
							v.setVisibility(View.INVISIBLE);
						} else {
							((JobDetailsActivity) getActivity()).launchLikeDialog(jobLocationId);
							v.animate().scaleY(1.0f).scaleX(1.0f).alpha(1.0f).setInterpolator(new AccelerateInterpolator(1.5f)).setDuration(200);
						}
					}
				};

				// Shrinks and fades the button to nothing over 200 ms, then runs like.
				final Runnable finishScale = new Runnable() {

					@Override
					public void run() {
						v.animate().scaleY(0).scaleX(0).alpha(0).setInterpolator(new AccelerateInterpolator(1.5f)).setDuration(200)
								.withEndAction(like);
					}
				};

				// Grows the button back to full size over 150 ms after the first press-in, then
				// hands over to finishScale.
				final Runnable scaleUp = new Runnable() {

					@Override
					public void run() {
						v.animate().scaleY(1.0f).scaleX(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150)
								.withEndAction(finishScale);
					}
				};

				// Chain on newer devices: scale to 0.7 over 100 ms, back to 1.0 over 150 ms, down
				// to 0 over 200 ms, then like. The check is strictly above JELLY_BEAN, so API 16
				// and older skip the animation and run like at once.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					v.animate().scaleY(0.7f).scaleX(0.7f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100)
							.withEndAction(scaleUp);
				} else {
					like.run();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counted on every resume, so coming back to this screen is recorded as another view.
		EventTracker.track("JobViewed", getActivity());
	}

	/**
	 * Called twice per load, once with the database copy and once with the loader's job, and a
	 * null job is ignored. invalidateOptionsMenu makes onPrepareOptionsMenu re-check save and
	 * unsave against the new currentJob. refreshBanners sets the like button first, and the liked
	 * and applied checks below then override it.
	 */
	private void populateViewWithJob(Job job) {
		if (job != null) {
			currentJob = job;
			getActivity().invalidateOptionsMenu();
			refreshBanners(job);
			if (job.isLiked()) {
				likeButton.setVisibility(View.INVISIBLE);
			}
			// Populate views
			datePostedTextView.setText("Posted " + job.getFormattedPublishDate());
			jobTitleTextView.setText(job.getTitle());
			companyNameAndLocationTextView.setText(job.getCompanyName() + " - " + job.getLocation());
			salaryTextView.setText(job.getCompensationTotal());
			employeesTextView.setText(job.getCompanyEmployees());
			experienceTextView.setText(job.getYearsExperience());
			// A job with no industry shows an empty string instead of failing.
			industryTextView.setText(job.getCompanyIndustry() != null ? job.getCompanyIndustry().getName() : "");
			// The description is parsed as HTML, with ExtendedTagHandler handling tags that Html
			// does not handle itself.
			jobDescriptionTextView.setText(Html.fromHtml(job.getDescription(), null, new ExtendedTagHandler()));
			jobDisciplinesTextView.setText(DisciplinesFormatter.makeDisciplinesString(job.getDisciplines()));
			// A job without a recruiter leaves the recruiter views as they already were; this
			// branch only ever makes them visible.
			if (job.isHasRecruiter()) {
				recruiterContainer.setVisibility(View.VISIBLE);
				recruiterSpacer.setVisibility(View.VISIBLE);
				if (job.isRecruiterDetailsVisible()) {
					final StringBuilder recruiterNameStringBuilder = new StringBuilder();
					recruiterNameStringBuilder.append(job.getRecruiterFirstName()).append(" ").append(job.getRecruiterLastName());
					recruiterName.setText(getString(R.string.recruiter_label, recruiterNameStringBuilder.toString()));
					final StringBuilder recruiterInfoStringBuilder = new StringBuilder();
					recruiterInfoStringBuilder.append(job.getRecruiterTitle()).append(", ").append(job.getRecruiterCompany());
					recruiterMoreInfo.setText(recruiterInfoStringBuilder.toString());
					// The picture is requested only for a non-empty URL; otherwise the image view
					// keeps what it already showed.
					if (StringUtils.isNotEmpty(job.getRecruiterImageUrl())) {
						ImageLoader.getInstance().displayImage(job.getRecruiterImageUrl(), recruiterPicture);
					}
				} else {
					// When the recruiter's details are hidden, a placeholder name is shown and the
					// second line is cleared.
					recruiterName.setText(getString(R.string.recruiter_label, getString(R.string.empty_recruiter)));
					recruiterMoreInfo.setText("");
				}
			}

			if(job.isApplied()){
				// Runs after refreshBanners, so an applied job hides the button even when the
				// saved branch made it visible.
				likeButton.setVisibility(View.GONE); // hide it if we have applied
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_job_details;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing before inflating keeps repeated calls from adding the items twice.
		menu.close();
		menu.clear();
		inflater.inflate(R.menu.menu_job_details, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Show and hide actions based on the job
		final MenuItem saveButton = menu.findItem(R.id.action_save_job);
		final MenuItem unsaveButton = menu.findItem(R.id.action_unsave_job);
		if (currentJob != null) {
			// Assumes the host activity is a BaseNavigationDrawerActivity. Both save and unsave
			// stay hidden while its drawer is open.
			final boolean isNavigationDrawerOpened = ((BaseNavigationDrawerActivity) getActivity()).isNavigationDrawerOpen();
			saveButton.setVisible(!isNavigationDrawerOpened && currentJob.canBeSaved());
			unsaveButton.setVisible(!isNavigationDrawerOpened && currentJob.canBeUnsaved());
		} else {
			saveButton.setVisible(false);
			unsaveButton.setVisible(false);
		}

			// Add tooltips for long presses
			CheatSheet.setup(saveButton.getActionView(), R.string.save_job);
			saveButton.getActionView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onOptionsItemSelected(saveButton);
				}
			});
			CheatSheet.setup(unsaveButton.getActionView(), R.string.unsave_job);
			unsaveButton.getActionView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The unsave event is tracked only for taps on the action view, not for other
					// paths into onOptionsItemSelected.
					EventTracker.track("UnSavedJob", getActivity());
					onOptionsItemSelected(unsaveButton);
				}
			});
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save_job:
			// Each action receives the application context, which stays valid after the remove
			// path finishes the activity.
			DataProcessor.runProcess(JobActionUtils.makeSaveJobRunnable(getActivity().getApplicationContext(), jobLocationId));
			return true;
		case R.id.action_unsave_job:
			DataProcessor.runProcess(JobActionUtils.makeUnsaveJobRunnable(getActivity().getApplicationContext(), jobLocationId));
			return true;
		case R.id.action_remove_job:
			DataProcessor.runProcess(JobActionUtils.makeRemoveJobRunnable(getActivity().getApplicationContext(), jobLocationId));
			// Close this activity
			getActivity().finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * The status banner depends only on job status. The type banner follows a fixed order, saved
	 * before liked before applied: a job that is both saved and liked shows the saved banner, and
	 * populateViewWithJob then hides its like button.
	 */
	private void refreshBanners(Job job) {
		if (job.getStatus().hasBannerResource()) {
			jobStatusBanner.setVisibility(View.VISIBLE);
			jobStatusBanner.setText(job.getStatus().getBannerResource());
		} else {
			jobStatusBanner.setVisibility(View.GONE);
		}
		if (job.isSaved()) {
			jobTypeBanner.setVisibility(View.VISIBLE);
			// The formatted date is placed into the resource string, and the result is parsed as
			// HTML so its markup is rendered.
			String text = String.format(getResources().getString(R.string.saved_job_banner), job.getSavedJob().getFormattedSavedDate());
			jobTypeBanner.setText(Html.fromHtml(text));
			if (job.getStatus().equals(Job.JobStatus.ACTIVE)) {
				likeButton.setVisibility(View.VISIBLE);
			}
		} else if (job.isLiked()) {
			jobTypeBanner.setVisibility(View.VISIBLE);
			String text = String.format(getResources().getString(R.string.liked_job_banner), job.getLikedJob().getFormattedLikedDate());
			jobTypeBanner.setText(Html.fromHtml(text));
			likeButton.setVisibility(View.GONE);
		} else if (job.isApplied()) {
			jobTypeBanner.setVisibility(View.VISIBLE);
			String text = String.format(getResources().getString(R.string.applied_job_banner), job.getAppliedJob().getFormattedAppliedDate());
			jobTypeBanner.setText(Html.fromHtml(text));
			likeButton.setVisibility(View.GONE);
		} else {
			jobTypeBanner.setVisibility(View.GONE);
			// A job that is neither saved, liked nor applied offers the like button only while its
			// status is ACTIVE.
			if (job.getStatus().equals(Job.JobStatus.ACTIVE)) {
				likeButton.setVisibility(View.VISIBLE);
			} else {
				likeButton.setVisibility(View.GONE);
			}
		}

	}

}
