/**
 * 包装异常 —— 将原始异常的描述拼接到异常消息之后，并保留原始异常
 */
public final class ChainedException extends Exception {

    /** 原始异常 */
    private final Throwable cause;

    /**
     * 构造包装异常
     *
     * @param message 描述消息
     * @param cause   原始异常，其 toString() 结果拼接在消息之后，并由 getCause() 返回
     */
    public ChainedException(String message, Throwable cause) {
        // Message and cause are joined with no separator. A null message becomes "null", and a
        // null cause throws.
        super(new StringBuffer(String.valueOf(message))
                .append(cause.toString()).toString());
        this.cause = cause;
    }

    /**
     * CLDC's Throwable keeps no cause, so this class keeps it; on Java SE this is the cause that
     * printStackTrace shows after "Caused by:".
     */
    public Throwable getCause() {
        return cause;
    }
}
