package de.brilaro.android.core;

/**
 * String resource IDs. Each value must match the packaged strings, or a lookup returns another
 * text or fails.
 */
public final class R$string {
    public static final int app_name = 2132017252;
    /**  User wants to close something
     */
    public static final int button_close = 2132017427;
    /**  User chooses ok
     */
    public static final int button_ok = 2132017435;
    /**  User chooses okay
     */
    public static final int button_okay = 2132017436;
    /**  Button to open the android settings
     */
    public static final int button_opensettings = 2132017437;
    /**  Abort an action
     */
    public static final int cancel = 2132017527;
    /**  The user tried to open a file, but the read of that file failed.
     */
    public static final int error_file_access_failed = 2132018067;
    /**  Title of the dialog when reading a file failed
     */
    public static final int error_file_access_failed_title = 2132018068;
    /**  User has no internet connection.
     */
    public static final int error_nointernet = 2132018076;
    /**
     * No-internet text without a named cause, alongside the cause-specific variants below.
     */
    public static final int error_nointernet_generic = 2132018079;
    /**  When the user tried to perform an action whose result requires an internet connection, but there is no service available - most likely because the airplane mode is active
     */
    public static final int error_nointernet_problem_is_airplane_mode = 2132018082;
    /**  When the user tried to perform an action whose result requires an internet connection, but there is no service available - most likely because the enabled service is not known for this reason
     */
    public static final int error_nointernet_problem_is_determined = 2132018083;
    /**  When the user tried to perform an action whose result requires an internet connection, but there is no service available - most likely because no network is enabled
     */
    public static final int error_nointernet_problem_is_network = 2132018084;
    /**  When the user tried to perform an action whose result requires an internet connection, but there is no service available - most likely because there is a fixed service (WiFi, Bluetooth, 3G, ...) enabled, but still not reachable internet
     */
    public static final int error_nointernet_problem_is_service = 2132018085;
    /**  Title of the error dialog which explains that the requested action requires an internet connection, but there is no internet connection available
     */
    public static final int error_nointernet_title = 2132018088;
    /**  When the user tried to perform an action whose result requires an internet connection, but there is no service available - most likely because there is some service enabled, but its type is unknown
     */
    public static final int error_nointernet_undetermined_service = 2132018089;
    /**  A generic message which explains, that a operation cannot be performed due to a missing permission
     */
    public static final int error_permission_denied_generic = 2132018097;
    /**  Generic error on connect
     */
    public static final int libcewe_error_unkownhost = 2132018469;
    /**
     * The CrashHandler texts share one prefix, and each constant name follows its resource name.
     */
    public static final int libwdy1_CrashHandler_exception_occured = 2132018509;
    /**  Instruct User to send us a hint so that on our side we know that this was caused by this user
     */
    public static final int libwdy1_CrashHandler_hint_email = 2132018510;
    /**  basically "Please wait" but usually implies a longer timespan
     */
    public static final int libwdy1_CrashHandler_pleaseWait = 2132018511;
    /**
     * Plain success text; sendSuccesful_trackingNumber is the variant that takes a number
     * argument.
     */
    public static final int libwdy1_CrashHandler_sendProjectSuccess = 2132018512;
    /**  e.g. "Your ticket %1$s was transmitted successfully"
     */
    public static final int libwdy1_CrashHandler_sendSuccesful_trackingNumber = 2132018514;
    /**
     * Failure counterpart of the two success texts around it.
     */
    public static final int libwdy1_CrashHandler_sendUnsuccesful = 2132018515;
    /**  Title of the dialog "Your Report"
     */
    public static final int libwdy1_CrashHandler_yourReport = 2132018517;
    /**  simple close
     */
    public static final int libwdy1_btn_close = 2132018528;
    /**  simply send
     */
    public static final int libwdy1_btn_send = 2132018529;
    /**  please wait
     */
    public static final int libwdy_pleasewait = 2132018566;
    /**  User chose "no"
     */
    public static final int no = 2132018885;
    /**  Display this if a permission request was denied by the user
     */
    public static final int permission_denied_dialog_text = 2132019251;
    /**
     * The four permission_id values are consecutive, one per suffix named.
     */
    public static final int permission_id_camera = 2132019254;
    public static final int permission_id_contacts = 2132019255;
    public static final int permission_id_external_storage = 2132019256;
    public static final int permission_id_location = 2132019257;
    /**  This is a message intended to the user to wait until something is processed
     */
    public static final int please_wait = 2132019632;
    /**  Instruct the user to retry the latest action
     */
    public static final int retry = 2132019834;
    /**
     * A separate resource from retry above, even though the two IDs differ by only one.
     */
    public static final int retry_button = 2132019835;
    /**  Error message like "Here we said an error occured"
     */
    public static final int say_error = 2132019837;
    /**  User chose "yes"
     */
    public static final int yes = 2132020511;
}
