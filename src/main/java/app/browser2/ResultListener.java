/*
 * Declares a callback taking request and result codes and returning a boolean.
 */
package app.browser2;

public interface ResultListener {
    boolean onResult(int requestCode, int resultCode);
}
