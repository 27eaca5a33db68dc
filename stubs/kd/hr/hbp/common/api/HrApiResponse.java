/*
 * Stand-in for the host platform (not the real one): the answer of a host service, successful with
 * its data or failed with an error message.
 */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private boolean success;

    private T data;

    private String errorMessage;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = true;
        response.data = data;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
