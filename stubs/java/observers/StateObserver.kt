// Stand-in for CameraX's Observable.Observer of a state.
package observers

interface StateObserver
