package cn.com.ixdato.travel;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
