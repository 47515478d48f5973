package app.liveness;

// Компаньон: работаем с двумя строками, возвращаем конкретный результат.
public final class StringResultTask implements events.Supplier {
    public final int action;
    public final String first;
    public final String second;

    // Конструктор:
    // код операции + 2 строковых параметра.
    public StringResultTask(int action, String first, String second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final events.DetectResult build() {
        // Action 0 builds a TrackLog event, and every other value goes to FaceFlowDetector. Both
        // strings keep their order.
        return this.action != 0
                ? FaceFlowDetector.stringsResult(this.first, this.second)
                : TrackLog.createEvent(this.first, this.second);
    }
}
