/*
 * Stand-in for android-maps-extensions ClusteringSettings: which ClusterOptionsProvider gives cluster
 * markers their icon. The map stand-in keeps every marker, so adding them dynamically changes nothing.
 */
package pl.mg6.android.maps.extensions;

public class ClusteringSettings {

	ClusterOptionsProvider clusterOptionsProvider;

	public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
		clusterOptionsProvider = provider;
		return this;
	}

	public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
		return this;
	}
}
