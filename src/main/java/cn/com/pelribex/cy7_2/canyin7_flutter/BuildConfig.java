package cn.com.pelribex.cy7_2.canyin7_flutter;

/**
 * The build's flavor: one build serves all flavors, chosen by the system property {@code flavor}.
 */
public final class BuildConfig {
    public static final String FLAVOR = System.getProperty("flavor", "shangmi");
}
