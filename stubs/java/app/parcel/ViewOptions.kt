// Stand-in for the Maps SDK's GoogleMapOptions.
package app.parcel

class ViewOptions
