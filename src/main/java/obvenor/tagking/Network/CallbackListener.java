/*
 * Callback pair that receives either a text message on success or the Throwable on failure.
 */
package obvenor.tagking.Network;

public interface CallbackListener {
    void onResponse(String message);
    void onFailure(Throwable t);
}
