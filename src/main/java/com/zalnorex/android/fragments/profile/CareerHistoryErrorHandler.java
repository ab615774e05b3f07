package com.zalnorex.android.fragments.profile;

/**
 * Keeps one error object per career history record, indexed the same way as the records
 * themselves.
 */
public class CareerHistoryErrorHandler {

  private CareerHistoryErrorObject[] statusArray;

  public CareerHistoryErrorHandler(int numberOfRecords) {
    statusArray = new CareerHistoryErrorObject[numberOfRecords];
    for (int i = 0; i < numberOfRecords; i++) {
      statusArray[i] = new CareerHistoryErrorObject();
    }
  }

  /**
   * Parses an array of Strings (error message keys) from the server, into an annotated array of CareerHistoryErrorObjects
   *
   * @param errorCodes The error codes to parse from the server
   */
  public void parseErrorMessageFromServer(String[] errorCodes) {
    for (String errorCode : errorCodes) {
      // Codes are expected to be dot-separated with a numeric record index in the second part, for
      // example "x.2.title". Codes with fewer than three parts will throw.
      String[] splitErrorCode = errorCode.split("\\.");
      // Codes whose second part is not all digits are ignored.
      if (splitErrorCode[1].matches("\\d+")) {
        Integer errorObjectIndex = new Integer(splitErrorCode[1]);
        if (splitErrorCode[2].startsWith("title")) {
          // An index at or above the record count passed to the constructor throws an
          // out-of-bounds exception.
          statusArray[errorObjectIndex].setTitleRequired(true);
        } else if (splitErrorCode[2].startsWith("company")) {
          statusArray[errorObjectIndex].setCompanyRequired(true);
        } else if (splitErrorCode[2].startsWith("startDate")) {
          // A start-date code with a fourth part marks the date as required, while one with
          // exactly three parts marks it invalid.
          if (splitErrorCode.length > 3) {
            statusArray[errorObjectIndex].setStartDateRequired(true);
          } else {
            statusArray[errorObjectIndex].setStartDateInvalid(true);
          }
        } else if (splitErrorCode[2].startsWith("endDate")) {
          statusArray[errorObjectIndex].setEndDateRequired(true);
        }
      }
    }
  }

  /**
   * Check whether the current array of CareerHistoryErrorObjects has any errors
   */
  public boolean hasErrors() {
    for (CareerHistoryErrorObject errorObject : statusArray) {
      if (errorObject.hasErrors()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the current array of CareerHistoryErrorObjects
   */
  public CareerHistoryErrorObject[] getErrorObjectArray() {
    // Returns the internal array itself, so changes made by the caller affect this handler.
    return statusArray;
  }

}
