/*
 * Holds the validation flags for one career history record: a missing title, company, start date
 * or end date, and an invalid start date. CareerHistoryErrorHandler keeps one per record and sets
 * flags from server error codes, and it only ever sets them to true.
 */
package com.zalnorex.android.fragments.profile;

public class CareerHistoryErrorObject {

    private boolean titleRequired = false;
    private boolean companyRequired = false;
    private boolean startDateRequired = false;
    private boolean startDateInvalid = false;
    private boolean endDateRequired = false;

    /**
     * True when any of the five flags is set; all start false, so a fresh object reports no
     * errors.
     */
    public boolean hasErrors() {
        return titleRequired || companyRequired || startDateRequired || startDateInvalid || endDateRequired;
    }

    public boolean isTitleRequired() {
        return titleRequired;
    }

    public void setTitleRequired(boolean titleRequired) {
        this.titleRequired = titleRequired;
    }

    public boolean isCompanyRequired() {
        return companyRequired;
    }

    public void setCompanyRequired(boolean companyRequired) {
        this.companyRequired = companyRequired;
    }

    public boolean isStartDateRequired() {
        return startDateRequired;
    }

    public void setStartDateRequired(boolean startDateRequired) {
        this.startDateRequired = startDateRequired;
    }

    public boolean isStartDateInvalid() {
        return startDateInvalid;
    }

    public void setStartDateInvalid(boolean startDateInvalid) {
        this.startDateInvalid = startDateInvalid;
    }

    public boolean isEndDateRequired() {
        return endDateRequired;
    }

    public void setEndDateRequired(boolean endDateRequired) {
        this.endDateRequired = endDateRequired;
    }

}
