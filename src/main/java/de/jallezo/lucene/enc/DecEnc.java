package de.jallezo.lucene.enc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Simple class to handle easy encoding / decoding. The bytes are XORed block by block with a four byte key.
 */
public class DecEnc {
  /**
   * Four key bytes, most significant first. File position p is always XORed with key[p %
   * BLOCK_SIZE], because read and write align every buffer to a block start.
   */
  private byte[] key;
  private static final int BLOCK_SIZE = 4;

  /**
   * Simple constructor. Reads the key as a decimal integer from the given file.
   */
  public DecEnc(String pathToKeyFile) {
    try {
      FileReader f = new FileReader(new File(pathToKeyFile));

      StringBuffer buf = new StringBuffer();
      int c;
      while ((c = f.read()) != -1) {
        buf.append((char) c);
      }
      f.close();

      // The file must hold a decimal int after trimming. Anything else throws
      // NumberFormatException, which is not wrapped.
      int intKey = Integer.parseInt(buf.toString().trim());
      key = intToByteArray(intKey);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  public DecEnc(int key){
    this.key =intToByteArray(key);
  }
  
  
  
  /**
   * Decodes bytes read in the file
   * including the modifications (adding bytes)
   * @param file
   * @param b
   * @param offset
   * @param len
   * @return
   * @throws IOException
   */
  public int read(RandomAccessFile file, byte[] b, int offset, int len) throws IOException{
    // Example: pointer 6, len 5 gives carryFront 2. The read starts at 4, and 7 bytes are padded
    // to 8, so carryEnd is 1. Bytes 2..6 of the buffer are copied, and the pointer is moved back
    // to 11, which is 6 + 5.
    int carryFront = (int)(file.getFilePointer()%BLOCK_SIZE);
    int carryEnd = 0;
    int bytesToRead = len;
    int bytesRead = 0;
    int skipBytesEncoder = 0;
    if (carryFront != 0){
      file.seek(file.getFilePointer()-carryFront);
      bytesToRead += carryFront;
    }
    if (bytesToRead%BLOCK_SIZE != 0){
      carryEnd = BLOCK_SIZE-(bytesToRead%BLOCK_SIZE);
      bytesToRead += carryEnd;
    }
    byte[] myBuffer = new byte[bytesToRead];
    int i = file.read(myBuffer, 0, myBuffer.length);
    //end of stream
    if (i==-1) return -1;
    
    
    int seekEnd =carryEnd;
    if (i < myBuffer.length){
      // A partial last block is left undecoded because write never encodes a tail shorter than a
      // block.
      skipBytesEncoder = i%BLOCK_SIZE;
      if (i <= carryFront) return -1;
      if (i <= carryFront+len){
        bytesRead = i;
        seekEnd = 0;
      }
      else{ 
        seekEnd = i-(carryFront+len);
        bytesRead = i-seekEnd;
      }
    }else{
      bytesRead = myBuffer.length-carryEnd;
    }

    decodeBytes(0, i-skipBytesEncoder, myBuffer);
    file.seek(file.getFilePointer()-seekEnd);
    
    System.arraycopy(myBuffer, carryFront, b, offset,  bytesRead-carryFront);
    i = bytesRead-carryFront;
    // Nothing past carryFront counts as end of stream.
    if (i<1) i=-1;
    return i;
  }
  
  /**
   * Modifies the byte buffer beeing writen, aligned by
   * block size
   * @param file
   * @param b
   * @param size
   * @throws IOException
   */
  public void write(RandomAccessFile file, byte[] b, int size) throws IOException{
    long position = file.getFilePointer();
    int carry  = (int)(position%BLOCK_SIZE);
    int bytesToWrite = size;
    int bytesUnenc = 0;
    byte[] myB = b;
    if (carry!=0){
      // The bytes from the block start are re-read so the whole block is encoded together with the
      // new data.
      file.seek(position-carry);
      bytesToWrite+=carry;
      myB = new byte[bytesToWrite];
      file.read(myB, 0, carry);
      file.seek(position-carry);
      System.arraycopy(b, 0, myB, carry,  size);
    }
    if (bytesToWrite%BLOCK_SIZE!=0){
      bytesUnenc=bytesToWrite%BLOCK_SIZE;      
    }
    
    // A total shorter than one block is written unencoded, matching the undecoded tail in read.
    if (bytesToWrite < BLOCK_SIZE){
      file.write(myB, 0, bytesToWrite);
    }else{
      int leadingBytes = bytesToWrite-bytesUnenc;
      // When carry is 0, myB is the caller's array, so its first leadingBytes bytes are left XORed
      // afterwards.
      encodeBytes(myB, leadingBytes);
      file.write(myB, 0, leadingBytes);
      if (bytesUnenc!=0){
        byte[] unenc= new byte[bytesUnenc];
        for (int i=0; i<unenc.length; i++){
          unenc[i]=myB[leadingBytes+i];
        }
        file.write(unenc, 0, bytesUnenc);
      }
    }
  }
  
  private byte[] intToByteArray(int integer) {
    byte[] b = new byte[4];
    b[3] = (byte)(integer & 0xff);
    b[2] = (byte)((integer >> 8) & 0xff);
    b[1] = (byte)((integer >> 16) & 0xff);
    b[0] = (byte)((integer >> 24) & 0xff);
    return b;
  }

  /**
   * Encodes the first length bytes of the buffer in place, block by block, using the key.
   */
  public void encodeBytes(byte[] buffer, int length) throws IOException {

    // length should be a multiple of BLOCK_SIZE. Otherwise the last block is still XORed in full,
    // past length, and may throw ArrayIndexOutOfBoundsException.
    int cnt = 0;
    for (int i = 0; i < length; i += BLOCK_SIZE) {
      buffer[cnt] ^= key[0];
      buffer[cnt + 1] ^= key[1];
      buffer[cnt + 2] ^= key[2];
      buffer[cnt + 3] ^= key[3];
      cnt += BLOCK_SIZE;
    }
  }

  /**
   * Decodes the first len bytes of the buffer in place, block by block, using the key, and returns the buffer.
   */
  public byte[] decodeBytes(int modOff, int len, byte[] b) throws IOException {

    int cnt = 0;
    for (int i = 0; i < len; i += BLOCK_SIZE) {
      b[cnt] ^= key[0];
      b[cnt + 1] ^= key[1];
      b[cnt + 2] ^= key[2];
      b[cnt + 3] ^= key[3];
      cnt += BLOCK_SIZE;
    }
    return b;
  }

}
