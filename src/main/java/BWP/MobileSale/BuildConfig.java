package BWP.MobileSale;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
