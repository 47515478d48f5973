// Stand-in for CameraX's feature-group use-case typing (TypeMapper.captureTypeOf), and for the products
// of Firebase component factories: TypeMapper, SupportConfig (what one asks for) and StartAction.
package support

import android.content.Context
import usecases.CameraUseCase

class TypeMapper(kind: Int) {
    companion object {
        @JvmStatic
        fun captureTypeOf(useCase: CameraUseCase) = useCase.captureType
    }
}

class SupportConfig

class StartAction(val context: Context)
