// Stand-in for Crashlytics' Settings: when the fetched settings expire.
package config

class Settings(@JvmField val expiresAtMillis: Long)
