/*
 * Joins discipline names into one display string, separated by a spaced bullet. References that
 * point at the same Discipline are removed first, and the first occurrence of each is kept.
 * makeDisciplinesString relies on getUniqueDisciplines for that step.
 */
package com.zalnorex.android.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.zalnorex.android.database.DisciplineReference;
import com.zalnorex.android.database.staticdata.Discipline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helper function for formatting disciplines as "first • second • third"
 */
public class DisciplinesFormatter {

	/**
	 * Example: references to A, B, A reduce to A and B, giving "A • B". An empty collection gives
	 * an empty string.
	 */
	public static <T extends DisciplineReference> Spannable makeDisciplinesString(final Collection<T> disciplines) {
		Collection<T> uniqueDisciplines = getUniqueDisciplines(disciplines);
		SpannableStringBuilder disciplinesString = new SpannableStringBuilder();
		int i = 0;
		int lastIndex = uniqueDisciplines.size() - 1;
		for (final T disciplineReference : uniqueDisciplines) {
			// A null reference or null discipline adds no text. i still advances, so the separator
			// is omitted only after the last position in the unique list.
			if (disciplineReference != null && disciplineReference.getDiscipline() != null) {
				disciplinesString.append(disciplineReference.getDiscipline().getName());
				if (i < lastIndex) {
					disciplinesString
					.append(" ")
					.append(Html.fromHtml("&#8226;"))
					.append(" ");
				}
			}
			i++;
		}
		return disciplinesString;
	}
	
	/**
	 * Uniqueness uses List.contains, so it depends on Discipline.equals, and each check scans
	 * every discipline seen so far. Input order is kept, and a null discipline counts as one
	 * distinct value.
	 */
	public static <T extends DisciplineReference> Collection<T> getUniqueDisciplines(Collection<T> disciplines) {
        List<T> uniqueDisciplineRefs = new ArrayList<T>();
        List<Discipline> seenDisciplines = new ArrayList<Discipline>();

        for(final T disciplineRef : disciplines) {
            if(!seenDisciplines.contains(disciplineRef.getDiscipline())) {
                uniqueDisciplineRefs.add(disciplineRef);
                seenDisciplines.add(disciplineRef.getDiscipline());
            }
        }

        return uniqueDisciplineRefs;
    }
}
