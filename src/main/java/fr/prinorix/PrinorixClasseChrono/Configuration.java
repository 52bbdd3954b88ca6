/*
 * Holds the app's fixed settings: server address, URLs, app and product identifiers, and tables of
 * per-feature on/off flags. Other code asks canDo whether a named feature is allowed.
 */
package fr.prinorix.PrinorixClasseChrono;

public class Configuration {
    public static final String DEV = "dev";
    public static final String PUBLIC = "public";
    public final static String config = PUBLIC;
    public final static Feature[] dev_mode_behaviour = {
            new Feature("check_maintenance_status", true),
            new Feature("check_rate_app_status", false),
            new Feature("check_network_status", false),
            new Feature("play_startup_video", false)
    };

    public final static Feature[] public_mode_behaviour = {
            new Feature("check_maintenance_status", true),
            new Feature("check_rate_app_status", true),
            new Feature("check_network_status", true),
            new Feature("play_startup_video", true)
    };

    /**
     * Check si une action est autorisée dans la configuration courante
     * @param codename le code access de l'action à vérifier
     */
    public static boolean canDo(String codename) {
        // Only public_mode_behaviour is searched. Matching ignores case and the first match wins,
        // so "Play_Startup_Video" returns true. A name found in no entry returns true, and a null
        // name throws NullPointerException.
        for (Feature feature : public_mode_behaviour) {
            if(codename.toLowerCase().equals(feature.codename.toLowerCase())){
                return feature.enabled;
            }
        }
        return true;
    }

    /**
     * Maximum de compte jouables en simultannés sur le Play Store
     */
    public final static int maxGPAccounts()
    {
        return 4;
    }

    public final static String appID() { return "fr.prinorix.PrinorixClasseChrono"; }

    public final static String get_domain_ip()
    {
        // The Java system property domain_ip points the check at another server.
        return System.getProperty("domain_ip", "203.0.113.8");
    }

    public final static String get_url_game()
    {
        return "https://play.game.example/index.html#";
    }

    public final static String get_domain_name(){
        return "game.example";
    }

    public final static String idProductPremiumAccountGP(){
        return "comptepremiumgpchrono";
    }



    public final static String url_maintenance(){
        return "https://status.game.example/test.html";
    }

    public final static String url_check_maintenance(){
        // The query string carries the same value that appID returns.
        return "https://www.game.example/20ans/webserv_api.php?appID="+appID();
    }

}
