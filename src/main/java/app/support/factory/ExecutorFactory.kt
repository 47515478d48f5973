package app.support.factory

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Makes an executor with [threads] threads, when a lazy value first asks for it. */
class ExecutorFactory(private val threads: Int) : () -> ExecutorService {
    override fun invoke(): ExecutorService = Executors.newFixedThreadPool(threads)
}
