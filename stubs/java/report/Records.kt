// Stand-in for Crashlytics' report records: an application exit and a device.
package report

class ProcessRecord(
    val pid: Int?, val processName: String?, val reasonCode: Int?, val importance: Int?, val pss: Long?,
    val rss: Long?, val timestamp: Long?, val traceFile: String?, val buildIds: List<*>?,
)

class DeviceRecord(
    val arch: Int?, val model: String?, val cores: Int?, val ram: Long?, val diskSpace: Long?,
    val simulator: Boolean?, val state: Int?, val manufacturer: String?, val modelClass: String?,
)
