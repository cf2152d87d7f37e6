package ako.loqboa.rebootq;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
