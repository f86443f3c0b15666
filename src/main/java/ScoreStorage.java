import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * RMS 记录存储工具 —— RecordStore 的封装读写
 *
 * 使用 ByteArrayOutputStream + DataOutputStream 序列化数据，
 * 使用 ByteArrayInputStream + DataInputStream 反序列化数据。
 */
public final class ScoreStorage {

    /**
     * 读取 RMS 记录 —— 从指定名称的记录存储中读取第一条记录
     *
     * 只读取记录 ID 为 1 的记录，获取存储的字符串数据。
     *
     * @param recordName 记录存储名称
     * @return 读取到的字符串，失败返回 null
     */
    public static String readRecord(String recordName) {
        RecordStore store;      // 记录存储对象
        String score = null;

        try {
            // writeRecord stores a 2-byte length before the text, so only text of up to 48 encoded
            // bytes fits this buffer. A longer record makes getRecord throw, and null is returned.
            byte[] data = new byte[50];  // 读取缓冲区

            // 打开或创建记录存储
            (store = RecordStore.openRecordStore(recordName, true))
                .enumerateRecords(null, null, true);

            // 设置字节流和读取器
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(byteStream);
            int numRecords;

            // 如果没有记录，直接返回 null
            if ((numRecords = store.getNumRecords()) == 0) {
                // An empty or newly created store yields null.
                store.closeRecordStore();
                return null;
            }

            // 读取第一条记录（记录 ID 从 1 开始）
            store.getRecord(1, data, 0);

            // 从数据流中读取字符串
            score = dataInput.readUTF();

            // 释放资源
            byteStream.reset();   // 重置字节流
            byteStream.close();   // 关闭字节流
            dataInput.close();    // 关闭数据流
            store.closeRecordStore();  // 关闭记录存储
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(new StringBuffer()
            .append("RMS read successfully! score=")
            .append(score).toString());
        // Returns null after any exception, even though the success message above is still
        // printed.
        return score;
    }

    /**
     * 写入 RMS 记录 —— 将字符串写入指定名称的记录存储中
     *
     * 如果记录存储不存在则自动创建，如果已有记录则替换第一条记录。
     *
     * @param scoreStr   要写入的字符串数据
     * @param recordName 记录存储名称
     */
    public static void writeRecord(String scoreStr, String recordName) {
        RecordStore store = null;  // 记录存储对象
        ByteArrayOutputStream byteStream;  // 字节输出流
        DataOutputStream dataOutput;       // 数据输出流

        try {
            // 打开或创建记录存储
            store = RecordStore.openRecordStore(recordName, true);

            // 将字符串序列化为字节数组
            byteStream = new ByteArrayOutputStream();
            (dataOutput = new DataOutputStream(byteStream)).writeUTF(scoreStr);
            dataOutput.flush();  // 确保数据写出
            byte[] data = byteStream.toByteArray();

            int numRecords;
            // In a new store the first addRecord gets ID 1. Later writes therefore replace that
            // record with setRecord(1, ...).
            if ((numRecords = store.getNumRecords()) == 0) {
                // 无记录，添加新记录
                store.addRecord(data, 0, data.length);
            } else {
                // 有记录，替换第一条记录（记录 ID 从 1 开始）
                store.setRecord(1, data, 0, data.length);
            }

            // 释放资源
            byteStream.reset();   // 重置字节流
            byteStream.close();   // 关闭字节流
            dataOutput.close();   // 关闭数据流
            store.closeRecordStore();  // 关闭记录存储
        } catch (Exception e) {
            System.out.println(e);
            System.out.println(new StringBuffer()
                .append("during writerms exception:").append(e.toString())
                .toString());
            closeStore(store);
            return;
        }

        System.out.println(new StringBuffer()
            .append("writerms success score=").append(scoreStr).toString());
    }

    /**
     * 关闭记录存储 —— store 为 null 或关闭失败时什么也不做
     */
    public static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
