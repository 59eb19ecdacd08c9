/*
 * Single-method listener that receives the name of the region a user picked.
 */
package aws.ui;

public interface RegionCallback {
    void onRegionSelected(String regionName);
}
