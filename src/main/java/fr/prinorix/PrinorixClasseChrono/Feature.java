/*
 * Pairs a feature code name with its on/off flag, read by Configuration.canDo.
 */
package fr.prinorix.PrinorixClasseChrono;

public class Feature {
    public boolean enabled;
    public String codename;

    public Feature(String codename,boolean enabled){
        this.codename=codename;
        this.enabled=enabled;
    }
}
