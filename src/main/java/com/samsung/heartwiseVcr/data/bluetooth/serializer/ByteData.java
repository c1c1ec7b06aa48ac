/*
 * Wraps a ByteBuffer to read and write the watch wire format: numbers use the buffer's byte order,
 * little-endian when built from a capacity or array, and strings end with a zero byte. Reads and
 * writes advance one shared position, so an instance is filled in order and exported with asBytes,
 * or consumed in order.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wrapper for Bytebuffer
 */
public class ByteData {
    /**
     * Holds the single position shared by every read and write method below.
     */
    private ByteBuffer mByteBuffer;

    /**
     * Constructor
     *
     * @param byteBuffer - byte buffer
     */
    public ByteData(ByteBuffer byteBuffer) {
        this.mByteBuffer = byteBuffer;
    }

    /**
     * Constructor
     *
     * @param capacity - size of the byte buffer to create
     */
    public ByteData(int capacity) {
        // The capacity has to equal the exact serialized size: a write past it throws
        // BufferOverflowException, and any unwritten bytes stay zero in asBytes.
        this.mByteBuffer = ByteBuffer.wrap(new byte[capacity]).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Constructor
     *
     * @param byteArray - byte array
     */
    public ByteData(byte[] byteArray) {
        this.mByteBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getPosition() {
        return this.mByteBuffer.position();
    }

    public byte[] asBytes() {
        // Returns the whole backing array, not only the written part; for a wrapped array this is
        // the caller's own array.
        return this.mByteBuffer.array();
    }

    public boolean hasRemainingBytes() {
        return this.mByteBuffer.hasRemaining();
    }

    public int remainingBytes() {
        return this.mByteBuffer.remaining();
    }

    /**
     * Takes the bytes up to the next zero or the limit, then consumes the zero if one is left; for
     * "ab", zero, "c" it returns "ab" with position 3, and at end of buffer it returns an empty
     * string. Bytes are decoded with the platform default charset.
     */
    public String readString() {
        // Scan for the next 0, stopping at the end of the buffer
        int start = this.mByteBuffer.position();
        int limit = this.mByteBuffer.limit();
        int cur = start;
        while (cur < limit && this.mByteBuffer.get(cur) != '\0') {
            ++cur;
        }
        int length = cur - start;
        byte[] bytes = new byte[length];
        this.mByteBuffer.get(bytes, 0, length);
        if (this.mByteBuffer.hasRemaining()) {
            this.mByteBuffer.get(); // advance past the null terminator
        }

        return new String(bytes);
    }

    /**
     * Reads exactly length bytes with no terminator handling; BufferUnderflowException is thrown
     * if fewer remain.
     */
    public String readCharacters(int length) {
        byte[] characterArray = new byte[length];
        this.mByteBuffer.get(characterArray, 0, length);
        return new String(characterArray);
    }

    public int readInt() {
        return this.mByteBuffer.getInt();
    }

    public float readFloat() {
        return this.mByteBuffer.getFloat();
    }

    public char readChar() {
        return this.mByteBuffer.getChar();
    }

    public double readDouble() {
        return this.mByteBuffer.getDouble();
    }

    public long readLong() {
        return this.mByteBuffer.getLong();
    }

    public short readShort() {
        return this.mByteBuffer.getShort();
    }

    public int readUnsignedShort() {
        // Masking to 16 bits makes a stored 0xFFFF read as 65535 instead of -1.
        return this.mByteBuffer.getShort() & 0xffff;
    }

    public byte readByte() {
        return this.mByteBuffer.get();
    }

    public boolean readBoolean() {
        // Only the byte value 1 counts as true; 2 or 255 read as false.
        return this.mByteBuffer.get() == 1;
    }

    /**
     * Writes the bytes and one zero byte, so sizing must reserve length + 1, and the content must
     * hold no zero byte or readString would stop early.
     */
    public void writeCString(byte[] byteArray) {
        this.mByteBuffer.put(byteArray, 0, byteArray.length);
        this.mByteBuffer.put((byte) 0); // Null terminate
    }

    public void writeLong(long value) {
        this.mByteBuffer.putLong(value);
    }

    public void writeDouble(double value) {
        this.mByteBuffer.putDouble(value);
    }

    /**
     * Returns this so int writes can be chained, unlike the other writers.
     */
    public ByteData writeInt(int value) {
        this.mByteBuffer.putInt(value);
        return this;
    }

    public void writeShort(short value) {
        this.mByteBuffer.putShort(value);
    }

    public void writeShort(int value) {
        // Keeps only the low 16 bits, so 70000 is written as 4464.
        this.mByteBuffer.putShort((short) value);
    }

    public void writeByte(byte value) {
        this.mByteBuffer.put(value);
    }

    public void writeByteArray(byte[] in, int start, int length) {
        this.mByteBuffer.put(in, start, length);
    }
}
