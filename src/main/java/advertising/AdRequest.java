package advertising;

/**
 * The request an ad load is made with.
 */
public class AdRequest {

    /**
     * Returns this same request, so the call reads like a builder chain.
     */
    public AdRequest build() {
        return this;
    }
}
