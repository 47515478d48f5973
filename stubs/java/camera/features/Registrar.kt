// Stand-in for a Firebase component registrar that CameraFeatureResolver takes and does not keep.
package camera.features

class Registrar
