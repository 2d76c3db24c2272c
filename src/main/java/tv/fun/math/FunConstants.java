/*
 * Holds shared constants, one of which is read from app resources.
 */
package tv.fun.math;

public class FunConstants {

    private static final String AUTHORITY = "com.bestv.ott.contentprovider.AccountProvider";
    private static final String PATH_HOSTS = "account";

    public static final String WEEKLY = "weekly";
    public static final String MONTHLY = "monthly";
    public static final boolean DEBUG = true;

    public static int RANDOM_TYPE_NORMAL = 0;
    public static int RANDOM_TYPE_REVERSE = 1; //逆序
    public static int RANDOM_TYPE_CMP = 2;

    /**
     * Read from resources when the class is first loaded, so FunConstants must not be used before
     * FunApplication.onCreate has set the instance.
     */
    public final static float COMMON_FOCUS_RADIUS = FunApplication.getInstance().getResources().getDimension(R.dimen.common_focus_radius);




}
