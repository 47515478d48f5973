// CameraX's PreviewView.ImplementationMode and ScaleType, under the names the scanner view uses.
package preview

typealias ImplementationMode = androidx.camera.view.PreviewView.ImplementationMode
typealias ScaleType = androidx.camera.view.PreviewView.ScaleType
