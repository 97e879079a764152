/*
 * Receives a result that the contract's parseResult has already turned into an object.
 */
package app.activityresult;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
