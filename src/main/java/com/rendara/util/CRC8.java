/*
 * Computes an 8-bit table-driven CRC over bytes through the java.util.zip.Checksum interface. A
 * 256-entry table is built once per class load. Each update folds bytes into the running crc,
 * getValue reads its low 8 bits, and reset returns it to zero.
 */
package com.rendara.util;

import java.util.zip.Checksum;

/** CRC8 */
public class CRC8 implements Checksum {

  private static final short[] CRC_TABLE = new short[256];

  static {
    final short INITIAL_PATTERN = 0x8C;

    // Each entry is its index shifted right eight times, XORed with 0x8C whenever the bit shifted
    // out was 1. For example, index 1 gives 0x5E.
    for(int i = 0; i < 256; i++) {
      int currentByte = i;
      for(int j = 0; j < 8; j++) {
        if((currentByte & 0x01) != 0) {
          currentByte = (currentByte >>> 1) ^ INITIAL_PATTERN;
        } else {
          currentByte >>>= 1;
        }
      }
      CRC_TABLE[i] = (short) currentByte;
    }
  }

  private final short initialCrc;
  private short crc;

  public CRC8() {
    initialCrc = 0x00;
    crc = 0;
  }

  @Override
  public long getValue() {
    return crc & 0xFF;
  }

  @Override
  public void reset() {
    crc = initialCrc;
  }

  @Override
  public void update(byte src[], int offset, int len) {
    for(int i = 0; i < len; i++) {
      final byte currentByte = src[offset+i];
      final short oldCRC = crc;
      // The mask drops the sign extension of negative bytes. The table entries fit in 8 bits and
      // the left shift leaves the low byte zero, so the low 8 bits of crc become exactly
      // CRC_TABLE[index].
      final int index = (currentByte ^ oldCRC) & 0xFF;
      final short crcXorValue = CRC_TABLE[index];

      final short shiftedOldCRC = (short) (oldCRC << 8);
      crc = (short) (crcXorValue ^ shiftedOldCRC);

    }
  }

  @Override
  public void update(int b) {
    byte[] buf = new byte[1];
    // Only the low 8 bits of b are kept.
    buf[0]= (byte) b;
    this.update(buf,0,1);
  }
  public void updateBytes(final byte[] bytes) {
    this.update(bytes, 0, bytes.length);
  }
}
