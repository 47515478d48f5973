package app.liveness;

/** The kinds of error the model loading reports. */
public enum ErrorType {
    MODEL_ERROR
}
