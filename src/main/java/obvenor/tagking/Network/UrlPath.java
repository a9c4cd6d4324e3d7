/*
 * String constants for the service base address and the tag-search path segment.
 */
package obvenor.tagking.Network;

public class UrlPath {

    public static final String BASIC_URL = "https://service.example/insta/";

    /**
     * Placed after the version segment in RetrofitService's POST path.
     */
    public static final String SEARCH_TAG = "searchTag";
}
