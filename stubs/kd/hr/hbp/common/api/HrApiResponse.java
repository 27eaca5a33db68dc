/*
 * Stand-in for the host platform (not the real one): the answer of a host service, its success,
 * its data and its error message.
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

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
