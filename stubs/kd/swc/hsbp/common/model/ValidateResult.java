/*
 * Stand-in for the platform's validation result: a success flag and its data (here the message).
 */
package kd.swc.hsbp.common.model;

public class ValidateResult<T> {

    private final boolean success;
    private final T data;

    public ValidateResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
