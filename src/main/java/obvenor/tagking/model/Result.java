/*
 * Reply model whose fields Gson fills from the MESSAGE and DATA JSON keys.
 */
package obvenor.tagking.model;

import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("MESSAGE")
    public String message;
    /**
     * Typed as Object, so Gson maps DATA to generic maps, lists or primitives.
     */
    @SerializedName("DATA")
    public Object data;

}
