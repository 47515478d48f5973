// Stand-in for a CameraX internal that a use-case adapter is built with and the code only hands on.
package app.executor

class ExecutorProvider
