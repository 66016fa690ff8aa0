package es.cynotix.twolines.android.core.robospice.retrofit.model;

/**
 * The remote config.json: the app's current version, whether upgrading is forced, and where.
 */
public class Config {

    private String version;
    private boolean force;
    private String url;

    public String getVersion() {
        return version;
    }

    public boolean isForce() {
        return force;
    }

    public String getUrl() {
        return url;
    }
}
