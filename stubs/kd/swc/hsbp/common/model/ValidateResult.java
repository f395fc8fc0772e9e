/* Stand-in of the host platform: the outcome of a check; on failure the data holds the message. */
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
