// Stand-in for CameraX's feature type of a groupable feature.
package feature;

public enum FeatureType {
    FPS_RANGE,
    IMAGE_FORMAT
}
