/*
 * Update outcomes; the loading view stores RESULT_DOWNLOAD_FILE_FAILURE after a failed check or
 * download.
 */
package shell.support;

public enum UpdateRelatedEnum {
    RESULT_DOWNLOAD_FILE_FAILURE
}
