// Stand-in for ronnie's ImagePicker, which Maven Central does not serve: the outcome of a pick,
// Success with the picked value or Failure with a message.
package dev.ronnie.github.imagepicker;

public abstract class ImageResult<T> {

    private ImageResult() {
    }

    public static final class Success<T> extends ImageResult<T> {
        private final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    public static final class Failure<T> extends ImageResult<T> {
        private final String errorString;

        public Failure(String errorString) {
            this.errorString = errorString;
        }

        public String getErrorString() {
            return errorString;
        }
    }
}
