/*
 * Two string key constants, each equal to its own field name.
 */
package fr.prinorix.PrinorixClasseChrono;

public class SPKeys {
    public static final String clientAccount = "clientAccount";
    public static final String deviceToken = "deviceToken";
}
