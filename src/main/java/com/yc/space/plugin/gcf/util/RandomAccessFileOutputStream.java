/*
 * Adapts a RandomAccessFile to the OutputStream interface so that stream-based writers write at
 * the file's current pointer. Every write and close call goes straight to the wrapped file, and
 * flush does nothing.
 */
package com.yc.space.plugin.gcf.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile 的 OutputStream 实现。
 */
public final class RandomAccessFileOutputStream extends OutputStream
{
    private RandomAccessFile file;

    public RandomAccessFileOutputStream(RandomAccessFile file)
    {
        this.file = file;
    }

    /**
     * 关闭底层文件
     */
    public final void close() throws IOException
    {
        file.close();
    }

    /**
     * 空操作。
     */
    public final void flush() 
    {
        // empty
    }

    /**
     * Only the low eight bits of i are written, because writeByte ignores the upper 24 bits, as
     * the OutputStream contract expects.
     */
    public final void write(int i) throws IOException
    {
        file.writeByte(i);
    }

    public final void write(byte[] bytes) throws IOException
    {
        file.write(bytes);
    }

    public final void write(byte[] bytes, int off, int len) throws IOException
    {
        file.write(bytes, off, len);
    }
}
