/*
 * Feeds a ViewPager three BarGraph pages: a vertical salary histogram in thousands, then
 * horizontal degree and experience graphs. setData builds buckets from the static degree and
 * experience lists plus a salary range taken from the applicants, counts each applicant into them,
 * and pushes the result into existing pages through invalidateGraphs. The selected applicant is a
 * static field shared by every instance, and setSelectedApplicant highlights that applicant's
 * bars.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.WorkExperience;
import com.zalnorex.android.views.graphs.BarGraph;
import com.zalnorex.android.views.graphs.BarGraphArray;
import com.zalnorex.android.views.graphs.BarGraphItem;

import java.util.Arrays;
import java.util.List;

public class GraphPagerAdapter extends PagerAdapter{
	/**
	 * Holds the live pages by position: filled in instantiateItem and emptied in destroyItem, so
	 * getChild returns null for a page not currently created.
	 */
	private SparseArray<View> views = new SparseArray<View>();
	private LayoutInflater mLayoutInflater;
	private BarGraphArray mSalaryData;
	private BarGraphArray mDegreeData;
	private BarGraphArray mExperienceData;

	/**
	 * Static, so every adapter shares it; each setSelectedApplicant(int, Applicant) call
	 * overwrites it, even when that page is absent.
	 */
	private static Applicant mApplicant;
	
	public GraphPagerAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return 3;
	}
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public View instantiateItem(ViewGroup parent, int position){
		BarGraph view = (BarGraph) mLayoutInflater.inflate(R.layout.graph_view, parent, false);
		if(position > 0){
			view.setHorizontal();
		}
		switch(position){
			case 0:
				view.setTitle(R.string.avg_compensation_uppercase);
				// The title string id doubles as the view id, so setSelectedApplicant can tell
				// which graph a page holds.
				view.setId(R.string.avg_compensation_uppercase);
				view.setSubtitle(R.string.label_K);
				// Null until setData runs; invalidateGraphs later hands data to pages created
				// before that.
				view.setData(mSalaryData);
				break;
			case 1:
				view.setTitle(R.string.highest_degree);
				view.setId(R.string.highest_degree);
				view.setSubtitleVisible(false);
				view.setData(mDegreeData);
				break;
			case 2:
				view.setTitle(R.string.years_of_experience_title);
				view.setId(R.string.years_of_experience_title);
				view.setSubtitleVisible(false);
				view.setData(mExperienceData);
				break;
		}
		parent.addView(view);
		views.put(position, view);
		return view;
	}
	
	public void setData(List<Applicant> applicants){
		// Buckets are rebuilt before the loop because addExperience and addDegree only increment
		// keys that already exist.
		mDegreeData = setupHighDegree();
		mExperienceData = setupExperience();
		// Starting at the int extremes lets the first compensated applicant set both limits. With
		// none, the divided values are 2147483 and -2147483, which select the 80 to 240 range.
		int lowSalary = Integer.MAX_VALUE;
		int highSalary = Integer.MIN_VALUE;
		for(Applicant applicant : applicants){
			if(applicant.hasCompensation()){
				int salary = applicant.getCompensation().getLowerLimit();
				lowSalary = Math.min(salary, lowSalary);
				highSalary = Math.max(salary, highSalary);
			}
			addExperience(applicant);
			addDegree(applicant);
		}
		// The integer division to thousands happens before the float parameters: 55000 and 130000
		// become 55 and 130.
		mSalaryData = setupSalary(applicants, lowSalary / 1000, highSalary/1000);

		invalidateGraphs();
	}
	
	public void invalidateGraphs(){
		int count = views.size();
		// Index i is the position in the sparse array; its key is the page position, which differs
		// once a page before it has been destroyed.
		for(int i = 0; i < count; i++){
			int position = views.keyAt(i);
			BarGraph graph = (BarGraph) views.valueAt(i);
			if(position == 0){
				graph.setData(mSalaryData);
			} else if (position == 1){
				graph.setData(mDegreeData);
			} else if(position == 2){
				graph.setData(mExperienceData);
			}
			setSelectedApplicant(position);
		}
	}

	/**
	 * Creates one zero bar per bucket key, then counts each compensated applicant's lower limit in
	 * thousands; an exact key such as 100 is incremented directly.
	 */
	private BarGraphArray setupSalary(List<Applicant> applicants, float lowSalary, float highSalary) {
		int[] range = getSalaryRange(lowSalary, highSalary);
		BarGraphArray data = new BarGraphArray(R.string.avg_compensation_uppercase, R.string.label_K);
		for(int i : range){
			data.put(i, new BarGraphItem(getSalaryLabel(i), 0));
		}
		for(Applicant applicant : applicants){
			if(applicant.hasCompensation()){
				int salary = applicant.getCompensation().getLowerLimit() / 1000;
				if(data.containsKey(salary)){
					data.increment(salary);
				} else {
					// salaries between buckets fall into the nearest lower bucket
					Integer key = data.lowerKey(salary);
					// When no key lies below the salary, the lowest bucket takes it: 50, with keys
					// starting at 80, counts as 80.
					if(key == null){
						key = data.higherKey(salary);
					}
					data.increment(key);
				}
			}
		}
		return data;
	}
	
	private String getSalaryLabel(int bucket){
		String label;
		// 60 and 250 are open-ended edge buckets, so they read "<=60" and "250+", while 140 stays
		// "140".
		if(bucket <= 60){
			label = "<=60";
		} else if(bucket >= 250){
			label = "250+";
		} else {
			label = String.valueOf(bucket);
		}
		return label;
	}
	
	private static int[] SALARY_RANGE = new int[] {
		60,
		80, 
		100, 
		120, 
		140, 
		160, 
		180, 
		200, 
		220, 
		240, 
		250
	};
	/**
	 * Trims the edge buckets the data does not reach. Low 70 and high 130 keep 80 to 240; low 55
	 * and high 130 keep 60 to 220; low 90 and high 300 keep 100 to 250; low 70 and high 260 keep
	 * all eleven.
	 */
	private int[] getSalaryRange(float lowSalary, float highSalary) {
		int prefix_remove = 0;
		int postfix_remove = 0;
		if( lowSalary > 60 && highSalary < 250 ){
			prefix_remove = 1;
			postfix_remove = 1;
		} else if(lowSalary <= 60 && highSalary < 240){
			postfix_remove = 2;
		} else if(highSalary >= 250 && lowSalary > 80){
			prefix_remove = 2;
		}
		int start = prefix_remove;
		int end = SALARY_RANGE.length - postfix_remove;
		return Arrays.copyOfRange(SALARY_RANGE, start, end);
	}

	/**
	 * Creates buckets 0 to 4 only for the groups present in the static degree list, each once. It
	 * uses the same id grouping as getDegreeBucket, and the two must change together or addDegree
	 * stops counting a group.
	 */
	private BarGraphArray setupHighDegree(){
		BarGraphArray data = new BarGraphArray(R.string.highest_degree);
		List<EducationDegree> degrees = StaticDataMemoryCache.getAllEducationDegrees();
		for(EducationDegree degree : degrees){
			switch(degree.getId()){
			case 1:
			case 2:
				if(!data.containsKey(0)){
					data.put(0, new BarGraphItem("H.S., NONE", 0));
				}
				break;
			case 3:
				if(!data.containsKey(1)){
					data.put(1, new BarGraphItem("ASSOCIATES", 0));
				}
				break;
			case 4:
			case 5:
			case 6:
				if(!data.containsKey(2)){
					data.put(2, new BarGraphItem("BACHELORS", 0));
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				if(!data.containsKey(3)){
					data.put(3, new BarGraphItem("MASTERS", 0));
				}
				break;
			default:
				if(!data.containsKey(4)){
					data.put(4, new BarGraphItem("DOCTORATE", 0));
				}
				break;
			}
		}
		return data;
	}
	
	/**
	 * One bucket per work experience id, labelled by its years, except id 6; addExperience
	 * therefore never counts id 6.
	 */
	private BarGraphArray setupExperience(){
		BarGraphArray data = new BarGraphArray(R.string.years_of_experience_title);
		List<WorkExperience> experience = StaticDataMemoryCache.getAllWorkExperiences();
		for(WorkExperience exp : experience){
			if(!data.containsKey(exp.getId())){
				if(exp.getId() != 6){
					data.put(exp.getId(), new BarGraphItem(exp.getYears(), 0));
				}
			}
		}
		return data;
	}
	
	private void addExperience(Applicant applicant){
		if(applicant == null || applicant.getWorkExperience() == null) return;
		int id = applicant.getWorkExperience().getId();
		if(mExperienceData.containsKey(id)){
			mExperienceData.increment(id);
		}
	}
	
	private void addDegree(Applicant applicant){
		if(applicant == null || applicant.getDegree() == null) return;
		int id = applicant.getDegree().getId();
		int bucket = getDegreeBucket(id);
		if(mDegreeData.containsKey(bucket)){
			mDegreeData.increment(bucket);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// Removing the entry keeps invalidateGraphs and getChild away from a detached page.
		views.remove(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged instead of
		// keeping them.
		return POSITION_NONE;
	}
	
	public View getChild(int page){
		return views.get(page);
	}
	
	private int getDegreeBucket(int degreeId){
		int id;
		switch(degreeId){
		case 1:
		case 2:
			id = 0;
			break;
		case 3:
			id = 1;
			break;
		case 4:
		case 5:
		case 6:
			id = 2;
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			id = 3;
			break;
		default:
			id=4;
		}
		return id;
	}
	
	public void setSelectedApplicant(int currentIndex){
		setSelectedApplicant(currentIndex, mApplicant);
	}
	
	/**
	 * Stores the applicant before checking the page, so the choice survives for a later
	 * invalidateGraphs. The page id picks the attribute; index -1, when no attribute is found,
	 * leaves the selection unchanged.
	 */
	public void setSelectedApplicant(int child, Applicant applicant){
		mApplicant = applicant;
		BarGraph bg = (BarGraph) getChild(child);
		if(mApplicant == null || bg == null){
			return;
		} 
		BarGraphArray array = bg.getData();
		int index = -1;
		switch(bg.getId()){
		case R.string.avg_compensation_uppercase:
			if(mApplicant.getCompensation() != null){
				int salary = mApplicant.getCompensation().getLowerLimit() / 1000;
				// getIndex maps a salary between bucket keys to the nearest lower bucket, or to the
				// lowest one, as setupSalary counted it.
				index = array.getIndex(salary);
			}
			break;
		case R.string.highest_degree:
			if(mApplicant.getDegree() != null){
				index = array.getIndex(getDegreeBucket(mApplicant.getDegree().getId()));
			}
			break;
		case R.string.years_of_experience_title:
			if(mApplicant.getWorkExperience() != null){
				index = array.getIndex(mApplicant.getWorkExperience().getId());
			}
			break;
		
		
		}
		if(index != -1){
			bg.setSelectedChild(index);
		}
	}

	/**
	 * Only stores the applicant; no bar is highlighted until invalidateGraphs or
	 * setSelectedApplicant runs.
	 */
	public void setApplicant(Applicant applicant) {
		mApplicant = applicant;
		
	}

}
