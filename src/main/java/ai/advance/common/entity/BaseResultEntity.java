package ai.advance.common.entity;

/** A server or check result: whether it succeeded, with its code and message. */
public class BaseResultEntity {
    public boolean success;
    public String code;
    public String message;
}
