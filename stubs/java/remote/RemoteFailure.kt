// Stand-in for Play services' RuntimeRemoteException.
package remote

import android.os.RemoteException

class RemoteFailure(cause: RemoteException) : RuntimeException(cause)
