// Stand-in for CameraX's dynamic-range and video-stabilization features, which the code only tests
// for (its fps-range feature is feature.FpsRangeFeature).
package featuretypes

interface StreamFeature

interface VideoFeature
