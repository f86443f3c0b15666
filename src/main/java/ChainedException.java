/**
 * 包装异常 —— 将原始异常的描述拼接到异常消息之后
 */
public final class ChainedException extends Exception {

    /**
     * 构造包装异常
     *
     * @param message 描述消息
     * @param cause   原始异常，其 toString() 结果拼接在消息之后
     */
    public ChainedException(String message, Throwable cause) {
        // Message and cause are joined with no separator. A null message becomes "null", and a
        // null cause throws.
        super(new StringBuffer(String.valueOf(message))
                .append(cause.toString()).toString());
    }
}
