package app.widget

/** The quick-action widget's two sizes: two actions, or all four. */
enum class WidgetSize { SMALL, LARGE }
