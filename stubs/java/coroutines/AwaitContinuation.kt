// The name the code gives kotlinx.coroutines' CancellableContinuation (the await of a Play task).
package coroutines

typealias AwaitContinuation<T> = kotlinx.coroutines.CancellableContinuation<T>
