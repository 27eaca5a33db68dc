/*
 * Stand-in for the host platform (not the real one): a value an expression lookup hands back.
 */
package kd.bos.entity.formula;

public class OutValue<T> {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
