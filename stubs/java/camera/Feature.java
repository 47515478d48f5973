// Stand-in for CameraX's GroupableFeature: a feature of a feature group, by its type.
package camera;

import feature.FeatureType;

public abstract class Feature {
    public abstract FeatureType getType();
}
