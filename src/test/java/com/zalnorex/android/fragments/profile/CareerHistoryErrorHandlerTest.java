package com.zalnorex.android.fragments.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * How the career history screen reads the codes of the form experiences.INDEX.FIELD that the
 * server and its own validation give.
 */
public class CareerHistoryErrorHandlerTest {

    /** The flags an error object has set, in a fixed order. */
    private static String flags(CareerHistoryErrorObject errors) {
        // A fixed order, with a trailing space per flag, makes the whole set comparable as one
        // string.
        return (errors.isTitleRequired() ? "title " : "") + (errors.isCompanyRequired() ? "company " : "")
                + (errors.isStartDateRequired() ? "startRequired " : "") + (errors.isStartDateInvalid() ? "startAfterEnd " : "")
                + (errors.isEndDateRequired() ? "endRequired " : "");
    }

    @Test
    public void eachCodeMarksItsFieldOnItsRecord() {
        // The handler holds four records, indexes 0 to 3.
        CareerHistoryErrorHandler handler = new CareerHistoryErrorHandler(4);
        // A code without a numeric index marks nothing.
        handler.parseErrorMessageFromServer(new String[] {"experiences.title.required"});
        assertFalse(handler.hasErrors());

        handler.parseErrorMessageFromServer(new String[] {"experiences.0.title", "experiences.0.company",
                "experiences.1.startDate.required", "experiences.2.startDate", "experiences.2.endDate.required"});
        assertTrue(handler.hasErrors());
        CareerHistoryErrorObject[] errors = handler.getErrorObjectArray();
        assertEquals("title company ", flags(errors[0]));
        assertEquals("startRequired ", flags(errors[1]));
        assertEquals("startAfterEnd endRequired ", flags(errors[2]));
        // Record 3 got no code and stays clear.
        assertEquals("", flags(errors[3]));
    }
}
