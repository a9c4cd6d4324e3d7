package obvenor.tagking.util;

public class Endpoint {

    /**
     * Host of the tag search; the system property tagking.search.host points a run elsewhere.
     */
    static final String SEARCH_HOST = "https://www.instagram.com";

    /**
     * Address of the general search's JSON for a query that arrives already URL-encoded.
     */
    public static String getGeneralSearchJsonLink(String query) {
        return System.getProperty("tagking.search.host", SEARCH_HOST)
                + "/web/search/topsearch/?context=blended&query=" + query;
    }
}
