package unnamed;

/**
 * Fixed-size stack of up to five bytes; empty slots hold -1.
 */
public final class ByteStack implements Stakes {

  /** Number of items currently on the stack. */
  public byte count;

  /** Internal byte array - up to 5 elements. */
  public byte[] items;

  public ByteStack() {
    this.items = new byte[5];
    this.clear();
  }

  /**
   * Clear all items and reset count to 0.
   */
  public final void clear() {
    // Every slot starts at -1, so get() returns -1 for any slot that has not been pushed.
    for (byte i = 0; i < 5; i++) {
      this.items[i] = -1;
    }
    this.count = 0;
  }

  /**
   * Push a value onto the stack if there is room.
   *
   * @param value the byte value to push
   * @return true if pushed, false if stack is full
   */
  public final boolean push(byte value) {
    // Capacity is fixed at five. A sixth push returns false and leaves items and count unchanged.
    if (this.count >= 5) {
      return false;
    }
    byte[] array = this.items;
    byte index = this.count;
    this.count = (byte) (index + 1);
    array[index] = value;
    return true;
  }

  /**
   * Get the value at a given index.
   *
   * @param index the index (0-4)
   * @return the stored byte, or -1 if out of range
   */
  public final byte get(byte index) {
    // Slots at or above count but below 5 still hold -1 from clear().
    if (index >= 5) {
      return -1;
    }
    return this.items[index];
  }
}
