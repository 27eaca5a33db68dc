/*
 * Holds a service result. success sets data and leaves exception null, and fail sets exception and
 * leaves data null. Callers tell the two apart by checking getException, because success(null)
 * also leaves the data null.
 */
package kd.hrmp.hrpi.common.generic.response;

/**
 * description：通用服务返回结果，成功时携带数据，通用逻辑出错时携带异常
 */
public class ResponseResult<T> {

    private T data;

    private Exception exception;

    public static <T> ResponseResult<T> success(T data) {
        ResponseResult<T> result = new ResponseResult<>();
        result.data = data;
        return result;
    }

    public static <T> ResponseResult<T> fail(Exception exception) {
        ResponseResult<T> result = new ResponseResult<>();
        result.exception = exception;
        return result;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
